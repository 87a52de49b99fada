/*
 * Holds one supplier settlement bill: its identifiers, date range, payment and balance figures,
 * and the stock movements it covers.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.supplier

/**
 * Amounts and counts are nullable strings defaulting to empty, so arithmetic needs parsing first;
 * inouts gets a fresh empty list per instance, though null may still be passed.
 */
data class SupplierSettleBillModel(
    val settleBillId: String? = "",
    val supplierName: String? = "",
    val supplierId: String? = "",
    val supplierBalance: String? = "",
    val beginDate: String? = "",
    val endDate: String? = "",
    val payAmount: String? = "",
    val paidAmount: String? = "",
    val feeAmount: String? = "",
    val firstWaitAmount: String? = "",
    val currentWaitAmount: String? = "",
    val lastWaitAmount: String? = "",
    val created: String? = "",
    val totalCount: String? = "",
    val inouts: ArrayList<SupplierSettleBillInoutModel>? = arrayListOf()
)
