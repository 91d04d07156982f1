/*
 * Order line contract tied to this package's IOrder, with integer sub-type and sort number,
 * related sheet and service, and a data map.
 */
package com.welrarix.flow.common.pojo;

import java.util.Map;

public interface IOrderDetail {

	void setCuid(String cuid);
	
	String getCuid();

	IOrder getOrder();

	int getAttempType();

	String getDesignType();

	String getRelatedServiceCuid();

	int getSortNo(); // 排序

	String getRelatedSheetCuid();

	Map<String, Object> getData();

	void setData(Map<String, Object> data);
}
