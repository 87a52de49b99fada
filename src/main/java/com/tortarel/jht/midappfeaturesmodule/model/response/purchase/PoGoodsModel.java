/*
 * Holds one style's goods for a purchase order stock entry. It carries identity, warehouse, cost
 * price range, amount and quantity, colour names, a checked flag, per-colour SKU groups and a flat
 * SKU list.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.purchase;

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;

import java.util.ArrayList;

/**
 * 采购单出入库model
 */
public class PoGoodsModel {
    public String name;
    public String iId;
    public String pic;
    public String wmsCoId;
    public String wmsCoName;
    public String maxCostPrice;
    public String minCostPrice;
    public String amount;
    public String qty;
    public String[] colors;
    public boolean isChecked;

    public ArrayList<ColorSkusModel> colorSkusModels;
    /**
     * Index of the selected colour group in colorSkusModels, starting at 0, the first group.
     */
    public int checkColorPosition=0;

    public ArrayList<SkuCheckModel> skuList;


}
