package com.welrarix.flow.common.bo;

import com.welrarix.flow.common.pojo.IOrder;
import com.welrarix.flow.common.pojo.IOrderDetail;

import java.util.List;

public interface IOrderBO {
	/**
	 * 根据订单ID获取订单信息
	 * @param orderId
	 * @return
	 */
	IOrder getOrderById(String orderId);
	
	/**
	 * 查找订单详细信息
	 * @param orderId 订单cuid
	 * @return
	 */
	List<IOrderDetail> findOrderDetail(String orderId);
}
