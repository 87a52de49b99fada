/*
 * Click handler for one row's select control. It toggles the item in the fragment's mSelectList
 * and keeps mSelectPriceSb as the running sum of the selected items' waitAmount. Rows built with
 * isCanSelect false ignore clicks, and cleared orders show a toast without changing the selection.
 * After each toggle the row icon is updated and changSelectStatus(false) refreshes the fragment's
 * selection UI.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.widget.ImageView

import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SupplierSettleListItemModel
import com.tortarel.juhuotong.speed.R

import io.reactivex.rxjava3.functions.Consumer

class SelectClickConsumer(
        private val isCanSelect: Boolean,
        private val fragment: SupplierClearAccountListFragment,
        private val model: SupplierSettleListItemModel,
        private val holder: BaseViewHolder
) : Consumer<Unit> {
    override fun accept(it: Unit) {
        if (!isCanSelect) {
            return
        }
        if (fragment.isOrderCleared(model)) {
            ToastUtil.getInstance().showToast("已付款，无需收款")
        } else {
            val selectIv = holder.getView(R.id.select_iv) as ImageView
            val isSelected: Boolean //是否被选中
            // contains and remove use the item model's equals to decide membership.
            if (fragment.mSelectList.contains(model)) {//是否已包含
                fragment.mSelectList.remove(model)
                // Deselecting subtracts the same waitAmount that selecting added, e.g. a sum of 30
                // with a selected item of 10 drops to 20.
                val sum = NumberUtils.sub(fragment.mSelectPriceSb.toString(), model.waitAmount)
                fragment.mSelectPriceSb.clear()
                fragment.mSelectPriceSb.append(sum)
                isSelected = false
            } else {
                fragment.mSelectList.add(model)
                val sum = NumberUtils.add(fragment.mSelectPriceSb.toString(), model.waitAmount)
                fragment.mSelectPriceSb.clear()
                fragment.mSelectPriceSb.append(sum)
                isSelected = true
            }
            selectIv.isSelected = isSelected
            fragment.changSelectStatus(false)
        }
    }
}
