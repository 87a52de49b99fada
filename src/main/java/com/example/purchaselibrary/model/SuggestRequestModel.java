/*
 * Serializable filter for the purchase suggestion query; sorting defaults to i_id ascending, type
 * and qtytype to fixed strings and qty1 to 1, while the other filters start null.
 */
package com.example.purchaselibrary.model;

import java.io.Serializable;

public class SuggestRequestModel implements Serializable {
    public String order_fld = "i_id";
    public String order_type = "asc";
    public String type = "采购建议";
    public String qtytype = "建议采购数";
    public int qty1 = 1;
    public String i_id;
    public String end_order_date; // 结束时间 格式:2022-05-27
    public String begin_order_date; // 开始时间 格式:2022-05-27
    public String skuid; // 商家编码
    public String name; // 货品名称
    public String supplier_sku_id; // 供应商商家编码
    public String supplier_i_id; // 供应商货号
    public String supplier_group; // 供应商分组
    public String supplier_name_id; // 供应商简称编码
    public String labels; // 包含标签
    public String nolabels; // 不包含标签
    public String supplier;
}
