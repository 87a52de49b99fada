/*
 * Adds short, received and returned quantity strings to SkuModel.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

public class RecommendSkuModel extends SkuModel {//采购单推荐列表返回

    public String shortQty;
    public String entryQty;//已收数量
    public String returnQty;//退货数量
}
