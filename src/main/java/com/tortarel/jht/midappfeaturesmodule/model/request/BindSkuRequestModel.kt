package com.tortarel.jht.midappfeaturesmodule.model.request

import java.util.ArrayList

/**
 *describe：绑定商品的请求Model
 */
data class BindSkuRequestModel(
    var cusId: String? = "0",
    var oId: String? = "0",
    var upSkuCode: Boolean = true,
    var items: ArrayList<Item>? = ArrayList()
)
