/*
 * Lists an item's short-delivery records for the base's date range, fetched in one call through
 * ProductPromotionApi.getShortDelivery. The stream is tied to this fragment by autoDispose2MainE.
 * Each reply replaces the whole list, with no paging.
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
import com.tortarel.juhuotong.speed.ui.home.adapter.RecommendLessGoodsAdapter

class RecommendLessGoodsFragment : RecommendBaseFragment() {

    companion object {
        fun newInstance(iId: String): RecommendLessGoodsFragment {
            val bundle = Bundle()
            bundle.putString("iId", iId)
            val fragment = RecommendLessGoodsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created with the fragment and bound again to each new view in onViewCreated.
     */
    private val mAdapter = RecommendLessGoodsAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_recommend_lessgoods, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
    }

    override fun netList() {
        showProgress()
        // Uses the base's current dates, so a notifyDate followed by a refresh queries the new
        // range.
        ProductPromotionApi.getShortDelivery(iId, beginDate, endDate).autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                mSrl.finishRefresh()
                // Replaces every row; an empty result shows the no-data layout set in
                // onViewCreated.
                mAdapter.setNewData(it)
            }, {
                // On failure the earlier rows stay and the error text appears in a dialog.
                mSrl.finishRefresh()
                dismissProgress()
                JhtDialog.showError(activity, it.message)
            })
    }

}
