/*
 * Describes one SKU with its price and stock counts and a list of BatchModel entries giving each
 * batch's production date, expiry date and stock; every field is nullable and defaults to null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku

data class GoodsProductionBatchModel(
    val skuId: String? = null,
    val iId: String? = null,
    val name: String? = null,
    val propertiesValue: String? = null,
    val pic: String? = null,
    val salePrice: String? = null,
    val batchCount: Int? = null,
    val batchStockQty: String? = null,
    val skuStockQty: String? = null,
    val batches: ArrayList<BatchModel>? = null
) {
    /**
     * One element of batches; its stockQty is a String, like the outer stock fields, so it must be
     * parsed before any arithmetic.
     */
    data class BatchModel(
        val autoId: Long? = null,
        val batchId: String? = null,
        val producedDate: String? = null,
        val expirationDate: String? = null,
        val stockQty: String? = null
    )

}
