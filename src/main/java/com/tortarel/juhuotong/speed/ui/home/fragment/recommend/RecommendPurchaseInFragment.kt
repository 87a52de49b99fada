/*
 * Lists the records from getPurchaseInoutSkus for one item id. It reuses the refresh layout, list
 * view, id and date range held by RecommendBaseFragment, and supplies only its own layout, adapter
 * and netList request.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ProductPromotionApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.RecommendPurchaseInAdapter

class RecommendPurchaseInFragment : RecommendBaseFragment() {
    private val mAdapter = RecommendPurchaseInAdapter()

    companion object {
        fun newInstance(iId: String): RecommendPurchaseInFragment {
            val args = Bundle().apply {
                putString("iId", iId)
            }

            val fragment = RecommendPurchaseInFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommend_purchase_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding follows super.onViewCreated, so it uses the mRecyclerView the base fragment
        // holds at that point; the adapter outlives each view and is rebound each time.
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
    }

    override fun netList() {
        showProgress()
        // One request covers the whole date range. On success it replaces the adapter list, and
        // both outcomes stop the refresh spinner and hide the progress.
        ProductPromotionApi.getPurchaseInoutSkus(iId, beginDate, endDate).autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                mSrl.finishRefresh()
                mAdapter.setNewData(it)
            }, {
                mSrl.finishRefresh()
                dismissProgress()
                JhtDialog.showError(activity, it.message)
            })
    }

}
