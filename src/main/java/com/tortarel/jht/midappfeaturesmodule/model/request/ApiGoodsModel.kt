/*
 * Plain data holder for one goods entry, with its picture, name, category, supplier and price as
 * nullable strings, plus color and size lists and its SKUs.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

/**
 * Quantity and price stay strings that callers must parse; enableIId defaults to 1.
 */
data class ApiGoodsModel (
    var colorList: ArrayList<String>? = null,
    var sizeList: ArrayList<String>? = null,
    var skus: ArrayList<ApiItemModel>? = null,
    var pic: String? = "",
    var name: String? = "",
    var iId: String? = "",
    var category: String? = "",
    var qty: String? = "",
    var supplierName: String? = "",
    var labels: String? = "",
    var price: String? = "",
    var supplierId: String? = "",
    var enableIId: Int = 1,
)
