/*
 * Holds one settlement record as read-only values: nullable text fields plus a nullable print
 * flag, each with a default.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount

/**
 * Amounts such as payment, settleFund and settlePrice are strings, so any arithmetic must parse
 * them first; constructing with no arguments gives empty strings and isPrint false.
 */
data class SettleRecordListModel(
    val settlementId: String? = "",
    val settleType: String? = "",
    val payment: String? = "", //已付金额
    val cusId: String? = "",
    val cusName: String? = "",
    val settleFund: String? = "", //已收尾款
    val realSettlePrice: String? = "", //实际结算金额
    val freeAmount: String? = "", //减免费用
    val settlePrice: String? = "", //应付金额
    val creator: String? = "",
    val creatorName: String? = "",
    val status: String? = "",
    val statusText: String? = "",
    val recordCount: String? = "",
    val remark: String? = "",
    val settlementDate: String? = "",
    val created: String? = "",
    val isPrint: Boolean? = false
)
