/*
 * Defines the request body for saving a purchase order's in/out record and a factory that builds
 * one from a search result. getModel starts from the defaults and copies twelve fields from the
 * search model, while every other field keeps its default.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

import com.tortarel.jht.midappfeaturesmodule.model.response.config.PurchaseOrderSearchInoutModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel

/**
 * Every field except version is a nullable var, so a request can be built empty and then filled
 * in, as getModel does.
 */
data class PurchaseOrderSaveInOutRequestModel(
    var coId: String? = null,
    var created: String? = null,
    var creatorName: String? = null,
    var ioId: String? = null,
    var isSaveHisCostPrice: Boolean? = null,
    var items: List<SkuCheckModel>? = null,
    var linkCoId: String? = null,
    var noRepeat: String? = null,
    var qty: String? = null,
    var remark: String? = null,
    var seller: String? = null,
    var sellerId: String? = null,
    var soId: String? = null,
    var status: String? = null,
    var type: String? = null,
    var wmsCoId: String? = null,
    var whId: String? = "1",
    var poId: String? = null,
    var ioDate: String? = null,
    val version: String = "2",
    var forbidAutoChangeStatus: Boolean? = false
) {
    companion object {
        @JvmStatic
        fun getModel(model: PurchaseOrderSearchInoutModel): PurchaseOrderSaveInOutRequestModel {
            return PurchaseOrderSaveInOutRequestModel().apply {
                coId = model.coId
                created = model.created
                creatorName = model.creatorName
                ioId = model.ioId
                // The list reference is shared with the source model, not copied.
                items = model.items
                linkCoId = model.linkCoId
                remark = model.remark
                sellerId = model.sellerId
                status = model.status
                type = model.type
                wmsCoId = model.wmsCoId
                // This overwrites the default of "1" with the source's warehouse value, even when
                // that value is null.
                whId = model.whId
            }
        }
    }
}
