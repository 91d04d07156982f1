/*
 * A read-only view of an order: its identifiers, its label and two maps of named values.
 */
package com.welrarix.resconf.common.order.pojo;

import java.util.Map;

public interface IOrder {

    public String getCuid();

    public String getLabelCn();

    public String getFromCode();

    public String getOrderCode();

    public Map<String, Object> getDataMap();

    public Map<String, Object> getModelMap();
}
