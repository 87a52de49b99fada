/*
 * Builds the per-item request for a stocktaking submission from a checked SKU, copying its counted
 * quantity and SKU id and looking up its remark in a shared remark map.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager

data class PanDianItemRequestModel(
    var ioId: String? = "",//ioId
    var skuId: String? = "",//商品skuId
    var remark: String? = "",//商品备注
    var afterStockQty: String? = "",//商品盘点后库存
    var isDeleted: Boolean? = null,//商品是否已删除
) {
    companion object {

        @JvmStatic
        fun convertModel(model: SkuCheckModel): PanDianItemRequestModel {
            val pdRequestModel =
                PanDianItemRequestModel()
            pdRequestModel.afterStockQty = model.checkedStocktakingQty
            // The remark is keyed by the item's iId, not its skuId, and a missing entry becomes an
            // empty string.
            val remark = BillingDataManager.getInstance().goodsRemarkMap[model.iId]
            pdRequestModel.remark = remark ?: ""
            pdRequestModel.skuId = model.skuId
            // ioId and isDeleted keep their defaults, an empty string and null.
            return pdRequestModel
        }

    }
}
