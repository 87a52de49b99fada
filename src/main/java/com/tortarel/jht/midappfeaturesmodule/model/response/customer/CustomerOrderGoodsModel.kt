/*
 * Holds one customer's id, name and lastDays text along with an optional list of SkuItem rows.
 * Each row carries a picture, identifiers, name, property values and sale, return and stock
 * figures, all as nullable strings.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

/**
 * @Classname CustomerOrderGoodsModel 客户订货/售商品
 */
class CustomerOrderGoodsModel {
    var cusId:String? = null
    var cusCusName:String? = null
    var lastDays :String? = null
    var items: ArrayList<SkuItem>? = null

    class SkuItem{
        var pic:String? = null
        var iId:String? = null
        var skuId:String? = null
        var name:String? = null
        var propertiesValue:String? = null
        var saleQty:String? = null
        var returnQty:String? = null
        var stockQty:String? = null
        var returnRate:String? = null
    }

}
