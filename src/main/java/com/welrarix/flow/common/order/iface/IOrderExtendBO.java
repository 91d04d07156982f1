package com.welrarix.flow.common.order.iface;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.common.order.pojo.IOrder;

import java.util.Map;

/**订单扩展属性
 */
public interface IOrderExtendBO {
	
	/** 根据OrderId获取订单扩展信息 
	 * @param orderId
	 * @return
	 */
	Map<String, Object> getOrderExtendByOrderId(String orderId);
	
	/**创建订单的扩展属性
	 * @param context
	 * @param order
	 */
	void createOrderExtend(ServiceActionContext context, IOrder order);
	
	/**修改订单的扩展属性
	 * @param context
	 * @param order
	 */
	void modifyOrderExtend(ServiceActionContext context, IOrder order);
	
	/**删除订单的扩展属性
	 * @param context
	 * @param orderId
	 */
	void deleteOrderExtend(ServiceActionContext context, String orderId);

}
