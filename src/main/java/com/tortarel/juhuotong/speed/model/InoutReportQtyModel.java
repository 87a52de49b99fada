/*
 * Report totals are kept as strings, and each defaults to empty rather than null.
 */
package com.tortarel.juhuotong.speed.model;

public class InoutReportQtyModel {

    public String cusIdQty = "";
    public String outQty = "";
    public String lackQty = "";
    public String purchaseQty = "";
    public String outAmount = "";

}
