package com.welrarix.flow.common.order.pojo;

import java.util.Map;

/**
 * Distinct from com.welrarix.flow.common.pojo.IOrder, which has other members.
 */
public interface IOrder {

	String getCuid();

	String getLabelCn();

	String getFromCode();
	String getOrderCode();
	
	Map<String, Object> getDataMap() ;

	Map<String, Object> getModelMap() ;
}
