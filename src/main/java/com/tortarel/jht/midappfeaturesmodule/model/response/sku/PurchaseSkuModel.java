/*
 * Extends SkuModel with a SKU name, a supplier-set flag that defaults to false, and a list of
 * order ids.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

import java.util.ArrayList;

public class PurchaseSkuModel extends SkuModel {
    public String skuName;

    public boolean isSetSupplier = false;  //商品是否已设置供应商信息


    //多单供货合买
    public ArrayList<String> fairOrderIds;

}
