package com.tortarel.jht.midappfeaturesmodule.constant;

/**
 * The order list tabs, each one a filter on order status.
 */
public enum OrderTabEnum {

    ALL,            //全部
    PUSH,           //推送
    UNSENT,         //待发货
    NOPAY,          //待付款
    SENT,           //已发货
    SUPER_SENT,     //超卖发货
    EXCLUDE_SENT,   //特殊状态已发货
    DELIVERYING,    //配货中
}
