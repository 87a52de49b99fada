package com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount

/**
 * Every field has a default, so an absent list yields an empty list rather than null.
 */
data class SupplierSettleListModel(
        val itemList: List<SupplierSettleListItemModel> = arrayListOf(),
        val totalWaitAmount: String = "", // ×元 总待付款金额
        val ar: String = "", // ×元 应收款
        val ap: String = "", // ×元 应付款
        val amount: String = "", // ×元 未付款金额
        val beginDate: String = "", // 开始时间
)
