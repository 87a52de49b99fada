package com.tortarel.jht.midappfeaturesmodule.model.response.handover

/**
 * 功能描述:交接批次
 **/
data class HandoverBatchListModel(
    val ghId: String? = "",//	String	任务id
    val batchNo: String? = "",// 批次号
    val packQty: String? = "",// 所有件数
    val stallReceiveStatus: String? = "",// 0待收货-1摊位收货完成提交-2已收货
    val customerReceiveStatus: String? = ""// 0待交接-1北京分部交接提交-2已收货
)
