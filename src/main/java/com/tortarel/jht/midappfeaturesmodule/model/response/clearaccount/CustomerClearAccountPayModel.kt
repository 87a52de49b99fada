package com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount

import com.tortarel.jht.midappfeaturesmodule.model.request.PayModel

import java.util.ArrayList

/**
 * 客户订单收款方式
 */
data class CustomerClearAccountPayModel(
    val settlementId: String? = "",//单据的ID
    val pays: ArrayList<PayModel>? = java.util.ArrayList(),
    val isRetry: Boolean? = false,//是否允许重试
    val needConfirm: Boolean? = false,//是否需要用户确认
    val warning: String?= ""//警告内容
)
