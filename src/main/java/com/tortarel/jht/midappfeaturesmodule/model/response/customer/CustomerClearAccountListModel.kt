package com.tortarel.jht.midappfeaturesmodule.model.response.customer

/**
 * 往来对帐单
 */
data class CustomerClearAccountListModel(  val cusId: String?="",
                                           val cusName: String?="",
                                           val unSettleAr: String? = "", //期初应收
                                           val totalWaitAmount: String? = "", //期初预收待核应用
                                           val ar: String? = "",//  应收款总计
                                           val orderAr: String? = "",//订单运费总计
                                           val maxAr: String?= "",//进销存应收最大值(客户最高(抹零后))
                                           val levelMaxAr: String?= "",//最大应收(无抹零，此最大应收为客户等级配置的值)
                                           val amount: String? = "", //    期初应预收
                                           val balance: String?= "",//客户余额
                                           val leftMaxAr: String?= "",//最大应收差(levelMaxAr-ar)
                                           val leftAr: String?= "",//应收可用额度(抹零)
                                           val waitSentPayAmount: String? = "", //预收待核应用
                                           val beginDate: String?= "",//     期初开单日期(启用时间)


                                           val datas : ArrayList<CustomerClearAccountListItemModel>? = arrayListOf(),


                                           val inouts: ArrayList<CustomerClearAccountListItemModel>? = arrayListOf(),//流水

                                           val initArInfo: CustomerClearAccountListItemModel? = null,//期初应收

                                           val creatorName:String? = "",//创建人

                                           val remark:String? = "",//备注

                                           val drpPlusOrderCount:Int=0,
                                           ) {


}
