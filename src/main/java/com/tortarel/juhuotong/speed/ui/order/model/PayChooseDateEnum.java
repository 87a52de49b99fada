/*
 * Fixed set of three date choices, each pairing a dialog action label (type) with a date field
 * title.
 */
package com.tortarel.juhuotong.speed.ui.order.model;

public enum PayChooseDateEnum {
    PAY_DATE("修改结算时间","付款时间"),
    BILLING_DATE("修改开单时间","开单时间"),
    DELIVER_DATE("计划发货时间","发货时间");
    public String type;
    public String title;
    PayChooseDateEnum(String type,String title){
        this.type = type;
        this.title = title;
    }
}
