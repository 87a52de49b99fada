package com.tortarel.jht.midappfeaturesmodule.model.response.handover

import java.util.ArrayList

//客户签名总数据模型
data class HandoverCustomerSignatureClearAccountModel(
    val oId: String? = "",//订单编号
    val ioId: String? = "",//销售单编号
    val payAmount: String? = "",//总金额
    val paidAmount: String? = "",//已付金额
    val waitAmount: String? = "",//待付金额
    val saleQty: String? = "",//销售数量
    val returnQty: String? = "",//退货数量
    val lId: String? = "",//公司id
    val labels: ArrayList<String>? = arrayListOf(),//标记
    val orderDate: String? = "",//订单时间
    val ioDate: String? = ""//销售时间
)
