package com.welrarix.flow.common.order.iface;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.common.order.pojo.IOrder;

/**订单领域接口
 */
public interface IOrderBO {

	/** 根据订单CUID获取订单信息
	 * @param orderId
	 * @return
	 */
	IOrder getOrderById(String orderId);
	
	/** 创建订单
	 * @param context
	 * @param order
	 */
	void createOrder(ServiceActionContext context, IOrder order);

	/**修改订单
	 * @param context
	 * @param order
	 */
	void modifyOrder(ServiceActionContext context, IOrder order);

	/**删除订单
	 * @param context
	 * @param orderId
	 */
	void deleteOrder(ServiceActionContext context, String orderId);
	
}
