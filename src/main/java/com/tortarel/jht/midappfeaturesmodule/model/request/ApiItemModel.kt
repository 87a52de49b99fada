/*
 * Mutable holder for one item line, with SKU ids, several prices and quantities, stock counts,
 * gift and exists flags, and color and size.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

/**
 * Declared open so other classes can extend it; every field defaults to null or false, so a
 * no-argument instance is valid, and prices and quantities are strings the caller must parse.
 */
open class ApiItemModel (
    var oiId: String? = null,
    var iId: String? = null,
    var name: String? = null,
    var pic: String? = null,
    var skuId: String? = null,
    var shopSkuId: String? = null,
    var outerOiId: String? = null,
    var propertiesValue: String? = null,
    var basePrice: String? = null,
    var price: String? = null,
    var costPrice: String? = null,
    var drpPrice: String? = null,
    var checkedPrice: String? = null,
    var qty: String? = null,
    var ioQty: String? = null,
    var checkedQty: String? = null,
    var amount: String? = null,
    var isGift: Boolean = false,
    var remark: String? = null,
    var stockActualQty: String? = null,
    var stockQty: String? = null,
    var stockAvailableQty: String? = null,
    var arrearsQty: String? = null,
    var exists: Boolean = false,
    var color: String? = null,
    var size: String? = null
)
