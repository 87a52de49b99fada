/*
 * Records whether a pick order comes from a sales order or a transfer.
 */
package com.tortarel.jht.midappfeaturesmodule.constant;

public enum PickOrderTypeEnum {

    SALE_ORDER,         //销售订单
    TRANSFER_ORDER      //订单调拨
}
