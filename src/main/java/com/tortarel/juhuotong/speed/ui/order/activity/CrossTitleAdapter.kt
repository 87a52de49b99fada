/*
 * Binds the header row of size titles above the grid, showing "-" for an empty size. Each title
 * takes the dialog's column width, and the last takes the end width, the same rule CrossSkuAdapter
 * uses, so every header sits over its column.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.widget.RelativeLayout
import android.widget.TextView

import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.juhuotong.speed.R

class CrossTitleAdapter(
    private val dialog: ChooseSkuBindDialog,
    list: ArrayList<String>?, ndte: NoDataTypeEnum=NoDataTypeEnum.NULL,
) : BaseRecyclerViewAdapter<String>(R.layout.appm_item_choose_bind_sku_cross_title, list, ndte) {
    override fun convert(holder: BaseViewHolder, t: String, position: Int) {
        (holder.getView(R.id.cross_item_title) as RelativeLayout).layoutParams.width =
            if (position == (dialog.mCrossTitleItemList?.size ?: 1) - 1)
                dialog.mCrossItemEndW else dialog.mCrossItemW
        (holder.getView(R.id.cross_title_tv) as TextView).setText(if (t.isEmpty()) "-" else t)
    }
}
