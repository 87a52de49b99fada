/*
 * Holds one page of supplier results: two counts, four totals and the list of SupplierModel rows.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.supplier

/**
 * Every field has a default, so an instance can be built with no arguments; data defaults to null,
 * not an empty list.
 */
data class SupplierPageModel(val weApCount:Int = 0, val apWeCount:Int = 0, val totalAp : Double = 0.0,
                             val totalAmount : Double = 0.0, val apAmount : Double = 0.0, val feeApAmount : Double = 0.0,
                             val data : List<SupplierModel>? = null)
