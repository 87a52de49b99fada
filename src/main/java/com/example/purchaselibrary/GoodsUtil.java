package com.example.purchaselibrary;

import com.example.purchaselibrary.model.ColorSkusModel;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

/**
 * 商品颜色尺码交叉表
 */
public class GoodsUtil {

    /**
     * Splits the product's items into colors and sizes, in the order they first appear, and groups
     * the SKUs by color into colorSkusModels, e.g. items 红;S, 红;M, 蓝;S give colors 红, 蓝 and
     * sizes S, M.
     */
    public static void initProductCross(PurchaseProductModel model) {
        model.colorList = new ArrayList<>();
        model.sizeList = new ArrayList<>();
        model.colorSkusModels = new ArrayList<>();
        if (model.items == null) {
            return;
        }
        for (SkuModel sku : model.items) {
            setSkuColorAndSize(sku);
            if (!model.sizeList.contains(sku.size)) {
                model.sizeList.add(sku.size);
            }
            int index = model.colorList.indexOf(sku.color);
            if (index < 0) {
                model.colorList.add(sku.color);
                model.colorSkusModels.add(new ColorSkusModel(sku.color));
                index = model.colorList.size() - 1;
            }
            model.colorSkusModels.get(index).skuModels.add(sku);
        }
    }

    /**
     * Color and size already given are kept; otherwise properties_value is split at its first
     * semicolon (either width), and a value without one is all color.
     */
    public static void setSkuColorAndSize(SkuModel sku) {
        if (!StringUtil.isEmpty(sku.color) && sku.size != null) {
            return;
        }
        String value = sku.properties_value == null ? "" : sku.properties_value.replace("；", ";");
        int split = value.indexOf(";");
        sku.color = (split < 0 ? value : value.substring(0, split)).trim();
        sku.size = split < 0 ? "" : value.substring(split + 1).trim();
    }
}
