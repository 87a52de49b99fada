/*
 * Describes one purchase order and its items as Parcelable values, so they can be placed in an
 * Intent or Bundle. The order holds a list of item groups, and each group holds its own SKU list.
 * Most fields are nullable strings that default to empty, while remark is non-null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.purchase

import android.os.Parcelable
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import kotlinx.parcelize.Parcelize

/**
 * 适用：采购单详情
 */
@Parcelize
data class PoDetailModel(
    var poId: String? = "",
    var status: String? = "",
    var supplierName: String? = "",
    var supplierId: String? = "",
    var qty: String? = "",
    var amount: String? = "",
    var poDate: String? = "",
    var remark: String = "",
    var iIdList: ArrayList<IIdModel>? = null
): Parcelable {

    /**
     * One item within the order, with quantities and prices kept as strings. It must be Parcelable
     * too, because parcelling the order writes out each element of iIdList.
     */
    @Parcelize
    data class IIdModel(
        var poId: String? = "",
        var status:String? = "",
        var iId: String? = "",
        var name:String? = "",
        var pic:String? = "",
        var maxCostPrice:String? = "",
        var minCostPrice:String? = "",
        var amount: String? = "",//总金额
        var waitQty: String? = "",//待入数量
        var qty: String? = "",//数量
        var inQty: String? = "",//入库数量
        var skuList: ArrayList<SkuCheckModel>? = null
    ):Parcelable

}
