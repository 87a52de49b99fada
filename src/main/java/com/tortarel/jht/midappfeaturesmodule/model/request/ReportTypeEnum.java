package com.tortarel.jht.midappfeaturesmodule.model.request;

/**
 * Description : 报表类型
 */
public enum ReportTypeEnum {

    /**
     * 销售
     */
    DRP,

    /**
     * 经销商
     */
    SELLER,

    /**
     * 商品
     */
    GOODS,

    /**
     * 供货商
     */
    SUPPLIER,

    /**
     * 供货商-商品
     */
    SUPPLIER_ITEM,

    /**
     * 类目
     */
    CATEGORY,

    /**
     * 类目商品
     */
    CATEGORY_ITEM,
}
