/*
 * Immutable per-fee summary row; each field is nullable but defaults to an empty string, so
 * omitted arguments give "" rather than null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.fee

data class SummaryPageFeeModel(
        val drpName: String? = "",
        val summary: String? = "",
        val drpType: String? = "",
        val feeId: String? = "",
        val amount: String? = "",
        val feeType: String? = "",
        val feeDate: String? = "",
        val status: String? = "",
        val statusName: String? = "",
        val faName: String? = ""
)
