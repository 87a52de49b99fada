package com.tortarel.juhuotong.speed.ui.home.model.report;

/**
 * 销售报表界面类型
 */
public enum ReportShowTypeEnum {
    /**
     * Constant order fixes each ordinal(), so keep new constants at the end.
     */
    SALE,   //销售
    RETURN, //退货
    PROFIT  //毛利
}
