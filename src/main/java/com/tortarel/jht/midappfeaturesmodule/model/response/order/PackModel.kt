/*
 * Describes one pack with its header fields, a failure code and message, and its PackItemModel
 * lines. Each field is nullable, so callers must handle missing values.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order

/**
 * With no arguments this gives empty strings, failedCode 0, and null failedMsg and items.
 */
data class PackModel(  val autoId: String? = "",
                                val ioDate:String? = "",
                                val perPackTotal:String? = "",
                                val oId: String? = "",
                                val cusName: String? = "",
                                val iId: String? = "",
                                val color: String? = "",
                                val failedCode: Int? = 0,
                                val failedMsg: SentResultModel.FailedMsg? = null,
                                val items: ArrayList<PackItemModel>? = null)
