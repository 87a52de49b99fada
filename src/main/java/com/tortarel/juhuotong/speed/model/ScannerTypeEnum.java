package com.tortarel.juhuotong.speed.model;

/**
 * 菜单处扫码
 */
public enum ScannerTypeEnum {
    /**
     * 点扫货号
     */
    DKSH,
    /**
     * 扣库清单
     */
    KHQS,
    /**
     * 开单计划
     */
    KDJH
}
