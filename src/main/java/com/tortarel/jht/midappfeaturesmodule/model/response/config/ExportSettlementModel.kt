/*
 * Holds eight mutable Boolean flags, each false by default, so a no-argument instance starts with
 * every flag off.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.config

/**
 * Data class equals and copy cover all eight flags.
 */
data class ExportSettlementModel(
    var isShowSellerMsg: Boolean = false,
    var isShowBuyerMsg: Boolean = false,
    var isShowSkuName: Boolean = false,
    var isShowSkuRemark: Boolean = false,
    var isShowItemSheet: Boolean = false,
    var isShowSkuSheet: Boolean = false,
    var isShowInoutType: Boolean = false,
    var isShowReceiver: Boolean = false,
)
