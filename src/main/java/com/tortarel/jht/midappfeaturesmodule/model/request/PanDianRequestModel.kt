/*
 * Request body for a stocktaking submission, holding the document and warehouse ids, remark, item
 * list and action.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

data class PanDianRequestModel(
    var ioId: String? = "",//单据id
    var wmsCoId: String? = "",//wmsCoid
    var remark: String? = "",//备注
    var items: ArrayList<PanDianItemRequestModel>? = arrayListOf(),//商品列表
    var action: String? = null//盘点类型
)
