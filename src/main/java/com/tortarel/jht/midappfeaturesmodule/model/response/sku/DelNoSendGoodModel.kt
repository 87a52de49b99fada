package com.tortarel.jht.midappfeaturesmodule.model.response.sku

import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel

/**
 *  描述：先发商品管理 可删除商品model
 */
data class DelNoSendGoodModel(
    val iId: String? = "",
    val name: String? = "",
    var pic: String? = "",
    val minPrice: String? = "",
    val maxPrice: String? = "",
    val totalPrice: String? = "",
    val items: ArrayList<OrderDetailModel.OrderSkuItem>? = ArrayList()
)
