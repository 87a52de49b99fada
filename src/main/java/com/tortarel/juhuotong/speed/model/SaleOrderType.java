package com.tortarel.juhuotong.speed.model;

/**
 * 销售单类型
 */
public enum SaleOrderType {

    /**
     * 付款单
     */
    PAY,
    /**
     * 预配货单
     */
    YUPEIHUO,
}
