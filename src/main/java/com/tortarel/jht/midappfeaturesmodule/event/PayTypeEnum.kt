package com.tortarel.jht.midappfeaturesmodule.event

/**
 * 支付方式
 */
enum class PayTypeEnum {
    /**
     * 微信
     */
    WX,

    /**
     * 支付宝
     */
    ZFB,
}
