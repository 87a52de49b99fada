/*
 * Shows an item's detail report rows, fetched by ReportApi.getItemDetailReport for the base's iId
 * and date range. onViewCreated sets the item, page size and flags on one request model and binds
 * the adapter. Each netList copies the current dates into that model and sends it. The reply hides
 * progress, replaces or appends rows based on the request model's pageIndex, sets the adapter's
 * load-more state and ends the pull refresh.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportResultModel
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.RecommendItemDetailSpecAdapter

class RecommendItemDetailSpecFragment : RecommendBaseFragment() {

    companion object {
        /**
         * Stores iId in the arguments, where the base's lazy iId reads it.
         */
        fun newInstance(iId: String): RecommendItemDetailSpecFragment {
            val bundle = Bundle()
            bundle.putString("iId", iId)
            val fragment = RecommendItemDetailSpecFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private val mAdapter = RecommendItemDetailSpecAdapter()
    /**
     * One request model is reused for every fetch; after setup only its dates change between
     * calls.
     */
    private var mRequestModel = ReportRequestModel()

    var onNetBackListener: OnCommitListener? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_recommend_detail_spec, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRequestModel.allSkus = false
        mRequestModel.iId = iId
        // This size is also the count the reply is compared with to decide load-more.
        mRequestModel.pageSize = 10000
        mRequestModel.showColorSubtotal = false
        // Binding happens after super.onViewCreated, because the base assigns mRecyclerView there.
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
    }

    override fun netList() {
        showProgress()
        mRequestModel.beginDate = beginDate
        mRequestModel.endDate = endDate
        ReportApi.getItemDetailReport(
            mRequestModel,
            object : OkHttpCallback<ReportResultModel>() {
                override fun onResponse(
                    code: Int,
                    reportResultModel: ReportResultModel?,
                    id: Int
                ) {
                    dismissProgress()
                    // A null body or a null item list leaves the current rows unchanged.
                    if (reportResultModel != null && reportResultModel.items != null) {
                        // The request model's pageIndex chooses between replacing and appending,
                        // not the base's pageIndex.
                        if (mRequestModel.pageIndex == 1) {
                            mAdapter.setNewData(reportResultModel.items)
                        } else {
                            mAdapter.addData((reportResultModel.items))
                        }
                    }
                    // A full page keeps load-more open; any shorter page ends it. A missing
                    // body or item list counts as a shorter page.
                    if (reportResultModel?.items?.size == mRequestModel.pageSize) {
                        // For example, 10000 rows returned calls loadMoreComplete, and 37 rows
                        // calls loadMoreEnd.
                        mAdapter.loadMoreComplete()
                    } else {
                        mAdapter.loadMoreEnd()
                    }
                    // Ends the pull animation on every reply that arrives, whatever the page.
                    mSrl.finishRefresh(true)
                }

                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    super.onError(
                        code,
                        errorMessage,
                        id,
                        okHttpRequest
                    )
                    dismissProgress()
                    // Shows the server's message in a dialog before the paging state is settled.
                    JhtDialog.showError(activity, errorMessage)
                    // On page one only the pull refresh ends. On later pages the adapter shows a
                    // load-more failure and keeps the rows it already has.
                    if (mRequestModel.pageIndex == 1) {
                        mSrl.finishRefresh(true)
                    } else {
                        mAdapter.loadMoreFail()
                    }
                }
            })
    }

}
