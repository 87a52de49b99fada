package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Item with its colour and size lists and per-colour SKUs for custom grids.
 */
public class GoodsModel implements Serializable {
    public String iId = "";
    public String name = "";
    //最大成本价
    public String max_cost_price;
    //最大销售价
    public String max_sale_price;

    public String i_amount;//商品金额（从商品出入库回传）
    public int i_qty;//总数量
    public ArrayList<String> sizeList;//尺码 列表 list
    public ArrayList<String> colorList;//颜色 列表 list

    //自定义颜色尺码
    public ArrayList<ColorSkusModel> colorSkus;
}
