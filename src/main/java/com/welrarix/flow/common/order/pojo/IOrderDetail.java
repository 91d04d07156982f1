/*
 * Contract for one order line: links to an order product, task and service, two type codes, a
 * settable key and sort number, and two maps.
 */
package com.welrarix.flow.common.order.pojo;

import java.util.Map;

public interface IOrderDetail {

	String getCuid();
	void setCuid(String cuid);

	String getRelatedOrderProductCuid(); // 对应订单产品

	String getRelatedTaskCuid();

	String getRelatedServiceCuid();

	String getOutCuid(); // 订单外部主键

	/**
	 * Resolves to the IOrder in this package, not com.welrarix.flow.common.pojo.IOrder.
	 */
	IOrder getOrder();
	String getDetailType();  // 订单明细类型
	Integer getAttempType();  // 订单明细子类型
	Integer getSortNo();

	void setSortNo(Integer sortNo);

	Map<String, Object> getDataMap();
	void setDataMap(Map<String,Object> dataMap);

	Map<String, Object> getModelMap();
}
