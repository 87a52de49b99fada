package com.tortarel.juhuotong.speed.ui.home.model;

/**
 * 报表点击分组后的条目
 */
public enum GoodsReportDetailShowType {
    /**
     * Constant order fixes each ordinal(), so keep new constants at the end.
     */
    SPEC,//货号
    DRP,//加盟商
    SHOP,//仓库
    PURCHASE_IN,//采购入库单
    USER,//开单人, 经手人或接收人
    SUPPLIER,//供应商
    CATEGORY//类别
}
