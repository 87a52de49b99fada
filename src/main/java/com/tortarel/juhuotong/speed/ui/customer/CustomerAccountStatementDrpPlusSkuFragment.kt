/*
 * Shows a customer statement's per-SKU sales list in a RecyclerView, loaded page by page from
 * SettlementApi. Nothing loads until the fragment is first shown. getList needs a parent fragment
 * of type CustomerAccountStatementDrpPlusOrderPFragment; without one it returns before any
 * request. Each response makes that parent update its info, close its header or footer, refresh
 * its load-more state and show the total quantity. getIsEnableLoaderMore exposes whether another
 * page exists.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementOrderDimensionIIdDataModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.juhuotong.speed.R

class CustomerAccountStatementDrpPlusSkuFragment : BaseFragment() {
    private lateinit var mAdapter: CustomerAccountStatementDrpPlusOrderSkuAdapter

    /**
     * A missing argument falls back to an empty string. newInstance writes both "cusId" and
     * "statementId".
     */
    private val mCusId: String by lazy {
        arguments?.getString("cusId") ?: ""
    }

    private val mStatementId: String by lazy {
        arguments?.getString("statementId") ?: ""
    }

    /**
     * Looked up again on every access through requireView, so it can only be used while the view
     * exists.
     */
    private val mHeaderReturnStrTv: TextView get() = requireView().findViewById(R.id.header_return_str_tv)

    private val mSkuRv: RecyclerView get() = requireView().findViewById(R.id.sku_rv)

    private var mIsEnableLoaderMore = false

    private var mCurrentPage = 1

    /**
     * Lets the first visible show trigger the initial load exactly once.
     */
    private var isFirstLoad = true
    /**
     * Hiding, and any show after the first, leaves the list as it is.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            return
        }
        if (!isFirstLoad) {
            return
        }
        isFirstLoad = false
        getList(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appm_f_customer_account_statement_detail_sku,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mHeaderReturnStrTv.setNewVisibility(View.GONE)

        // The activity cast gives null when the host is a different activity type.
        mAdapter = CustomerAccountStatementDrpPlusOrderSkuAdapter(
            activity as? CustomerAccountStatementSendDimensionSendActivity,
            mSkuRv,
            mCusId,
            mStatementId
        )
        mSkuRv.adapter = mAdapter
    }

    fun getIsEnableLoaderMore(): Boolean {
        return mIsEnableLoaderMore
    }

    fun getPFragment() : CustomerAccountStatementDrpPlusOrderPFragment? {
        return parentFragment as? CustomerAccountStatementDrpPlusOrderPFragment
    }

    /**
     * A refresh resets to page 1, and a load-more advances the page before the request. On failure
     * a load-more rolls the page back: a failed request for page 3 leaves page 2, so a retry asks
     * for page 3 again.
     */
    fun getList(isRefresh: Boolean) {
        getPFragment() ?: return
        if (isRefresh) {
            mCurrentPage = 1
        } else {
            mCurrentPage += 1
        }
        showProgress()
        SettlementApi.getInoutCheckDrpPlusIidGroup(mCurrentPage, mCusId, mStatementId)
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                // The response is dropped once the fragment no longer has the expected parent.
                getPFragment() ?: return@subscribe
                dismissProgress()
                val model: CustomerAccountStatementOrderDimensionIIdDataModel? = it.data
                getPFragment()?.let { fragment ->
                    fragment.updateShowInfo(null)
                    fragment.closeHeaderOrFooter()
                    // Missing page info turns load-more off.
                    mIsEnableLoaderMore = it.page?.hasNextPages(mCurrentPage) ?: false
                    fragment.setEnableLoadMore()
                }
                // Set before the null check, so a response without data still shows a zero total.
                getPFragment()?.updateNumber("合计：销售0件")
                model ?: return@subscribe
                getPFragment()?.updateNumber("合计：销售${model.saleQty.formatNumber()}件")
                // Passes isRefresh along with the items so the adapter can tell a first page from
                // a later one.
                mAdapter.addData(isRefresh, model.itemList)
            }, {
                getPFragment() ?: return@subscribe
                dismissProgress()
                getPFragment()?.closeHeaderOrFooter()
                if (!isRefresh) {
                    --mCurrentPage
                }
                ToastUtil.getInstance().showToast(it.message)
            })
    }



    companion object {
        /**
         * Builds the fragment with its two ids stored as arguments, which the lazy fields read.
         */
        fun newInstance(cusId: String, statementId: String): CustomerAccountStatementDrpPlusSkuFragment {
            val args = Bundle().apply {
                putString("cusId", cusId)
                putString("statementId", statementId)
            }

            return CustomerAccountStatementDrpPlusSkuFragment().apply {
                arguments = args
            }
        }
    }
}
