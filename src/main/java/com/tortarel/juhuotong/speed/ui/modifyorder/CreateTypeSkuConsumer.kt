/*
 * Handles a click on a SKU row: it looks up that SKU's color index and the style's color list in
 * the fragment's maps, then opens the SKU selection dialog positioned on that color.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel

import io.reactivex.rxjava3.functions.Consumer

/**
 * 点击SKU后弹出该款号的SKU选择框
 */
internal class CreateTypeSkuConsumer(val data: SkuCheckModel?, val fragment: ModifyBaseFragment, val iId:String, val activity: ModifyOrderActivity): Consumer<Unit> {
    override fun accept(it: Unit) {
        // A null SKU does nothing, so a row bound without data ignores clicks.
        data ?: return
        // The fragment's maps must already hold this skuId, or the cast fails on null.
        val pair = fragment.mSkuIdColorIndexHm[data.skuId] as Pair<ColorSkusModel, Int>
        val colorSkus = fragment.mIIdColorHm[iId] as ArrayList<ColorSkusModel>
        fragment.showSkuDialog(iId, colorSkus, colorSkus, activity, pair.second)
    }
}
