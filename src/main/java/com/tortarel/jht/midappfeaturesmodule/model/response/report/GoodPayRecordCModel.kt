/*
 * One line of a goods payment record, with nullable string fields that default to empty strings.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.report

data class GoodPayRecordCModel(
    var orderDate: String? = "",
    val oId: String? = "",
    val skuId: String? = "",
    val propertiesValue: String? = "",
    val price: String? = "",
    val basePrice: String? = "",
    val saleQty: String? = "",
    val returnQty: String? = "",
    val discount: String? = "",
    var localRvItemType: Int = 2
)
