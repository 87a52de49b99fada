package com.tortarel.jht.midappfeaturesmodule.model.response.customer

/**
 * Every field is nullable and defaults to an empty string or null, so a response that omits a key
 * still builds; callers must handle both null and empty. Amounts and dates stay as strings, so
 * arithmetic or comparison needs parsing first.
 */
data class CustomerAccountStatementOrderDimensionModel(
    val settleBillId: String? = "", //结算账号
    val cusId: String? = "", //基础客户ID
    val cusName: String? = "", //客户名称
    val coName: String? = "", //业务公司
    val beginDate: String? = "", //开始日期
    val endDate: String? = "", //结束日期
    val amount: String? = "", //调整费用
    val beforBeginDateAr: String? = "", //期初应收账款
    val endBeginDateAr: String? = "", //期末应收账款
    val ar: String? = "", //应收账款
    val paidAmount: String? = "", //已核销金额
    val payAmount: String? = "", //应收实收金额
    val freeAmount: String? = "", //优惠金额
    val payStatus: String? = "", //核对状态
    val status: String? = "", //对账单状态
    val iIdData: CustomerAccountStatementOrderDimensionIIdDataModel? = null,
    val orderData: CustomerAccountStatementOrderDimensionOrderDataModel? = null, //业务数据 订单数据控制相关参数
    val payData: CustomerAccountStatementOrderDimensionPayDataModel? = null, //结算单业务数据 结算单数据控制相关参数
)
