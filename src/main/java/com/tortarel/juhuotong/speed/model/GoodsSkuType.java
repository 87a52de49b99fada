package com.tortarel.juhuotong.speed.model;

//商品sku选择列表类型
public enum GoodsSkuType {


    /**
     * The enum's ordinal shifts if constants are reordered, so add new ones at the end.
     */
    ALL_SALE,//全选 可在出库单点销售  进销单销售选择sku调用
    ALL_RETURN, //全选 可在出库单点 退货  销售单选择sku调用
    SALE_AND_RETURN//出库调用  可以销售退货
}
