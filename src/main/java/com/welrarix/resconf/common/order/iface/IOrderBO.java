/*
 * Declares lookup, create, modify and delete operations on orders.
 */
package com.welrarix.resconf.common.order.iface;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.resconf.common.order.pojo.IOrder;

public interface IOrderBO {

    /**
     * Only the three write operations take a ServiceActionContext; the lookup by id takes just the
     * id.
     */
    public IOrder getOrderById(String orderId);

    public void createOrder(ServiceActionContext actionContext,IOrder order);

    public void modifyOrder(ServiceActionContext actionContext,IOrder order);

    public void deleteOrder(ServiceActionContext actionContext,String orderId);
}
