package com.tortarel.jht.midappfeaturesmodule.event

/**
 * 支付后的回调
 * @param type 支付类型
 * @param callBackType 状态类型，成功，失败或取消
 */
data class PayCallbackEvent @JvmOverloads constructor(
    val type: PayTypeEnum,
    val callBackType: PayCallTypeEnum,
    val msg: String = ""
)
