/*
 * Holds one entry of the items list in CustomerAccountStatementSendDimensionModel; every field is
 * a nullable String that defaults to empty.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

data class CustomerAccountStatementSendDimensionStatementItemModel(
    val billId: String? = "",
    val billDate: String? = "",
    val type: String? = "",
    val payAmount: String? = "",
    val paidAmount: String? = "",
    val skuQty: String? = "",
    val aCCAr: String? = "",
    val adjustAmount: String? = "",
)
