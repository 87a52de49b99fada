package com.tortarel.jht.midappfeaturesmodule.model.request

import java.util.ArrayList

/**
 *describe：记账的请求Model
 */
data class ChargeRequestModel(
    var cusId: String? = "",
    var supplierId: String? = "",
    var remark: String? = "",
    var payDate: String? = "",
    var attaches: ArrayList<String>? = ArrayList(),
    var shopId: String? = "",
    var pays: ArrayList<PayModel>? = ArrayList()

)
