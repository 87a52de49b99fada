package com.tortarel.jht.midappfeaturesmodule.model.response.customer

/**
 * 客户清账item Data
 */
data class CustomerClearAccountListItemModel(
    // 单据号
    val ioId: String? = "",
    // 日期
    var ioDateText: String? = "",
    // 应收金额
    val aCCAr: String? = "",
    //单据类型
    var type: String? = "",
    //销售订单号
    val oId: String? = "",
    // 订单类型
    val orderType: String? = "",
    //销售时间
    val orderDate: String? = "",
    //支付时间
    val payDate: String? = "",
    //发货时间
    val sendDate: String? = "",
    //销售数量
    val saleQty: String? = "",
    //退货数量
    val returnQty: String? = "",
    //数量展示文字
    val qtyText: String? = "",
    //支付方式
    val payments: ArrayList<String>? = arrayListOf(),
    //支付状态
    val payStatus: String? = "",
    //发货状态
    val status: String? = "",
    //销售金额
    val payAmount: String? = "",
    //已结金额
    val paidAmount: String? = "",
    //待结
    val waitAmount: String? = "",
    //折让
    val freeAmount: String? = "",
    //之前的应收
    val beforeTotalAr: String? = "",
    //备注
    val remark: String? = "",
    //制单人id
    val creator: String? = "",
    //制单人
    val creatorName: String? = "",
    //物流费
    val freight: String? = "",
    //标签
    val labels: ArrayList<String>? = arrayListOf(),


    )
