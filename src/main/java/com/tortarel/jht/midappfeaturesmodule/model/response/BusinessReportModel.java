/*
 * Collects business report totals as strings. Sales, profit, cost profit and return amount each
 * also have a BusinessReportItemModel series, while the order count and the two quantities do not.
 * items carries the per-row ReportModel entries, and every list starts null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.util.ArrayList;

public class BusinessReportModel {
    public String saleAmount;
    public ArrayList<BusinessReportItemModel> saleAmountItems;
    public String profitAmount;
    public ArrayList<BusinessReportItemModel> profitAmountItems;
    public String costProfitAmount;
    public ArrayList<BusinessReportItemModel> costProfitAmountItems;
    public String orderCount;
    public String saleQty;
    public String returnQty;
    public String returnAmount;
    public ArrayList<BusinessReportItemModel> returnAmountItems;
    public ArrayList<ReportModel> items;

}
