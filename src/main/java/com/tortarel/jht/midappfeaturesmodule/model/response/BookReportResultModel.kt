/*
 * Holds report totals as nullable strings defaulting to empty, plus the list of rows.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

/**
 * Here items defaults to an empty list, where a row's items defaults to null.
 */
data class BookReportResultModel(
    val cusQty: String? = "",
    val doneQty: String? = "",
    val notSendQty: String? = "",
    val orderQty: String? = "",
    val totalQty: String? = "",
    val payAmount: String? = "",
    val paidAmount: String? = "",
    val items: ArrayList<BookReportItemModel>? = ArrayList(),
)
