/*
 * Plain mutable request model for a goods detail query, where every field is optional and there is
 * no logic.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

class GoodsDetailRequestModel {

    var cusId: String? = null
    //设置该字段后，返回的商品数据包含最近一次成交价
    var hasLastorderPrice: Boolean = false
    var iId: String? = null
    /**
     * Both the single iId and this iIds list can be set together, since nothing here limits them.
     */
    var iIds: ArrayList<String>? = null
    var isFilterDisableSku: Boolean = false
    var loadSameColorSkus: Boolean = false
    var loadSkuPack: Boolean = false
    var skuIds: ArrayList<String>? = null
    var supplierId: String? = null
    var wmsCoId: String? = null
}
