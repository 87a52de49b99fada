/*
 * Describes one payment entry; text fields default to empty strings, while the settleImgs list
 * defaults to null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

data class CustomerAccountStatementOrderDimensionPayItemModel(
    val payId: String? = "",
    val payDate: String? = "",
    val payment: String? = "",
    val amount: String? = "",
    val orderPayType: String? = "",
    val settleId: String? = "",
    val settleImgs: ArrayList<String>? = null,

)
