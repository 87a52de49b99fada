/*
 * Holds a nullable order-item list and a total that is kept as text.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

data class CustomerAccountStatementOrderDimensionOrderDataModel(
    val orders: ArrayList<CustomerAccountStatementOrderDimensionOrderItemModel>? = null, //订单数据
    val total: String? = ""
)
