/*
 * Holds one purchase order from a response, with supplier, warehouse, dates, status, total amount
 * and the ordered, waiting and received quantities.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.purchase

/**
 * Every field is a nullable string that defaults to empty, so quantities and amount must be parsed
 * before any arithmetic.
 */
data class PoResponseModel(
    var poId: String? = "",//单号
    var poDate: String? = "",
    var created: String? = "",
    var supplierName: String? = "",
    var supplierId: String? = "",
    var purchaseQty: String? = "",//商品数
    var waitQty: String? = "",//待入库
    var inQty: String? = "",//已入库
    var remark: String? = "",
    var status: String? = "",
    var amount: String? = "",//总金额
    var wmsCoName: String? = "",
    var wmsCoId: String? = "",
    var iIds: String? = ""//入库参数
)
