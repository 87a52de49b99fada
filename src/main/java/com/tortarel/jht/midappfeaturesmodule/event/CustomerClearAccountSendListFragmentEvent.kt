package com.tortarel.jht.midappfeaturesmodule.event

/**
 * @param type 类型
 * @param refreshType 刷新类型
 */
data class CustomerClearAccountSendListFragmentEvent(
    val type: Int,
    val refreshType: CustomerClearAccountSendListFragmentEventTypeEnum,
    val model: Any? = null
)
