/*
 * Extends ProductModel with status strings, a sale price range, sale and cost amounts, an
 * enableIId flag string and a list of GoodsManagerSkuModel rows.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

import java.util.ArrayList;

public class GoodsManagerItemModel extends ProductModel {
    /**
     * 款式状态 *
     */
    public String itemStatus;
    /**
     * 商品状态 *
     */
    public String itemSkuStatus;
    public String maxSalePrice;
    public String minSalePrice;
    public String iIdQtySaleAmount;
    public String iIdQtyCostAmount;
    public String enableIId; // 是否生成款式码,仅1688商品关联使用0：否，1：是
    public ArrayList<GoodsManagerSkuModel> skuList;
}
