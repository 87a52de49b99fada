/*
 * Per-item sale and return quantities for a settled bill, all kept as strings that default to
 * empty.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

data class SettleBillIIdIIdsModel(
    val iId: String? = "",
    val sku: String? = "",
    val property: String? = "",
    val saleQty: String? = "",
    val returnQty: String? = ""
)
