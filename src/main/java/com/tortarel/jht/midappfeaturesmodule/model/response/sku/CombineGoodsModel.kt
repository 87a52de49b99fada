package com.tortarel.jht.midappfeaturesmodule.model.response.sku

import com.tortarel.jht.midappfeaturesmodule.model.response.set.OtherPriceConfigModel

import java.io.Serializable

/**
 * 描述:    组合sku商品对象
 */
data class CombineGoodsModel(
    var pic:String? = "",//图片地址
    var picBig:String? = "",//图片地址
    var skuId:String? = "",//商品编码
    var entySkuId: String? = "",//外部skuID
    var iId: String? = "",//款号
    var name: String? = "",//商品名称
    var propertiesValue: String? = "",//规格
    var costPrice: String? = "",//成本价
    var composeSalePrice:String? = "",//组成销售价
    var salePrice: String? = "",//销售价
    var remark: String? = "",//备注
    var otherPrice5: String? = "",//其他价格5
    var otherPrice4: String? = "",//其他价格4
    var otherPrice3: String? = "",//其他价格3
    var otherPrice2: String? = "",//其他价格2
    var otherPrice1: String? = "",//其他价格1
    var enabled: String? = "启用",// 是否启用
    var labels: String? = "",//标签
    var cName: String? = "",
    var childList:ArrayList<SkuCheckModel>? = null,
    var otherPrice: ArrayList<OtherPriceConfigModel>? = null,
    val isAddLabels: Boolean = false   // 是否添加了新的标签
): Serializable
