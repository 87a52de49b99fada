package com.tortarel.jht.midappfeaturesmodule.model.response.transfer

/**
 * @description 调拨详情
 */
data class TransferDetailModel(
    val ioId: String? = "",
    val linkIoId: String? = "",
    val type: String? = "",
    val warehouse: String? = "",
    val linkWarehouse: String? = "",
    val creatorName: String? = "",
    val created: String? = "",
    val wmsCoId: String? = "",
    val whId: String? = "",
    val linkCoId: String? = "",
    val linkWhId: String? = "",
    var remark: String? = "",
    val rQty: String? = "",
    val qty: String? = "",
    val items: MutableList<TransferDetailItemModel>? = mutableListOf(),
    val status: String? = "",
    val confirmName: String? = "",
    val listItems: MutableList<TransferDetailShowItemModel>? = mutableListOf()
)
