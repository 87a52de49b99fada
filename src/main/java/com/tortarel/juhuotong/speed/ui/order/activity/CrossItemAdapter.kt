/*
 * Binds one grid row per colour: the colour name, or "-" when blank, and a nested CrossSkuAdapter
 * over that colour's SKUs. A new nested adapter is made on every bind, so rebinding a row redraws
 * its cells from the shared selection pair below.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.juhuotong.speed.R

class CrossItemAdapter(
    private val dialog: ChooseSkuBindDialog,
    list: ArrayList<ColorSkusModel>?, ndte: NoDataTypeEnum=NoDataTypeEnum.NULL,
) :
    BaseRecyclerViewAdapter<ColorSkusModel>(
        R.layout.appm_item_choose_bind_sku_cross_item,
        list, ndte
    ) {
    /**
     * Row and column of the selected grid cell, -1 when there is none; they are kept here so every
     * row's nested adapter sees the same pair.
     */
    var firstOldPosition = -1
    var secondOldPosition = -1
    override fun convert(holder: BaseViewHolder, t: ColorSkusModel, position: Int) {
        (holder.getView(R.id.spec_tv) as TextView).setText(if (!t.color.isNullOrEmpty()) t.color else "-")
        (holder.getView(R.id.cross_item_rv) as RecyclerView).adapter =
            CrossSkuAdapter(this, holder, dialog, t.skus)
    }
}
