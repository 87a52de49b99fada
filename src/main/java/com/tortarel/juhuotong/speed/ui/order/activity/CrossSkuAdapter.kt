/*
 * Draws the size cells of one colour row in the grid. Each cell is sized to the dialog's widths
 * and marked selected when its row and column match the pair stored on CrossItemAdapter. A click
 * on a cell with a skuId makes it the dialog's checkedSku and records its position. It then asks
 * the outer adapter and this one to redraw whichever old row or column lost the selection.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout

import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.juhuotong.speed.R

class CrossSkuAdapter(
    private val itemAdapter: CrossItemAdapter,
    private val holder: BaseViewHolder,
    private val dialog: ChooseSkuBindDialog,
    list: ArrayList<SkuCheckModel>?, ndte: NoDataTypeEnum=NoDataTypeEnum.NULL,
) :
    BaseRecyclerViewAdapter<SkuCheckModel>(
        R.layout.appm_item_choose_bind_sku_cross_item_item,
        list, ndte
    ) {
    /**
     * Partial bind that refreshes only the selected flag, leaving width, colours and click
     * listener as the full bind set them.
     */
    protected override fun convert(itemH: BaseViewHolder, t: SkuCheckModel, payloads: MutableList<Any?>) {
        (itemH.getView(R.id.cross_item_item) as RelativeLayout)
            .setSelected(
                itemAdapter.firstOldPosition == holder.bindingAdapterPosition
                        && itemAdapter.secondOldPosition == itemH.bindingAdapterPosition
            )
    }
    
    override fun convert(itemH: BaseViewHolder, itemModel: SkuCheckModel, itemPosition: Int) {
        itemH.getView<View>(R.id.cross_item_item).also {
            (it as RelativeLayout).layoutParams.width =
                if (itemPosition == (itemList?.size ?: 1) - 1)
                    dialog.mCrossItemEndW else dialog.mCrossItemW
            it.setSelected(
                itemAdapter.firstOldPosition == holder.bindingAdapterPosition
                        && itemAdapter.secondOldPosition == itemH.bindingAdapterPosition
            )
            val iv = itemH.getView<View>(R.id.cross_item_item_iv)
            // Cells with no skuId are drawn grey without the icon, and clicks on them are ignored.
            val shouldReturn = itemModel.skuId.isNullOrEmpty()
            it.setOnClickListener {
                if (shouldReturn) {
                    return@setOnClickListener
                }
                it.isSelected = true
                dialog.checkedSku = itemModel
                
                val oldFirstPosition = itemAdapter.firstOldPosition
                val oldSecondPosition = itemAdapter.secondOldPosition
                itemAdapter.firstOldPosition = holder.bindingAdapterPosition
                itemAdapter.secondOldPosition = itemPosition
                // Example: moving from (0,2) to (1,3) rebinds row 0 through the outer adapter,
                // which rebuilds its cells unselected, and refreshes column 2 of this row. From
                // (1,2) to (1,3) only column 2 is refreshed. From (0,3) to (1,3) only row 0 is
                // rebound.
                if (oldFirstPosition != -1 &&
                    oldFirstPosition != itemAdapter.firstOldPosition
                ) {
                    dialog.mCrossRv?.adapter?.notifyItemChanged(oldFirstPosition)
                }
                if (oldSecondPosition != -1 &&
                    oldSecondPosition != itemAdapter.secondOldPosition
                ) {
                    // Passes a payload, matching the partial convert overload above.
                    notifyItemChanged(oldSecondPosition, "")
                }
            }
            if (shouldReturn) {
                it.setBackgroundColor(Color.parseColor("#F9F9F9"))
                iv.setNewVisibility(View.INVISIBLE)
            } else {
                it.setBackgroundColor(Color.WHITE)
                iv.setNewVisibility(View.VISIBLE)
            }
        }
    }
}
