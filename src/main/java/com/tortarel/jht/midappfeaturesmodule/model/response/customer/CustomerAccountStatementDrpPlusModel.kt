package com.tortarel.jht.midappfeaturesmodule.model.response.customer

/**
 * 客户往来账之历史订单列表实体类
 */
data class CustomerAccountStatementDrpPlusModel(
    val oId: String? = "",
    val type: String? = "",
    val status: String? = "",
    val statusText: String? = "",
    val qty: String? = "",
    val paidAmount: String? = "",
    val payAmount: String? = "",
    val waitAmount: String? = "",
    val freeAmount: String? = "",
    val remark: String? = "",
    val creator: String? = "",
    val creatorName: String? = "",
    val orderDate: String? = "",
    val sendQty: String? = "",
    val sendDate: String? = "",
    val beforeTotalAr: String? = "",
    val payStatus: String? = ""
)
