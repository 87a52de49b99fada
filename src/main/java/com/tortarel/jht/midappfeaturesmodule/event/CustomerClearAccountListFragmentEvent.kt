package com.tortarel.jht.midappfeaturesmodule.event

/**
 * @param type 刷新类型
 */
data class CustomerClearAccountListFragmentEvent(
    val type: CustomerClearAccountListFragmentEventTypeEnum,
    val model: Any? = null
)
