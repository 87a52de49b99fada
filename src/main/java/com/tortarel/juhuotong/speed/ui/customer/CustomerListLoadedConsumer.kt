/*
 * Applies a loaded page of customers to CustomerManagerListActivity. It can close the progress and
 * refresh UI, then updates the three summary counters and toggles the letter index. Finally it
 * replaces or appends to the activity's list and notifies the adapter.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.view.View

import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerSortEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

class CustomerListLoadedConsumer(
    private var isDismissProgress: Boolean,
    private val activity: CustomerManagerListActivity,
    private var isRefresh: Boolean
) : Consumer<ArrayList<DistributorModel>> {
    override fun accept(it: ArrayList<DistributorModel>) {
        Timber.tag("123===").d("客户管理界面---一共数据"+it.size)
        if (isDismissProgress) {
            activity.dismissProgress()
            activity.mSrl.closeHeaderOrFooter()
        }
        // Without sum-data permission, all three summaries show "***" instead of the activity's
        // totals.
        activity.mTvArrearsCustomerCount.text = if (activity.getSumDataPermission()) activity.mAllOpenCustomers.toString() else "***"
        activity.mTvTotalCustomerCount.text = if (activity.getSumDataPermission()) activity.mTotalCustomers.toString() else "***"
        activity.mTvTotalUncollectedAmount.text = if (activity.getSumDataPermission()) activity.mAllPrice.formatNumberPrice() else "***"

        // The letter index is shown only for the default sort when mIsDb is false.
        if (activity.mSortEnum == CustomerSortEnum.DEFAULT && !activity.mIsDb) {
            activity.mLetterV.setNewVisibility( View.VISIBLE)
        } else {
            activity.mLetterV.setNewVisibility( View.GONE)
        }

        // A refresh replaces mList and scrolls to the top. Otherwise the page is appended from the
        // old size, e.g. 20 existing rows plus 10 new ones are inserted at positions 20 to 29.
        if (isRefresh) {
            activity.mList.clear()
            activity.mList.addAll(it)
            activity.mRv.adapter?.notifyDataSetChanged()
            activity.scrollToPosition(0)
        } else {
            val originSize = activity.mList.size
            activity.mList.addAll(it)
            activity.mRv.adapter?.notifyItemRangeInserted(originSize, it.size)
            activity.mRv.adapter?.notifyItemRangeChanged(0, it.size)
        }

    }
}
