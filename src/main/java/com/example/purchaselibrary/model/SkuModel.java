/*
 * Serializable SKU record with price, quantity, order and supplier fields as strings, plus two int
 * quantities that start at 0.
 */
package com.example.purchaselibrary.model;

import java.io.Serializable;

public class SkuModel implements Serializable {
    public boolean isSelected;
    public String name;
    public String cost_price;
    public String properties_value;
    public String color;
    public String price;
    public String sku_id;
    public String supplier_name = "";
    public String i_id;
    public String pic;
    public String po_id;
    public String poi_id; // 订单索引id 查询订单用
    public String io_id;
    /**
     * AddGoodsDetialPopu parses this with StringUtil.toInt and writes it back as a decimal string.
     */
    public String qty;
    public String ioi_id; // 进仓列表中返回的订单id poi_id io_id
    public String delivery_date;
    public String first_order_date;
    public String take_qty;
    public String status;
    public String size;

    public String sale_price;
    public int takedQty = 0; // 已拿数量
    public int taking_qty = 0;
}
