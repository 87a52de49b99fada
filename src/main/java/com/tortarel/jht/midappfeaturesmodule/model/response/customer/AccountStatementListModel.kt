package com.tortarel.jht.midappfeaturesmodule.model.response.customer

data class AccountStatementListModel(
    val settleBillId: String? = "", //ID
    val cusId: String? = "", //客户ID
    val cusName: String? = "", //客户名称
    val beginDate: String? = "", //开始日期
    val endDate: String? = "", //结束日期
    val created: String? = "", //创建日期
    val payAmount: String? = "", //应收金额
    val paidAmount: String? = "", //实收金额
    val freeAmount: String? = "", //优惠金额
    val payment: ArrayList<String>? = arrayListOf(), //付款方式
    val payStatus: String? = "", //收款状态
    val status: String? = "", //状态
    val creator: String? = "", //创建人Id
    val creatorName: String? = "", //创建人姓名
    val payDate: String? = "", //收款时间
    val arType: String? = "", //结算单类型  sale:销售结算单   io:流水结算单
) {

    /**
     * Compared with the literal first, so a null arType gives false rather than throwing; matching
     * is case-sensitive.
     */
    fun isSale() = "sale" == arType

    /**
     * True only when arType is exactly "io", the flow statement type; a null or other arType makes
     * both this and isSale false.
     */
    fun isSend() = "io" == arType
}
