package com.tortarel.jht.midappfeaturesmodule.model.response.handover

/**
 * cusId:账户ID
 * customerIsSign:是否要签收
 * customerSignMsg:签收提示语
 * ioId:出库主键
 * inoutPayAmount:应收预收款
 * inoutPaidAmount:已收预收款
 * inoutWaitPayAmount:免押金预收款
 * outAmount:出库应收款
 * outQty:出库数量
 *
 * labels  物种标签
 * remark  出库备注
 * oId 出库单号
 * payAmount 订单应收金额
 * paidAmount 订单已收金额
 * waitPayAmount 订单免押金
 */
data class LoadSignSaleOutModel(
  val cusId: String?="",
  val customerIsSign: String?="",
  val customerSignMsg: String?="",
  val ioId: String?="",
  val inoutPayAmount: String?="",
  val inoutPaidAmount: String?="",
  val inoutWaitPayAmount: String?="",
  val outAmount: String?="",
  val outQty: String?="",
  val oId:String?="",

  val labels:String?="",
  val remark:String?="",
  val payAmount: String?="",
  val paidAmount: String?="",
  val waitPayAmount: String?=""
)
