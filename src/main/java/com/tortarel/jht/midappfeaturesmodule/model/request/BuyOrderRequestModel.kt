package com.tortarel.jht.midappfeaturesmodule.model.request

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel

import java.util.ArrayList

/**
 *描述：新增采购单的接口
 */
data class BuyOrderRequestModel(
    var items: ArrayList<SkuCheckModel>? = null,
    var remark: String? = null,
    var supplierName: String? = null,
    var supplierId: String? = null,
    var wmsCoId: String? = null,   //采购仓库id
    var poId: String? = null,  //采购单号
    var poDate: String? = null, //下单日期
    var noRepeat: String? = null //是否重复
)
