/*
 * Wraps a list of message settings, empty unless set otherwise.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.set

data class PurchaseWXMsgModel(
    val itemSettings: ArrayList<PurchaseWXMsgItemModel>? = arrayListOf()
)
