package com.tortarel.jht.midappfeaturesmodule.event

/**
 * 说明 : 事件传递Model
 */

data class SupplierClearAccountListFragmentEvent(
    val type: SupplierClearAccountListFragmentEventTypeEnum,//事件类型
    val model: Any? = null//事件携带的参数
)
