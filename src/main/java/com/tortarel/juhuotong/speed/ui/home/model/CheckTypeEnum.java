package com.tortarel.juhuotong.speed.ui.home.model;

/**
 * 选货页：检查颜色及尺码的方式
 */
public enum CheckTypeEnum {
    /**
     * Constant order fixes each ordinal(), so keep new constants at the end.
     */
    NORMAL,//需要先检查cost，然后再检查skus
    ALL,//只检查全部
    GROUP//只分组,用于尺码组是one_size的货品
}
