/*
 * Serializable outcome of a send operation: order, logistics, customer, warehouse and quantity
 * strings, two payment flags, and nested failure details. The strings default to empty and takePay
 * defaults to false.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order;

import java.io.Serializable;

public class SentResultModel implements Serializable {

    /**
     * No default is set, so this stays null unless failure details are filled in.
     */
    public FailedMsg failedMsg;
    public String lId = "";
    public String cusName = "";
    public String cusId = "";
    public String oId = "";
    public String ioId = "";
    public String status = "";
    public String curSentQty = "";
    public String totalItemsQty = "";
    public String wmsCoId = "";
    public String ioDate = "";
    public String lcCompany = "";
    public boolean takePay = false;  //是否直接支付
    public boolean isPaid;


    public static class FailedMsg implements Serializable {
        public String msg = "";
        public String lcCompany = "";
        public String ioDate = "";
        public String lcId = "";
        public int type;//发货状态 1：全部失败。 0：部分失败
        public String ioId;
    }
}
