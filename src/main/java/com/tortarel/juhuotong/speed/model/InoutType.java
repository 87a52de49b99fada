/*
 * Each constant carries a key string in tag, which the private constructor sets once.
 */
package com.tortarel.juhuotong.speed.model;

public enum InoutType {

    /**
     * 入库明细
     */
    I_ID("i_id"),
    /**
     * 出库明细
     */
    SKU_ID("sku_id"),
    /**
     * 进货商品详情,销售商品详情
     */
    DRP_CO_ID("cus_id");


    public String tag;

    private InoutType(String inoutType) {
        this.tag = inoutType;
    }
}
