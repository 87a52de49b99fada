/*
 * Carries the filters, sort order and paging of a bookkeeping report request; copy() builds a new
 * model with the same filters and sort order but pageIndex reset to 1.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

/**
 * 功能描述：记账报表接口参数
 */
data class BookReportRequestModel(
    var iId: String? = "",
    var beginDate: String? = "",
    var endDate: String? = "",
    var cusId: String? = "",
    var orderByFld: String? = null,
    var isAsc: Boolean? = null,
    var pageIndex: Int = 1,
    val pageSize: Int = 50,
    var shopIds: ArrayList<String>? = null
){
    fun copy():BookReportRequestModel{
        val model = BookReportRequestModel()
        model.iId = iId
        model.beginDate = beginDate
        model.endDate = endDate
        model.cusId = cusId
        model.orderByFld = orderByFld
        model.isAsc = isAsc
        // The same shopIds list object is assigned, so adding or removing shop ids affects both
        // models.
        model.shopIds = shopIds
        return model
    }
}
