/*
 * Lists the colors of a style that has only one color entry per color row, each with its first
 * SKU's check quantity. A tap on a row, throttled and tied to the fragment's view lifecycle, opens
 * the SKU dialog through TitleOnlyColorConsumer.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

import android.widget.LinearLayout
import android.widget.TextView

import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.juhuotong.speed.R

/**
 * Sku-----商品款号下只有一种颜色时
 */
class TitleOnlyColorAdapter(private val t: ModifyOrderUiModel, private val fragment: ModifyBaseFragment,
                            private val iId: String, private val activity: ModifyOrderActivity, subData: Any?):
    BaseRecyclerViewAdapter<ColorSkusModel>(R.layout.appm_item_modify_title_color_item, subData as? List<ColorSkusModel>) {
    override fun convert(itemH: BaseViewHolder, itemModel: ColorSkusModel, position: Int) {
        // Each ColorSkusModel must hold at least one SKU, or this index throws.
        val skuData = itemModel.skus[0]
        val onlyColorLl = itemH.getView(R.id.only_color_ll) as LinearLayout
        val layoutParams = onlyColorLl.layoutParams
        // The row width comes from the title model's subData, which must be an Int.
        layoutParams.width = t.subData as Int
        // Errors go to TitleOnlyColorErrorConsumer.
        onlyColorLl.preventMultipoint(fragment.viewLifecycleOwner).subscribe(TitleOnlyColorConsumer(skuData, fragment, iId, activity),
            TitleOnlyColorErrorConsumer)
        (itemH.getView(R.id.only_color_tv) as TextView).text = itemModel.color
        (itemH.getView(R.id.only_size_tv) as TextView).text = itemModel.skus[0].checkQtyStr
    }
}
