package com.welrarix.flow.common.order.iface;

/**订单产品的扩展属性的领域约束接口
 */
public interface IOrderProductExtendBO {

}
