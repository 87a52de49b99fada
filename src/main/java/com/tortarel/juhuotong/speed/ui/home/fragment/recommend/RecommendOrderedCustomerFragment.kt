/*
 * Lists the customers who ordered an item in the base's date range, fetched by
 * ProductPromotionApi.getItemCustomers. Unlike its siblings, it fetches as soon as its view is
 * made. Each reply replaces the list and is also passed whole to onNetBackListener. bindData lets
 * a caller set the rows directly without a request.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendCustomerModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ProductPromotionApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.RecommendOrderedCustomerAdapter

class RecommendOrderedCustomerFragment : RecommendBaseFragment() {

    companion object {

        fun newInstance(iId: String): RecommendOrderedCustomerFragment {
            val bundle = Bundle()
            bundle.putString("iId", iId)
            val fragment = RecommendOrderedCustomerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private val mAdapter = RecommendOrderedCustomerAdapter()

    /**
     * Called after each successful fetch; failures are not passed to it.
     */
    var onNetBackListener: OnCommitListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_recommend_detail_customer, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
        // Calling onRefresh here sets hasNet, so the base's delayed lazy load finds it set and
        // does not fetch a second time.
        onRefresh()
    }

    /**
     * 绑定数据
     */
    fun bindData(customers: ArrayList<RecommendCustomerModel.RecommendCustomerItemModel>? = null) {
        // Replaces every row with the given list; the next netList reply overwrites it.
        mAdapter.setNewData(customers)
    }

    override fun netList() {
        showProgress()
        ProductPromotionApi.getItemCustomers(iId, beginDate, endDate).autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                mSrl.finishRefresh()
                // Only the customers list goes to the adapter; the listener receives the whole
                // model.
                mAdapter.setNewData(it.customers)
                onNetBackListener?.onCommit(
                    it,
                    ""
                )
            }, {
                // On failure the earlier rows stay, and the listener is not called.
                mSrl.finishRefresh()
                dismissProgress()
                JhtDialog.showError(activity, it.message)
            })
    }

}
