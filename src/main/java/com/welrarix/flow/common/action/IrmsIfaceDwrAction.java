/*
 * Returns the interface view data for an order id by passing it to the IrmsIfaceBO bean. That bean
 * is fetched by name from the Spring context on every call, and its result map is returned
 * unchanged.
 */
package com.welrarix.flow.common.action;

import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.flow.common.bo.IrmsIfaceBO;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 综调接口动态处理 铁通传输 prm接口
 */
public class IrmsIfaceDwrAction {

    /**
     * 接口查看
     *
     * @param orderId 工单Id
     */
    public Map<String, Object> interfaceView(HttpServletRequest request, String orderId) {
        IrmsIfaceBO bo = (IrmsIfaceBO) SpringContextUtil.getBean("IrmsIfaceBO");
        return bo.interfaceView(orderId);
    }

}
