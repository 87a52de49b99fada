package com.tortarel.jht.midappfeaturesmodule.model.response.supplier

/**
 * 供应商对账单列表
 */
data class SupplierStatementListModel(
    val settleBillId: String? = "",
    val created: String? = "",
    val beginDate: String? = "",
    val endDate: String? = "",
    val supplierName: String? = "",
    val supplierId: String? = ""
)
