/*
 * Holds stock for one style across warehouses, along with size and colour lists. For each
 * warehouse it keeps string totals and that warehouse's SKU rows in an inner, non-static class.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

import java.util.ArrayList;

public class CheckStockModel {
    public String iId;
    public String name;
    public ArrayList<WareHouseItemModel> warehouses;
    public ArrayList<String> sizeList;
    public ArrayList<String> colorList;
    //仓库信息
    public class WareHouseItemModel {
        public String whName;
        public String wmsCoId;
        public String whId;
        public String wmsCoName;
        public String totalQty;
        public String totalSaleQty;
        public String totalStockQty;
        public String totalUsableQty;
        public String totoalPublicPickable;
        public ArrayList<SkuCheckModel> skus;
    }
}
