/*
 * Summarises a purchase order for sharing, with counts as strings; it declares its own shareUrl
 * and does not extend IShareUrlModel.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.share

data class PurchaseOrderShareUrlModel(
        val supplierName: String? = "",//供应商名称
        val ioId: String? = "",//采购编号
        val skuPic: String? = "",//商品图片
        val sumQty: String? = "",//商品数量
        val iIdQty: String? = "",//货号数
        val skuQty: String? = "",//规格数
        val shareUrl:String? = ""
)
