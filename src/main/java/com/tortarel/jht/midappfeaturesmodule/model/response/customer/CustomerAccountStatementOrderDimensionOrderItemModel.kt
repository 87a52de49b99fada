/*
 * Holds one order row of a customer account statement, keeping dates, quantities and amounts as
 * nullable strings.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

/**
 * Every field but payments defaults to empty text; payments has no default, so callers must pass
 * it, null included.
 */
data class CustomerAccountStatementOrderDimensionOrderItemModel(
    val oId: String? = "",
    val orderType: String? = "",
    val orderDate: String? = "",
    val payDate: String? = "",
    val sendDate: String? = "",
    val saleQty: String? = "",
    val returnQty: String? = "",
    val qtyText: String? = "",
    val payments: ArrayList<String>?,
    val payStatus: String? = "",
    val status: String? = "",
    val payAmount: String? = "",
    val paidAmount: String? = "",
    val waitAmount: String? = "",
    val beforeTotalAr: String? = "",
    val creator: String? = "",
    val creatorName: String? = "",
    val remark: String? = "",
)
