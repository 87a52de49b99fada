package com.tortarel.jht.midappfeaturesmodule.event

/**
 * 说明 : SupplierDetailFragmentEvent
 */

data class SupplierDetailFragmentEvent(
    //事件触发者
    val from: String,
    //传递的数据模型
    val model: Any?
)
