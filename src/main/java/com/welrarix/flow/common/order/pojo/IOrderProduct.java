/*
 * Product line of an order: links to the order and a product, with a settable key and two maps.
 */
package com.welrarix.flow.common.order.pojo;

import java.util.Map;

public interface IOrderProduct {

	String getCuid();
	void setCuid(String orderProductCuid);
	Integer getAttempType(); // 订单产品子类型
	String getRelatedOrderCuid(); // 对应订单
	String getRelatedProductCuid();
	Map<String, Object> getDataMap();
	Map<String, Object> getModelMap();
}
