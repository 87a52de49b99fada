/*
 * Groups SKU items with separate size and color label lists, and all three lists start null.
 */
package com.tortarel.juhuotong.speed.model.sku;

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;

import java.util.ArrayList;

public class GoodsWithSizeAndColorModel {
    public ArrayList<SkuCheckModel> skus;
    public ArrayList<String> sizeList;
    public ArrayList<String> colorList;
}
