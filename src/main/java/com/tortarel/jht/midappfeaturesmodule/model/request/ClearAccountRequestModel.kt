/*
 * Mutable request model for settling an account, with defaults so a caller can build an empty one
 * and fill in only the fields it needs; amounts and dates are kept as strings.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

/**
 * Each instance gets its own empty ArrayLists. imgs, initialOid and settleBillId stay null until
 * set, and both check flags default to true.
 */
data class ClearAccountRequestModel(


    var cusId: String = "0",
    var cusName: String = "",
    //店铺id
    var shopId: String = "",
    var freeAmount: String = "",
    //结算金额
    var settleFund: String = "",
    var remark: String = "",
    //付款时间
    var payDate: String = "",
    //结算方式
    var checkoutType: String = "",
    var isRetry: Boolean = false,
    var oIds: ArrayList<String> = ArrayList(),
    var ioIds: ArrayList<String> = ArrayList(),
    var initialOid: String? = null,
    var settleBillId: String? = null,
    var pays: ArrayList<PayModel> = ArrayList(),
    var imgs: ArrayList<String>? = null,
    var isCheckModel: Boolean = true,
    //是否跳过超额付款校验
    var skipOverpayCheck: Boolean = true,

    )
