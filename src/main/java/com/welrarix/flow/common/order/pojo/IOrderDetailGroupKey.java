/*
 * Wraps the value OrderDetailGroup groups details by, as a hash key.
 */
package com.welrarix.flow.common.order.pojo;

public interface IOrderDetailGroupKey {

    Object getKey();
    void setKey(Object key);
}
