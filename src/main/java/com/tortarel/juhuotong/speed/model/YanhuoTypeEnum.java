package com.tortarel.juhuotong.speed.model;

/**
 * 验货 sku 类型
 */
public enum YanhuoTypeEnum {

    /**
     * 厂商货号(sku)
     */
    SKUID,
    /**
     * 货号(i_id)
     */
    UNICODE,
    /**
     * 复杂组合码
     */
    COMBINE,
    /**
     * 辅助码(other_id)
     */
    FUZHUMA,

    /**
     * 未得到类型，需要再次扫描
     */
    NONE
}
