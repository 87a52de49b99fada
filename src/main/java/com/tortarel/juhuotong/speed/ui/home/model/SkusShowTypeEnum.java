package com.tortarel.juhuotong.speed.ui.home.model;

/**
 * 选货页:尺码的展示方式
 */
public enum SkusShowTypeEnum {
    SKUS_COLOR,//颜色为主展示当前颜色显示的尺码
    SKUS_ALL,//展示全部颜色的尺码
    SKUS_CROSS//展示颜色与尺码的所有可组成的sku
}
