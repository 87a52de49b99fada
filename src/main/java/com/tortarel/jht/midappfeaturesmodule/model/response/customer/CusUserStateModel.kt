/*
 * Holds customer-user counts (set, selected, usable, limit) and a flag for exceeding the set
 * count; every field defaults when absent.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

data class CusUserStateModel(
    val setCusCount: Int? = 0, //设定量
    val cusCount: Int? = 0, //已选量
    val enabledCusCount: Int? = 0, //可用量
    val limitCusCount: Int? = 0, //限制量
    val isMoreThan: Boolean? = false //是否超过设定量
)
