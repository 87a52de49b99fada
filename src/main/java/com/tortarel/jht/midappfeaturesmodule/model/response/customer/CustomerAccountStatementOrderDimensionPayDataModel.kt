/*
 * Groups a statement's payment list with its income, outcome and total figures, held as strings.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

data class CustomerAccountStatementOrderDimensionPayDataModel(
    val inCome: String? = "",
    val outCome: String? = "",
    val payList: ArrayList<CustomerAccountStatementOrderDimensionPayItemModel>? = null,
    val toTal: String? = "",
)
