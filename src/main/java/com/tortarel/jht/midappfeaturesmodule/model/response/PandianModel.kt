/*
 * Mutable stocktaking record whose fields, counts included, are all nullable strings, with a check
 * for whole-warehouse scope.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

class PandianModel {
    var iIdCount: String? = null
    var ioId: String? = null
    var ioDate: String? = null
    var remark: String? = null
    var status: String? = null
    var statusName: String? = null
    var label: String? = null
    var wmsCoId: String? = null

    //仓库名称
    var wmsCoName: String? = null
    var creator: String? = null

    //展示的盘点人
    var creatorName: String? = null

    //盘点种类，skuCount：盘点款式数量；totalQty：盘点次数；profitQty：盘盈个数；lossQty：盘亏个数
    var skuCount: String? = null
    var totalQty: String? = null
    var profitQty: String? = null
    var lossQty: String? = null

    fun isWarehouse(): Boolean {
        // True only when label is exactly 整仓, so a null label gives false.
        return label == "整仓"
    }
}
