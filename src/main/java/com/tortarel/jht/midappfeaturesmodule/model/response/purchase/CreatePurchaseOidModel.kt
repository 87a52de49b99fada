/*
 * Holds a purchase-order creation result; each field is nullable and defaults to null when not
 * supplied.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.purchase

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.PurchaseSkuModel

data class CreatePurchaseOidModel (
    val isSuccess:String? = null,
    val poIds: List<String>? = null,
    val noSupplierSkus:ArrayList<PurchaseSkuModel>? = null
)
