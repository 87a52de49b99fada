package com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount

/**
 * 订单待收金额
 */

data class OrderSettlesModel(
    val totalWaitAmount: String? = "",
    val datas: MutableList<SettlementModel> = mutableListOf(),
)
