package com.tortarel.jht.midappfeaturesmodule.model.response.sku

import java.io.Serializable

/**
 * 描述:    子组合商品对象
 */
data class CombineSkuModel(
    var srcSkuId:String? = "",//子商品的编码
    var srcIId: String? = "",//子款号
    var qty: String? = "",//数量
    var salePrice: String? = "",//销售售价
    var costPrice:String? = "",//成本价格
    var name: String? = "",//商品名称
    var propertiesValue: String? = "",//商品规格
    var pic: String? = ""//图片地址
): Serializable
