package com.tortarel.juhuotong.speed.ui.home.model;

/**
 * 出入库单tab模式
 */
public enum InoutOrderTabEnum {
    /**
     * Constant order fixes each ordinal(), so keep new constants at the end.
     */
    WAIT_CONFIRMED,//未确认
    CONFIRMED,//已确认
    CANCELLED//已取消
}
