/*
 * Holds one report row whose quantities, amounts and customer fields are nullable strings
 * defaulting to empty.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

/**
 * Rows nest through items, which is null by default; items and both flags stay mutable after
 * construction.
 */
data class BookReportItemModel(
    val iId: String? = "",
    val cusQty: String? = "",
    val totalQty: String? = "",
    val orderQty: String? = "",
    val notSendQty: String? = "",
    val doneQty: String? = "",
    val pic: String? = "",
    val payAmount: String? = "",
    val paidAmount: String? = "",
    val cusName: String? = "",
    val cusId: String? = "",
    val propertiesValue: String? = "",
    var items: ArrayList<BookReportItemModel>? = null,
    var showItems: Boolean = false,
    var isChild: Boolean = false  //是否是子项
)
