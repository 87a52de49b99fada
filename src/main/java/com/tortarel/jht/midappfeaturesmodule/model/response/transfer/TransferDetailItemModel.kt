/*
 * Holds one SKU line with its quantities as nullable strings and copies it into a SkuCheckModel,
 * where checkedQty starts from the rQty value when it is positive and otherwise from qty.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.transfer

import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel

data class TransferDetailItemModel(
    val name: String? = "",
    val ioiId: String? = "",
    val skuId: String? = "",
    val qty: String? = "",
    val rQty: String? = "",
    val iId: String? = "",
    val bin: String? = "",
    val pic: String? = "",
    val propertiesValue: String? = "",
    val binSort: String? = "",
    val stockQty: String? = "",
    val usableQty: String? = ""
) {
    /**
     * 转换实体类至SkuCheckModel
     */
    fun changeSkuCheckModel(): SkuCheckModel {
        val skuCheckModel = SkuCheckModel()
        skuCheckModel.name = name
        skuCheckModel.ioiId = ioiId
        skuCheckModel.skuId = skuId
        // For example, rQty "3" and qty "5" give 3, while an rQty that parses to zero or less
        // falls back to qty, giving 5.
        skuCheckModel.checkedQty = if (rQty.parseInt() > 0) rQty.parseInt() else qty.parseInt()
        skuCheckModel.iId = iId
        skuCheckModel.bin = bin
        skuCheckModel.pic = pic
        skuCheckModel.propertiesValue = propertiesValue
        skuCheckModel.stockQty = stockQty
        skuCheckModel.usableQty = usableQty
        // The raw qty and rQty strings are copied too, so the original values sit beside the
        // derived checkedQty.
        skuCheckModel.qty = qty
        skuCheckModel.rQty = rQty
        return skuCheckModel
    }
}
