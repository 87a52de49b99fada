/*
 * Bundles what is known about one scanned SKU: its SkuInfo, a bin string, lists of pack and bin
 * locations, quantity totals, two fastjson objects and a list of component SKUs. The class is
 * serializable.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class SkuMsgModel implements Serializable {
    public SkuInfo sku;
    public String bin; //wms过度字段
    public ArrayList<SkuLocationModel> packList;
    public ArrayList<SkuLocationModel> binList;
    public QtyInfoModel qtyInfo;
    /**
     * fastjson JSONObject values, kept untyped so their keys are read by name where they are used.
     */
    public JSONObject idList;
    public JSONObject noSeed;

    public ArrayList<Sku> skuList; //组装商品列表

    public SkuMsgModel() {

    }

    @Override
    public String toString() {
        // Relies on each part's own toString, so the pack and bin lists print through
        // SkuLocationModel's short form; the bin, idList, noSeed and skuList fields are left out.
        return "SkuMsgModel{" + "sku=" + sku +
                ", packList=" + packList +
                ", binList=" + binList +
                ", qtyInfo=" + qtyInfo +
                '}';
    }
}
