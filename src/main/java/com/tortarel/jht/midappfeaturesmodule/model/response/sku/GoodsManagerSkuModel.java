/*
 * Adds cost and sale amount strings to SkuModel.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

public class GoodsManagerSkuModel extends SkuModel {
    public String qtyCostAmount;//成本
    public String qtySaleAmount;
}
