package com.welrarix.resconf.common.order.pojo;

import java.util.Map;

/**
 * An order of the order system as its T_ACT_ORDER row: the data map is the row (upper-case columns).
 */
public class Order implements IOrder {

    private final Map<String, Object> dataMap;

    public Order(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    public String getCuid() {
        return (String) dataMap.get("CUID");
    }

    public String getLabelCn() {
        return (String) dataMap.get("IRMSTITLE");
    }

    /** T_ACT_ORDER does not record the system an order comes from. */
    public String getFromCode() {
        return null;
    }

    public String getOrderCode() {
        return (String) dataMap.get("IRMSTITLE");
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    public Map<String, Object> getModelMap() {
        return dataMap;
    }
}
