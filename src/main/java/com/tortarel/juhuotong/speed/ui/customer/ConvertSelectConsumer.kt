/*
 * Toggles one row in or out of the fragment's selection on each accepted event. It updates
 * mSelectList, keeps the running total in mSelectPriceSb as a decimal string, sets the row's check
 * icon to match, then asks the fragment to refresh its selection state. Rows built with
 * isCanSelect false, or that isOrderCleared reports as cleared, are left unchanged.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.widget.ImageView

import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListItemModel
import com.tortarel.juhuotong.speed.R

import io.reactivex.rxjava3.functions.Consumer

/**
 * 选择单据
 */
class ConvertSelectConsumer(
    isCanSelect: Boolean,
    fragment: CustomerClearAccountListFragment,
    item: CustomerClearAccountListItemModel,
    holder: BaseViewHolder
) : Consumer<Unit> {
    private val isCanSelect: Boolean
    private val fragment: CustomerClearAccountListFragment
    private val item: CustomerClearAccountListItemModel
    private val holder: BaseViewHolder
    override fun accept(unit: Unit) {
        if (!isCanSelect) {
            return
        }
        // A cleared order shows a toast and is never added to the selection.
        if (fragment.isOrderCleared(item)) {
            ToastUtil.getInstance().showToast("订单已付款，无需收款")
            return
        }
        val selectIv = holder.getView<ImageView>(R.id.select_iv)
        val isSelect: Boolean
        if (fragment.mSelectList.contains(item)) {
            //选中的包含，则删除
            fragment.mSelectList.remove(item)
            // The row's waitAmount is subtracted from the text total with NumberUtils string
            // arithmetic, so "150" minus "50" gives 100. The builder is cleared and refilled so
            // that the fragment's shared instance holds the new value.
            val temp: String = NumberUtils.sub(fragment.mSelectPriceSb.toString(), item.waitAmount)
            fragment.mSelectPriceSb.clear()
            fragment.mSelectPriceSb.append(temp)
            isSelect = false
        } else {
            fragment.mSelectList.add(item)
            val temp: String = NumberUtils.add(fragment.mSelectPriceSb.toString(), item.waitAmount)
            fragment.mSelectPriceSb.clear()
            fragment.mSelectPriceSb.append(temp)
            isSelect = true
        }
        selectIv.isSelected = isSelect
        // This runs after the list and total change, so the fragment reads the updated selection.
        fragment.changSelectStatus(false)
    }

    init {
        this.isCanSelect = isCanSelect
        this.fragment = fragment
        this.item = item
        this.holder = holder
    }
}
