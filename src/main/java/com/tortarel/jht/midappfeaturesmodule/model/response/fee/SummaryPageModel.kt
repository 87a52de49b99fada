/*
 * Summary page totals as strings plus fee rows; fees defaults to null, not an empty list.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.fee

data class SummaryPageModel(
        val expectPayee: String? = "",
        val actualPayee: String? = "",
        val waitPayee: String? = "",
        val fees: List<SummaryPageFeeModel>? = null
)
