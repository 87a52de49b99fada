package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

/**
 * Purchase order suggested for a SKU; status takes one of the values listed below.
 */
public class RecommendPurchaseModel {

    public String poId;
    public String estimatedArrivalDate;//预计到货日期
    public String status;//订单状态
    public String purchaseQty;//采购数量
    /**
     * 	ReviewFail("审核未通过"),
     * Over("关闭"),
     * WaitReview("待审核"),
     * Reviewed("审核通过"),
     * WaitCf("待确认"),
     * AggrementCf("已确认"),
     * PartInEntry("部分入库"),
     * AllInEntry("全部入库");
     */
}
