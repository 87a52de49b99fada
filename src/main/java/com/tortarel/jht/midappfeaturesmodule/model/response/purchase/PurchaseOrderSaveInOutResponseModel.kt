/*
 * Serializable response for saving a purchase order in or out. Every string field is nullable and
 * defaults to an empty string, while msgs defaults to null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.purchase

import java.io.Serializable

data class PurchaseOrderSaveInOutResponseModel(
    val ioId: String? = "",
    val remark: String? = "",
    val type: String? = "",
    val sellerId: String? = "",
    val sellerName: String? = "",
    var qty: String? = "",
    var amount: String? = "",
    //{status,msgs:[{i_id,msg}]}
    var status: String? = "",
    var msgs: ArrayList<PurchaseOrderMsgModel>? = null
) : Serializable
