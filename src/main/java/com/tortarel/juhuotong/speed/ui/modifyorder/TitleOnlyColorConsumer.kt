/*
 * Handles a click on a color row: it finds the SKU's color index and the style's color list in the
 * fragment's maps and opens the SKU dialog at that color.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel

import io.reactivex.rxjava3.functions.Consumer

/**
 * 点击颜色后弹出该款号的SKU选择框
 */
internal class TitleOnlyColorConsumer(private val data: SkuCheckModel?, private val fragment: ModifyBaseFragment, private val iId:String, private val activity: ModifyOrderActivity): Consumer<Unit> {
    override fun accept(it: Unit) {
        // A null SKU makes the click do nothing.
        data ?: return
        // The fragment's maps must already hold this skuId and iId, or these casts fail.
        val pair = fragment.mSkuIdColorIndexHm[data.skuId] as Pair<ColorSkusModel, Int>
        val colorSkus = fragment.mIIdColorHm[iId] as ArrayList<ColorSkusModel>
        fragment.showSkuDialog(iId, colorSkus, colorSkus, activity, pair.second)
    }
}
