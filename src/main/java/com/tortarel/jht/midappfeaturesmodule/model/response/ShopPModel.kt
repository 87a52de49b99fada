package com.tortarel.jht.midappfeaturesmodule.model.response

/**
 * 店铺选择
 * */
data class ShopPModel (
        var show:Boolean? = false,
        var items: List<ShopModel> = mutableListOf()
)
