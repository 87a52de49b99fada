/*
 * Plain holder for a SKU's bin data; num_sku_id is untyped, and the pack quantities are text
 * except sub_pack_qty.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 商品信息
 *
 */
public class SkuWareHouseModel {

    public Object num_sku_id;
    public String sku_id;
    public String properties_value;
    public String skusn_position;
    public String binded_bin;
    public String fromPackQty;
    public String fromTotalPackQty;
    public int sub_pack_qty;

}
