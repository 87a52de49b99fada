/*
 * Lists the print document kinds. Each constant carries a tag string, which PrinterSelectorDialog2
 * sends as the print_type query value of the settings page, and two old key strings. Only 7 of the
 * 23 constants have non-empty old keys; the rest pass empty strings, so code reading oldSpKey or
 * oldCountSpKey must expect "".
 */
package com.tortarel.jht.midappfeaturesmodule.utils.print;

/**
 * 打印模块
 */
public enum PrintTypeEnum {


    SALE("SaleOrder","printSaleModel","ssyncPrintCount"),// 销售单
    TAGS("ItemSku","printTags","printTags_count"),  // 商品标签
    RETURN("SaleReturnOrder","printReturnModel","printReturnModel_count"),  // 售后退货退款单
    PURCHASE_IN("PurchaseInOrder","printPurchaseInModel","printPurchaseInModel_count"),  // 采购入库单
    PURCAASE_OUT("PurchaseOutOrder","printPurchaseOutModel","printPurchaseOutModel_count"),  // 采购出库单
    PAYMENT_VOUCHER("PaymentVoucher","paymentVoucher","paymentVoucher_count"),  // 付款凭证
    /**
     * From here on the two old keys are empty, with RECEIPT_VOUCHER as the only exception.
     */
    SUPPLIER_PAY("SupplierPay","",""),  // 供应商付款
    RECEIPT_VOUCHER("ReceiptVoucher","getMoney","getMoney_count"),  // 收款凭证,
    SUPPLIER_SETTLEMENT("SupplierSettlement","",""),  // 供应商结算,
    SETTLEMENT("Settlement","",""),  // 往来客户结算,
    PURCHASERP2DSKUSN("PurchaserP2DSkuSn","",""),  // 批发销售单,
    SALEORDERSUMMARY("SaleOrdersSummary","",""),  // 销售管家面单汇总打印,
    INOUT_ORDER("InoutOrder","",""),  // 其他出入库打印,
    ALLOCATION_ORDER("AllocationOrder","",""),  // 订货单,
    PURCHASER_ITEMSKU("PurchaserItemSku","",""),  // 批发销售单批发条码打印,
    PRINT_STATEMENTS("Statements","",""),  // 对账单,
    PRINT_HANDOVER("Handover","",""),  // 交接单,
    PRINT_INOUT_MAINFEST("HandoverManifest","",""),
    PRINT_GOODSHAND("GoodsHand","",""),  // 拣货单,
    PRINT_SUPPLIERSTATEMENT("SupplierStatement","",""),  // 供应商结算,
    PRINT_ALLOCATEORDER("AllocateOrder","",""),
    PRINT_SETTLE_BILL("SettleBill","",""),  // 往来客户结算;
    FAIR_ORDER("FairOrder","","");

    /**
     * These fields are public and not final, so reassigning one changes it for every user of that
     * constant across the app.
     */
    public String tag;
    public String oldSpKey;
    public String oldCountSpKey;

    /**
     * Arguments map in order to tag, oldSpKey and oldCountSpKey.
     */
    PrintTypeEnum(String tag, String oldSpKey, String oldCountSpKey) {
        this.tag = tag;
        this.oldSpKey = oldSpKey;
        this.oldCountSpKey = oldCountSpKey;
    }



}
