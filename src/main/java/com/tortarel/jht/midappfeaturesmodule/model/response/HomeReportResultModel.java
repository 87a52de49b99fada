/*
 * Groups the home page report into seven sections, each a static nested class holding its figures,
 * so any section can be built without an outer instance. All seven section fields start null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

public class HomeReportResultModel {

    public SentReport inout;
    public PayReport pay;
    public PurchaseInout purchaseInout;
    public CustomerReport purchaser;
    public SaleReport sale;
    public StockReport stock;
    public FairOrder fairOrder;

    public static class SentReport {
        public String ioQty;
        public String ioAmount;
        public String ioNetProfit;
    }

    /**
     * Income, expense and net income each carry a ring ratio, but net income has no quantity
     * field.
     */
    public static class PayReport {
        public String inCome;
        public String inComeQty;
        public String inComeRingRatio;
        public String expend;
        public String expendQty;
        public String expendRingRatio;
        public String netInCome;
        public String netInComeRingRatio;
    }

    public static class PurchaseInout {
        public String inQty;
        public String inAmount;
    }

    public static class CustomerReport {
        public String totalCount;
        public String firstCount;
        public String count;
    }

    /**
     * The three ring ratio fields start as empty strings while the other figures start null, so an
     * unset ratio reads as empty.
     */
    public static class SaleReport {
        public String saleAmount;
        public String saleQty;
        /**
         * 销售额环比
         */
        public String saleRingRatio = "";
        public String returnAmount;
        public String returnQty;
        /**
         * 退货额环比
         */
        public String returnRingRatio = "";
        public String profitAmount;
        public String profitAmountRate;
        public String profitRingRatio = "";
    }

    public static class StockReport {
        public String qty;
        /**
         * This is the only boolean among the sections; it sits beside the costAmount string.
         */
        public boolean showCostAmount;
        public String costAmount;
    }

    public static class FairOrder {
        public String totalQty;
        public String notSendQty;
        public String orderQty;
    }

}
