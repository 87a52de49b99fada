/*
 * One row of a report. It holds counts, quantities, amounts and rates as strings, plus optional
 * goods, shop, supplier and customer fields. isTotal is set on the client rather than read from
 * the response, starting false, and marks a summary row so it can be told apart from detail rows.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

public class ReportModel {

    public String date;
    public String creatorName;
    public String costPrice;
    public String shopId;
    public String shopName;
    public String supplierId;
    public String supplierName;
    public String returnRate;
    public String saleAvgPrice;
    public String stockQty;

    public String orderCount;
    public String orderQty;
    public String saleQty;
    public String returnQty;
    public String saleUnIoQty;
    public String saleAmount;
    public String returnAmount;
    public String netSaleQty;
    public String profitAmount;
    public String profitAmountRate;

    public String purchaseQty;
    public String inQty;
    public String outQty;
    public String orderAble;
    public String pic;
    public String iId;
    public String name;
    public String skuId;
    public String propertiesValue;
    public String category;
    public String color;
    public String size;
    public String cusId;
    public String cusName;

    /**
     * 这个只用来区分统计数据 和 明细数据用的 非接口返回字段
     */
    public boolean isTotal = false;
}
