/*
 * Serializable product record with supplier, price and quantity fields as strings, its SKU lists,
 * de-duplicated size and color lists, and SKUs already split by color.
 */
package com.example.purchaselibrary.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseProductModel implements Serializable {
    public String autoid;
    public String sku_type;
    public String market_price;
    public String created;
    public String supplier_id;
    public String qty; // 数量
    public String name = "";
    public String amount;
    public String supplier_name;
    public String c_id;
    public String c_name;
    public String pic;
    public String i_id = "";
    public String status;
    /**
     * AddGoodsDetialPopu reads skus for quantities, prices and totals, and prefers items over skus
     * only when it recomputes the min and max cost price.
     */
    public ArrayList<SkuModel> items;
    public ArrayList<SkuModel> skus; // 和items目前做的一样的功能 需要优化


    public ArrayList<String> sizeList; // 尺码去重列表
    public ArrayList<String> colorList; // 颜色去重列表

    public String sale_price; // 平均零售价
    public String short_name; // 货品别名
    public String labels; // 货品标签
    public boolean isSelected; // 是否被选中
    public String properties_value; // sku属性(颜色,尺码)
    public String price; // 售价
    public String sku_id; // SKU编码
    public String weight; // 重量(g)
    public String cost_price; // 成本价
    public String category;
    public String take_qty;
    public String min_cost_price; // 最低成本价
    public String max_cost_price; // 最高成本价

    public ArrayList<ColorSkusModel> colorSkusModels; // 按颜色拆分好的sku
    /**
     * Int counter starting at 0, kept apart from the string qty.
     */
    public int taking_qty = 0; // 正在设置数量
}
