/*
 * Applies one page of list results to CustomerClearAccountListFragment. Its input pair, rows plus
 * raw response, is exactly what GetListMapper returns. A refresh replaces the rows, rewrites the
 * totals, count and dates in the header views, and can start automatic payment. A load-more
 * appends rows and notifies only the inserted range. Both paths end by updating load-more
 * availability and the selection state.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListModel

import io.reactivex.rxjava3.functions.Consumer

import kotlin.Pair

//请求完成时
class GetListConsumer(activity: BaseActivity, fragment: CustomerClearAccountListFragment, isRefresh: Boolean, isAutoClear: Boolean) : Consumer<Pair<ArrayList<CustomerClearAccountListItemModel>, ResponseModel<CustomerClearAccountListModel>>> {
    private val activity: BaseActivity
    private val fragment: CustomerClearAccountListFragment
    private val isRefresh: Boolean
    private val isAutoClear: Boolean
    override fun accept(result: Pair<ArrayList<CustomerClearAccountListItemModel>, ResponseModel<CustomerClearAccountListModel>>) {
        activity.dismissProgress()
        fragment.mSrl.closeHeaderOrFooter()
        val list = result.first
        val page = result.second.page
        // data is asserted non-null, so a response without data throws at this point.
        val model = result.second.data!!
        fragment.mModel = model
        if (isRefresh) {
            // A missing page object counts as zero records.
            fragment.mAllCount = if (page != null) page.count else 0
            if ((2 == fragment.mFrom)) {
                fragment.mNoselectNumberTv.setText(fragment.mAllCount.toString().formatNumber())
            }

            fragment.mAllUncollectedPriceTv.setText(model.unSettleAr.formatNumberPrice())
            fragment.mAllArHintPriceTv.setText(fragment.getAllArHintPriceStr(model)?.formatNumberPrice())
            fragment.mAllArTv.setText(model.ar.formatNumberPrice())
            fragment.mAccountBalanceTv.setText(model.amount.formatNumberPrice())
            fragment.updateDateUi()
            fragment.mList.clear()
            fragment.mList.addAll(list)
            fragment.mShowList.clear()
            // When only-selected mode is checked, the visible list is rebuilt from mSelectList
            // instead of all rows. GetListMapper has already rebuilt mSelectList for this refresh.
            if (fragment.mOnlyShowSelectSc.isChecked()) {
                fragment.mShowList.addAll(fragment.mSelectList)
            } else {
                fragment.mShowList.addAll(fragment.mList)
            }
            fragment.mRv.adapter?.notifyDataSetChanged()
            fragment.setEnableLoadMore()
            fragment.changSelectStatus(false)

            // Auto-clear sets mIsUserYe and simulates a tap on the pay view. It runs only after
            // the new rows and totals are in place. HandlePayDissCallback.dismissCallback sets the
            // same flag back to false.
            if (isAutoClear) {
                fragment.mIsUserYe = true
                fragment.mPayTv.performClick()
            }
        } else {
            // Example: with 20 rows loaded and 10 new ones, beginSize is 20, so both notifications
            // cover positions 20 to 29.
            val beginSize = fragment.mList.size
            fragment.mList.addAll(list)
            fragment.mShowList.addAll(list)
            fragment.mRv.adapter?.notifyItemRangeInserted(beginSize, fragment.mList.size - beginSize)
            fragment.mRv.adapter?.notifyItemRangeChanged(beginSize, fragment.mList.size - beginSize)
            fragment.setEnableLoadMore()
            fragment.changSelectStatus(false)
        }
    }

    init {
        this.activity = activity
        this.fragment = fragment
        this.isRefresh = isRefresh
        this.isAutoClear = isAutoClear
    }
}
