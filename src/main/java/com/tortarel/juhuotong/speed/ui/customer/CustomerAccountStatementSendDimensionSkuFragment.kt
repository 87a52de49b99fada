/*
 * Shows a paged list of SKU rows for one customer statement inside a parent send-dimension
 * fragment, which owns the progress, header/footer, totals text and load-more switch. The first
 * page loads only the first time the fragment becomes visible; later pages come when the parent
 * calls getList(false). Each response resets the parent's summary, sets whether more pages remain,
 * writes sale and return totals and passes the rows to the adapter. A failed load-more rolls the
 * page counter back so the same page is requested again.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementOrderDimensionIIdDataModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.juhuotong.speed.R

class CustomerAccountStatementSendDimensionSkuFragment : BaseFragment() {

    companion object {
        /**
         * Stores both ids in the arguments Bundle so they survive fragment re-creation; the lazy
         * fields below read them back by the same keys.
         */
        fun newInstance(
            cusId: String,
            statementId: String
        ): CustomerAccountStatementSendDimensionSkuFragment {
            val bundle = Bundle()
            bundle.putString("cusId", cusId)
            bundle.putString("statementId", statementId)
            val fragment = CustomerAccountStatementSendDimensionSkuFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private val mCusId: String by lazy {
        // A missing argument becomes an empty string, so later requests still run with a blank id
        // rather than failing on null.
        arguments?.getString("cusId") ?: ""
    }
    private val mStatementId: String by lazy {
        arguments?.getString("statementId") ?: ""
    }
    /**
     * Looked up on each access through requireView(), so it throws if read before onCreateView or
     * after the view is destroyed.
     */
    private val mSkuRv: RecyclerView get() = requireView().findViewById(R.id.sku_rv) as RecyclerView
    /**
     * Assigned in onViewCreated, so getList must not run before the view exists or addData will
     * fail on an uninitialized property.
     */
    private lateinit var mAdapter: CustomerAccountStatementOrderDimensionSkuAdapter
    private var mCurrentPage = 1
    /**
     * Set from each successful response and read by the parent through getIsEnableLoaderMore()
     * when it updates its load-more state.
     */
    private var mIsEnableLoaderMore = false
    private var isFirstLoad = true

    fun getIsEnableLoaderMore() = mIsEnableLoaderMore
    fun getPFragment() = parentFragment as? CustomerAccountStatementSendDimensionSendPFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.appm_f_customer_account_statement_detail_sku,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter = CustomerAccountStatementOrderDimensionSkuAdapter(
            activity as? CustomerAccountStatementSendDimensionSendActivity,
            mSkuRv,
            mCusId,
            mStatementId
        )
        mSkuRv.adapter = mAdapter
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Loading waits for the fragment to be shown, and isFirstLoad keeps later show/hide
        // toggles from reloading; further pages come only through explicit getList calls.
        if (hidden) {
            return
        }
        if (!isFirstLoad) {
            return
        }
        isFirstLoad = false
        getList(true)
    }

    fun getList(isRefresh: Boolean) {
        // Without the parent there is nowhere to show progress or totals, so nothing is requested.
        if (getPFragment() == null) {
            return
        }
        if (isRefresh) {
            mCurrentPage = 1
        } else {
            // The page is advanced before the request; if it fails, the error handler below
            // decrements it, e.g. 2 becomes 3 and then returns to 2.
            mCurrentPage++
        }
        showProgress()
        SettlementApi.getInoutCheckIidGroup(mCurrentPage, mCusId, mStatementId)
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({ response ->
                if (getPFragment() == null) {
                    return@subscribe
                }
                dismissProgress()
                val model = response.data
                getPFragment()?.apply {
                    updateShowInfo(null)
                    closeHeaderOrFooter()
                    this@CustomerAccountStatementSendDimensionSkuFragment.mIsEnableLoaderMore =
                        response.page?.hasNextPages(this@CustomerAccountStatementSendDimensionSkuFragment.mCurrentPage) ?: false
                    setEnableLoadMore()
                }
                // The zero totals are written first so a response without data still clears any
                // earlier figures; when data is present they are overwritten just below.
                getPFragment()?.updateNumber("合计：销售0件 退货0件")
                model?.let {
                    getPFragment()?.updateNumber(
                        "合计：销售${model.saleQty.formatNumber()}件 退货${
                            model.returnQty.formatNumber()
                        }件"
                    )
                    mAdapter.addData(isRefresh, it.itemList)
                }
            }, {
                if (getPFragment() == null) {
                    return@subscribe
                }
                dismissProgress()
                getPFragment()?.apply {
                    closeHeaderOrFooter()
                }
                // Only a load-more advanced the counter; a refresh already reset it to 1, so it is
                // left alone.
                if (!isRefresh) {
                    mCurrentPage--
                }
                ToastUtil.getInstance().showToast(it.message)
            })
    }

}
