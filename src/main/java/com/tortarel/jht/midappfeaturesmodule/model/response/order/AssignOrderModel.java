/*
 * Serializable result of a distribution order query: total and totalAmount strings plus a list of
 * order items. Each item carries an amount, ids, a status and its text, a date, and a selection
 * flag.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分销订单查询返回
 */
public class AssignOrderModel implements Serializable {

    public String total;

    public String totalAmount;

    public ArrayList<AssignItemModel> orders;

    public static class AssignItemModel implements Serializable {
        public String amount;
        public String oId;
        public String status;
        public String statusText;
        public String orderDate;
        public boolean isSelect; //给定的属性
    }
}
