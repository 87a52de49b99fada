package com.tortarel.jht.midappfeaturesmodule.model.response.customer

import java.util.ArrayList

/**
 * 返回的信息
 */
data class CustomerAccountStatementOrderDimensionIIdDataModel(
    /**
     * 商品列表
     */
    val itemList: ArrayList<CustomerAccountStatementOrderDimensionIIdItemModel>? = null,
    /**
     * 退货数量
     */
    val returnQty: String? = "",
    /**
     * 销售数量
     */
    val saleQty: String? = "",
    /**
     * 合计
     */
    val total: String? = "",
)
