/*
 * Holds one settlement order row with mutable fields and a non-null selection flag.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount

/**
 * labels has no default, so callers must always pass it; isChecked is a constructor property, so
 * toggling it changes equals and hashCode.
 */
data class SettlementModel(
    var oId: String? = "",
    var ioId: String? = "",
    var type: String? = "",
    var status: String? = "",
    var statusText: String? = "",
    var payAmount: String? = "",
    var waitAmount: String? = "",
    var freight: String? = "",
    var freeAmount: String? = "",
    var wmsCoId: String? = "",
    var warehouse: String? = "",
    var labels: ArrayList<String>,
    var remark: String? = "",
    var creatorName: String? = "",
    var creator: String? = "",
    var orderDate: String? = "",
    var isChecked: Boolean = false, //是否被选中
)
