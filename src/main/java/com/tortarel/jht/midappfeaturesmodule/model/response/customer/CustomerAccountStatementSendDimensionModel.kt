package com.tortarel.jht.midappfeaturesmodule.model.response.customer

/**
 * 发货
 */
data class CustomerAccountStatementSendDimensionModel(
    val cusId: String? = "",
    val cusName: String? = "",
    val beginDate: String? = "",
    val endDate: String? = "",
    val payAmount: String? = "",
    val paidAmount: String? = "",
    val freeAmount: String? = "",
    val amount: String? = "",
    val beginAr: String? = "",
    val endAr: String? = "",

    val rangAr: String? = "",
    val totolQty: String? = "",
    val status: String? = "",
    val payStatus: String? = "",
    val drpPlusOrderCount: Int = 0,
    val items: List<CustomerAccountStatementSendDimensionStatementItemModel>? =
        ArrayList(),
)
