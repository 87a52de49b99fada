package com.tortarel.jht.midappfeaturesmodule.event

/**
 * 支付回调类型
 */
enum class PayCallTypeEnum {
    /**
     * 支付成功
     */
    SUCCESS,

    /**
     * 支付失败
     */
    FAILURE,

    /**
     * 取消支付
     */
    CANCEL,
}
