package com.tortarel.jht.midappfeaturesmodule.event

/**
 * 客户详情fragment的event
 * @param from 调用来源标识
 */
data class CustomerDetailFragmentEvent(
    val from: String,
    val model: Any?
)
