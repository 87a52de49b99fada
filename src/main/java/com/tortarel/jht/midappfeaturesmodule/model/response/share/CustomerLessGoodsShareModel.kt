/*
 * Customer shortage data over a date range; lackQty is mutable, and share fields come from
 * IShareUrlModel.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.share

data class CustomerLessGoodsShareModel(
        val cusId: String? = "",
        val cusName: String? = "",
        val beginDate: String? = "",
        val endDate: String? = "",
        var lackQty: Int? = 0
) : IShareUrlModel()
