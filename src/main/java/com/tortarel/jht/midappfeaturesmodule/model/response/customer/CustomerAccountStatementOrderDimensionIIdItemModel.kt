/*
 * One style entry in the item list of CustomerAccountStatementOrderDimensionIIdDataModel, with its
 * per-style return and sales quantities.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

/**
 * Quantities arrive as nullable strings, so callers must parse them before any arithmetic.
 */
data class CustomerAccountStatementOrderDimensionIIdItemModel(
    /**
     * 款式编号
     */
    val iId: String? = "",

    /**
     * 款式名称
     */
    val name: String? = "",

    /**
     * 款式pic
     */
    val pic: String? = "",

    /**
     * 退货数量
     */
    val returnQty: String? = "",
    /**
     * 销售数量
     */
    val saleQty: String? = "",
)
