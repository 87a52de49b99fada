package com.tortarel.jht.midappfeaturesmodule.model.response.transfer

/**
 * @description 聚合商品skus数据 ListItems
 */
data class TransferDetailShowItemModel(
    val name: String? = "",
    val iId: String? = "",
    val pic: String? = "",
    val skus: MutableList<TransferDetailShowItemSkuModel>? = mutableListOf()
)
