package com.welrarix.flow.common.order.iface;

import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.flow.common.order.pojo.IOrderProduct;

import java.util.List;

/**订单产品领域接口
 */
public interface IOrderProductBO {

	/** 根据ID获取订单产品
	 * @param id
	 * @return
	 */
	IOrderProduct getOrderProductById(String id);
	
	/** 查询订单下挂产品
	 * @param orderId 订单cuid
	 * @return
	 */
	List<IOrderProduct> findOrderProductByOrderId(String orderId);

	/** 保存订单下挂的产品
	 * @param context
	 * @param orderProduct
	 */
	IOrderProduct saveOrderProduct(ServiceActionContext context, IOrderProduct orderProduct);

	/**删除订单下挂的产品
	 * @param context
	 * @param cuidList 订单产品CI的CUID
	 */
	void deleteOrderProduct(ServiceActionContext context, List<String> cuidList);

}
