/*
 * Plain data holder for one iId's stock quantities, each kept as a string.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku

data class IIdStockModel(
    val iId: String, val stockActualQty: String,
    val stockAvailableQty: String,
    val purchaseQty: String,
    val publicQty: String,
    val companyWHQty: String,
    val companyOrderAble: String
)
