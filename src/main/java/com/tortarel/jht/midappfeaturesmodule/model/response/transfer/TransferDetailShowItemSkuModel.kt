package com.tortarel.jht.midappfeaturesmodule.model.response.transfer

/**
 * @description 聚合商品skus数据 ListItems
 */
data class TransferDetailShowItemSkuModel(
    val ioiId: String? = "",
    val skuId: String? = "",
    val qty: String? = "",
    val rQty: String? = "",
    val bin: String? = "",
    val pic: String? = "",
    val propertiesValue: String? = "",
    val color: String? = "",
    val size: String? = "",
    val binSort: String? = "",
    val stockQty: String? = ""
)
