/*
 * Collects order details into a list per group key and also indexes each detail by its cuid.
 * Callers walk groups with keySet and getValue, or fetch one detail directly by cuid.
 */
package com.welrarix.flow.common.order.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderDetailGroup {
	    private Map<String, IOrderDetail> map = new HashMap<String, IOrderDetail>();
    private Map<IOrderDetailGroupKey, List<IOrderDetail>> group = new HashMap<IOrderDetailGroupKey, List<IOrderDetail>>();
    
    /**
     * A key's list is created on its first detail; which keys count as equal depends on the key
     * implementation's equals and hashCode.
     */
    public void addOrderDetail(IOrderDetailGroupKey key, IOrderDetail orderDetail) {
        List<IOrderDetail> list = group.get(key);
        if (list == null) {
            list = new ArrayList<IOrderDetail>();
            group.put(key, list);
        }
        list.add(orderDetail);
        // A second detail with an equal cuid replaces the first in this index, but both stay in
        // their group lists.
        map.put(orderDetail.getCuid(), orderDetail);
    }

    /**
     * Returns null, not an empty list, for a key never added.
     */
    public List<IOrderDetail> getValue(IOrderDetailGroupKey key) {
        return group.get(key);
    }

    public Set<IOrderDetailGroupKey> keySet() {
        return group.keySet();
    }

    public IOrderDetail getOrderDetail(String cuid) {
        return map.get(cuid);
    }

}
