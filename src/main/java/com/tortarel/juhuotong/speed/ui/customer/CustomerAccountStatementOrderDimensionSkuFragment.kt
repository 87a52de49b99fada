/*
 * Shows one account statement's sale and return totals and its item list by pages, inside a
 * CustomerAccountStatementOrderDimensionActivity host. newInstance stores the customer and
 * statement ids, onAttach and onViewCreated take the host, and onViewCreated builds the adapter
 * and loads page one. getList fetches a page, sends the result to the host and the adapter, and
 * keeps mCurrentPage and mIsEnableLoaderMore up to date. Callbacks go through mActivity, which
 * onDestroyView clears, so replies that arrive after the view is gone change nothing.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementOrderDimensionModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.juhuotong.speed.R

/**
 * Tips：商品维度查询
 */
class CustomerAccountStatementOrderDimensionSkuFragment :
    BaseFragment() {
    private var mActivity: CustomerAccountStatementOrderDimensionActivity? = null
    /**
     * Read once on first use. A missing argument gives an empty string, which is still sent to the
     * request.
     */
    private val mCusId by lazy {
        arguments?.getString("cusId") ?: ""
    }
    private val mStatementId by lazy {
        arguments?.getString("statementId") ?: ""
    }
    /**
     * These getters call findViewById on each access, and requireView throws when there is no
     * view, so use them only while the view exists.
     */
    private val mAllNumberRl get() = requireView().findViewById<RelativeLayout>(R.id.all_number_rl)
    private val mSaleNumberTv get() = requireView().findViewById<TextView>(R.id.sale_number_tv)
    private val mReturnNumberTv get() = requireView().findViewById<TextView>(R.id.return_number_tv)
    private val mSkuRv get() = requireView().findViewById<RecyclerView>(R.id.sku_rv)
    private lateinit var mAdapter: CustomerAccountStatementOrderDimensionSkuAdapter
    private var mCurrentPage = 1
    private var mIsEnableLoaderMore = false

    fun getIsEnableLoaderMore(): Boolean {
        return mIsEnableLoaderMore
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mActivity = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAllNumberRl.setNewVisibility(View.VISIBLE)
        // mActivity is set again here, as onDestroyView cleared it, so the adapter receives the
        // host activity each time the view is made.
        mActivity = activity as? CustomerAccountStatementOrderDimensionActivity
        // mActivity may be null here if the host is another activity; getList then returns at
        // once.
        mAdapter = CustomerAccountStatementOrderDimensionSkuAdapter(mActivity, mSkuRv, mCusId, mStatementId)
        mSkuRv.adapter = mAdapter
        getList(true)
    }

    fun getList(isRefresh: Boolean) {
        // Without a host it returns before touching the page counter, so the count stays as it
        // was.
        val activity = mActivity ?: return

        // The page is moved before the request. For example, from page 3 a load-more asks for page
        // 4, while a refresh asks for page 1.
        if (isRefresh) {
            mCurrentPage = 1
        } else {
            mCurrentPage++
        }

        activity.showProgress()
        // The fixed "IId" argument goes with the paging and id values on every call.
        SettlementApi.getSettleBillDetails(mCurrentPage, mCusId, mStatementId, "IId", object :
            OkHttpCallback<ResponseModel<CustomerAccountStatementOrderDimensionModel>>() {
            override fun onResponse(
                code: Int,
                response: ResponseModel<CustomerAccountStatementOrderDimensionModel>,
                id: Int
            ) {
                // This guard stops the code below from using requireView after onDestroyView,
                // which would throw.
                if (mActivity == null) return

                mActivity?.dismissProgress()

                val model = response.data!!

                mActivity?.updateShowInfo(model)
                mActivity?.closeHeaderOrFooter()
                // This is set before setEnableLoadMore, so getIsEnableLoaderMore gives the new
                // value during that call. With no page info it is false.
                mIsEnableLoaderMore = response.page?.hasNextPages(mCurrentPage) ?: false
                mActivity?.setEnableLoadMore()

                // If iIdData is null, the totals and the list stay unchanged.
                model.iIdData?.let {
                    mSaleNumberTv.text = it.saleQty.formatNumber()
                    mReturnNumberTv.text = it.returnQty.formatNumber()
                    // isRefresh is passed on with the items, so the adapter can tell a first page
                    // from a later one.
                    mAdapter.addData(isRefresh, it.itemList)
                }

            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)

                if (mActivity == null) return

                mActivity?.dismissProgress()
                mActivity?.closeHeaderOrFooter()

                // This undoes the early increment. A failed load of page 4 sets the count back to
                // 3, so the next load-more asks for page 4 again.
                if (!isRefresh) {
                    mCurrentPage -= 1
                }

                ToastUtil.getInstance().showToast(errorMessage)
            }
        })
    }

    companion object {
        /**
         * The keys must match the ones read by mCusId and mStatementId.
         */
        fun newInstance(cusId: String, statementId: String): CustomerAccountStatementOrderDimensionSkuFragment {
            val args = Bundle().apply {
                putString("cusId", cusId)
                putString("statementId", statementId)
            }
            return CustomerAccountStatementOrderDimensionSkuFragment().apply {
                arguments = args
            }
        }
    }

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

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is set from attach on, so it is there before the first load. If the activity is
        // of another type, it is null.
        mActivity = activity as? CustomerAccountStatementOrderDimensionActivity
    }
}
