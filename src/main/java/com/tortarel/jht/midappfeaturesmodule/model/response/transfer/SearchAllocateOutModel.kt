package com.tortarel.jht.midappfeaturesmodule.model.response.transfer

/**
 * 获取调拨单列表
 */
data class SearchAllocateOutModel (
        val ioId: String? = "",
        val warehouse: String? = "",
        val type: String? = "",
        val linkWarehouse: String? = "",
        val creatorName: String? = "",
        val created: String? = "",
        val wmsCoId: String? = "",
        val linkCoId: String? = "",
        val linkIoId: String? = "",
        val modifierName: String? = "",
        val confirmName: String? = "",
        val qty: String? = "",
        val rQty: String? = "",
        val status: String? = ""
)
