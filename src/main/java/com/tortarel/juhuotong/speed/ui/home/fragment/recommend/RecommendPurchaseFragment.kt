/*
 * Shows purchase orders for one item id over a fixed date range in a pull-to-refresh list. The id
 * comes from the arguments set by newInstance, and the views are looked up in onViewCreated. The
 * first load fires from onLazyLoad after a 500 ms timer. Each later pull calls netList again,
 * which replaces the whole adapter list on success and stops the refresh spinner either way.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ProductPromotionApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.RecommendPurchaseCustomerAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.rxjava3.core.Observable

import java.util.concurrent.TimeUnit

class RecommendPurchaseFragment : BaseFragment() {
    /**
     * Falls back to an empty string when there are no arguments or they carry no id.
     */
    private val iId: String by lazy {
        arguments?.getString("iId", "")?:""
    }
    /**
     * Found in each view as it is made (onViewCreated), so these must not be touched before that;
     * a reply that comes once the view is gone still finds the last one.
     */
    private lateinit var mSrl: SmartRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Created with the fragment, so it outlives each view and is bound again to the new
     * RecyclerView in every onViewCreated.
     */
    private val mAdapter = RecommendPurchaseCustomerAdapter()
    /**
     * Both dates are computed once, at construction, from offsets -6 and 0, and nothing here
     * reassigns them, so every refresh reuses the same range.
     */
    private var beginDate = DateUtil.getNextDay(DateUtil.YMD, -6)
    private var endDate = DateUtil.getNextDay(DateUtil.YMD, 0)

    companion object {
        fun newInstance(iId: String): RecommendPurchaseFragment {
            val args = Bundle().apply {
                putString("iId", iId)
            }

            val fragment = RecommendPurchaseFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommend_purchase, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSrl = view.findViewById(R.id.srl)
        mRecyclerView = view.findViewById(R.id.rv)
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
        mSrl.setOnRefreshListener {
            netList(true)
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Load the list after a short delay
        Observable.timer(500, TimeUnit.MILLISECONDS).autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                // The timer is disposed with the view's lifecycle, and its error handler is empty,
                // so a cancelled timer just skips the load.
                netList(true)
            }, {})
    }

    fun netList(isRefresh: Boolean) {
        showProgress()
        // The request is bound to the fragment itself rather than to the view lifecycle, and the
        // whole range comes back in one call, with no paging.
        ProductPromotionApi.getPurchaseOrders(iId,beginDate, endDate).autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                mSrl.finishRefresh()
                mAdapter.setNewData(it)
            }, {
                mSrl.finishRefresh()
                dismissProgress()
                // The error's message is passed as is and may be null.
                JhtDialog.showError(activity, it.message)
            })
    }
}
