/*
 * Summary of a report with its detail rows in items. The in, out, stock and orderable quantities
 * and saleAvgPrice start as "0", and profitAmountRate as "0%", so they show a zero when nothing
 * assigns them. The other totals stay null in that case.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.util.ArrayList;

public class ReportResultModel {
    public String name;
    public String pic;
    public String iId;
    public String inQty = "0";
    public String outQty = "0";
    public String stockQty = "0";
    public String orderAble = "0";
    public String orderQty;
    public String saleQty;
    public String returnQty;
    public String saleUnIoQty;
    public String purchaseQty;
    public String saleAmount;
    public String returnAmount;
    public String netSaleQty;
    public String profitAmount;
    public String profitAmountRate = "0%";
    public String returnRate;
    public String saleAvgPrice = "0";
    public ArrayList<ReportModel> items;
}
