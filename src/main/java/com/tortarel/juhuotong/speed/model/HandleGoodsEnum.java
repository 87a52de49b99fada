package com.tortarel.juhuotong.speed.model;

/**
 * 商品操作
 */
public enum HandleGoodsEnum {
    /**
     * 打印标签
     */
    RPINT,
    /**
     * 设置推荐
     */
    RECOMMEND_SET,
    /**
     * 设置热品
     */
    HOT_SET,
    /**
     * 设置进货商品
     */
    SUPPLIER_SET,
    /**
     * 分销分享
     */
    SHARE_PRODUCT;
}
