/*
 * Holds one settlement record's details, namely customer, amounts, status, dates, item lists and
 * image paths, with every field nullable and defaulting to an empty string or null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount

/**
 * Amounts and counts are kept as strings, so callers must parse them before doing arithmetic.
 */
data class SettleRecordDetailModel(
    val cusId: String? = "",
    val cusName: String? = "",
    val payment: String? = "",
    val settleFund: String? = "",
    val freeAmount: String? = "",
    val realsettlePrice: String? = "",
    val settlePrice: String? = "",
    val creator: String? = "",
    val creatorName: String? = "",
    val status: String? = "",
    val statusText: String? = "",
    val recordCount: String? = "",
    val remark: String? = "",
    val amount: String? = "",
    val ar: String? = "",
    val ap: String? = "",
    val settlementDate: String? = "",
    val created: String? = "",
    val details: List<SettleRecordDetailItemModel>? = null,
    val drpPlusDetails: List<SettleRecordDetailItemModel>? = null,
    val settleType: String? = "",
    val imgs: ArrayList<String>? = null

) {
    /**
     * True only when settleType equals that exact literal; null, an empty string or any other
     * value gives false, and the literal-first comparison never throws.
     */
    val clearModel: Boolean get() = "出库清账" == settleType
}
