/*
 * Last step of the supplier list load: takes the item list and response built by GetListMapper,
 * closes the progress and refresh indicators, and writes the results into the fragment's shared
 * fields and views. A refresh replaces the list and updates the totals, count and date labels. A
 * load-more appends the page and notifies only the new range. Both paths end with
 * changSelectStatus(false), so the selection UI matches the state the mapper left.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SupplierSettleListItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SupplierSettleListModel

import io.reactivex.rxjava3.functions.Consumer

class GetListConsumer(private val activity: BaseActivity, private val fragment: SupplierClearAccountListFragment, private val isRefresh: Boolean) : Consumer<Pair<java.util.ArrayList<SupplierSettleListItemModel>, ResponseModel<SupplierSettleListModel>>> {
    override fun accept(it: Pair<java.util.ArrayList<SupplierSettleListItemModel>, ResponseModel<SupplierSettleListModel>>) {
        activity.dismissProgress()
        fragment.mSrl.closeHeaderOrFooter()
        val list = it.first
        val page = it.second.page
        // data is asserted non-null, so a response without data throws here, after the progress
        // and refresh indicators are already closed.
        val model = it.second.data!!
        fragment.mModel = model
        // Load-more stays on only while the page reports more pages for the fragment's current
        // request index; a missing page turns it off.
        fragment.mSrl.setEnableLoadMore(page?.hasNextPages(fragment.mRequestCurrent) ?: false)
        if (isRefresh) {
            fragment.mAllCount = page?.count ?: 0
            // The unselected-count label is written only when mFrom is 2; for other or null values
            // it keeps its old text.
            fragment.mFrom?.let {
                if (it == 2) {
                    fragment.mNoselectNumberTv.text = fragment.mAllCount.toString().formatNumber()
                }
            }
            fragment.mAllUncollectedPriceTv.text = model.totalWaitAmount.formatNumberPrice()
            fragment.mAllArTv.text = model.ap.formatNumberPrice()
            fragment.mAccountBalanceTv.text = model.amount.formatNumberPrice()
            fragment.updateDateUi()
            fragment.mList.clear()
            fragment.mList.addAll(list)
            fragment.mRv.adapter?.notifyDataSetChanged()
            fragment.changSelectStatus(false)
        } else {
            // The size is taken before appending so the notify calls cover only the new rows, e.g.
            // 20 existing rows plus 10 loaded notify positions 20 to 29.
            val startPositionIndex = fragment.mList.size
            fragment.mList.addAll(list)
            fragment.mRv.adapter?.notifyItemRangeInserted(startPositionIndex, fragment.mList.size - startPositionIndex)
            fragment.mRv.adapter?.notifyItemRangeChanged(startPositionIndex, fragment.mList.size - startPositionIndex)
            fragment.changSelectStatus(false)
        }
    }
}
