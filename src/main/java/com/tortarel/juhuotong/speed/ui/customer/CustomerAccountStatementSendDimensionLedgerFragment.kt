/*
 * Shows a paged list of bill entries for one customer statement, fetched from SettlementApi and
 * rendered in a RecyclerView along with summary totals. The hosting activity drives refresh and
 * load-more by calling getList. It reads getIsEnableLoaderMore to decide whether paging stays
 * enabled, and receives each response model through updateShowInfo. The fragment owns mList, which
 * the adapter renders by reference, and mCurrentPage, which getList advances and the error
 * callback rolls back. The activity reference is set on attach and on view creation and cleared
 * when the view is destroyed, so later callbacks do nothing.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementSendDimensionModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementSendDimensionStatementItemModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.juhuotong.speed.R

/**
 * 单据流水
 */
class CustomerAccountStatementSendDimensionLedgerFragment : BaseFragment() {
    companion object {
        /**
         * Both ids travel in the arguments bundle and are read lazily by mCusId and mStatementId,
         * which fall back to an empty string when a key is missing.
         */
        fun newInstance(cusId: String, statementId: String): CustomerAccountStatementSendDimensionLedgerFragment {
            return CustomerAccountStatementSendDimensionLedgerFragment().apply {
                arguments = Bundle().also {
                    it.putString("cusId", cusId)
                    it.putString("statementId", statementId)
                }
            }
        }
    }

    /**
     * Null when the host is not this activity type or after onDestroyView; getList and both
     * callbacks check it before touching the activity or the view.
     */
    private var mActivity: CustomerAccountStatementSendDimensionActivity? = null
    private val mCusId by lazy { arguments?.getString("cusId").orEmpty() }
    private val mStatementId by lazy { arguments?.getString("statementId").orEmpty() }

    /**
     * Each getter looks the view up again through requireView, so it throws if read while the
     * fragment has no view.
     */
    private val mAllNumberTv get() = requireView().findViewById<TextView>(R.id.all_number_tv)
    private val mAllDateArStrTv get() = requireView().findViewById<TextView>(R.id.all_date_ar_str_tv)
    private val mAllDateArTv get() = requireView().findViewById<TextView>(R.id.all_date_ar_tv)
    private val mStatementRv get() = requireView().findViewById<RecyclerView>(R.id.statement_rv)
    /**
     * Holds the last response's answer to whether more pages exist; the activity reads it through
     * getIsEnableLoaderMore after setEnableLoadMore is called.
     */
    private var mIsEnableLoaderMore = false
    /**
     * 当前页码
     */
    private var mCurrentPage = 1
    /**
     * Passed to the adapter by reference, so every change here must be followed by a notify call
     * on the adapter.
     */
    private val mList = ArrayList<CustomerAccountStatementSendDimensionStatementItemModel>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves the reference null when the host is some other activity.
        mActivity = activity as? CustomerAccountStatementSendDimensionActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mActivity = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set again here because onDestroyView clears it while the fragment can stay attached and
        // later get a new view.
        mActivity = activity as? CustomerAccountStatementSendDimensionActivity
        mStatementRv.adapter =
            object : BaseRecyclerViewAdapter<CustomerAccountStatementSendDimensionStatementItemModel>(
                R.layout.appm_item_customer_account_statement_send_dimension_statement,
                mList
            ) {
                override fun convert(
                    holder: BaseViewHolder,
                    t: CustomerAccountStatementSendDimensionStatementItemModel,
                    position: Int
                ) {
                    holder.getView<TextView>(R.id.state_tv).text = t.type
                    holder.getView<TextView>(R.id.date_tv).text = t.billDate
                    holder.getView<TextView>(R.id.order_number_tv).text = t.billId
                    holder.getView<TextView>(R.id.price_tv).text =
                        t.adjustAmount.formatNumberPrice()
                    holder.getView<TextView>(R.id.ar_price_tv).text =
                        "累计应收：${t.aCCAr.formatNumberPrice()}"
                }
            }
        // The first page is requested as soon as the adapter exists.
        getList(true)
    }

    fun getIsEnableLoaderMore(): Boolean {
        return mIsEnableLoaderMore
    }

    /**
     * The page number changes before the request, so load-more asks for the next page; if it
     * fails, onError steps back, e.g. on page 3 a load-more requests 4 and returns to 3 on error.
     */
    fun getList(isRefresh: Boolean) {
        // Without the activity no request is made and the page number stays unchanged.
        val activity = mActivity ?: return
        if (isRefresh) {
            mCurrentPage = 1
        } else {
            mCurrentPage += 1
        }
        activity.showProgress()
        SettlementApi.getInOutCheck(mCurrentPage, mCusId, mStatementId, object :
            OkHttpCallback<ResponseModel<CustomerAccountStatementSendDimensionModel>>() {
            override fun onResponse(
                code: Int,
                response: ResponseModel<CustomerAccountStatementSendDimensionModel>,
                id: Int
            ) {
                // The view may have been destroyed while the request was running.
                if (mActivity == null) {
                    return
                }
                val model = response.data!!
                mActivity?.dismissProgress()
                mActivity?.updateShowInfo(model)
                mActivity?.closeHeaderOrFooter()
                // False when the response carries no page info.
                this@CustomerAccountStatementSendDimensionLedgerFragment.mIsEnableLoaderMore = response.page?.hasNextPages(mCurrentPage) ?:false
                mActivity?.setEnableLoadMore()
                val list = model.items
                if (isRefresh) {
                    mList.clear()
                    if (!list.isNullOrEmpty()) {
                        mList.addAll(list)
                    }
                    mStatementRv.adapter?.notifyDataSetChanged()
                } else {
                    // Example: with 20 rows and a page of 10, rows 20 to 29 are inserted; an empty
                    // page notifies a range of 0.
                    val startPosition = mList.size
                    if (!list.isNullOrEmpty()) {
                        mList.addAll(list)
                    }
                    mStatementRv.adapter?.notifyItemRangeInserted(startPosition, mList.size - startPosition)
                    mStatementRv.adapter?.notifyItemRangeChanged(startPosition, mList.size - startPosition)
                }
                mAllNumberTv.text = model.totolQty.formatNumber()
                // Takes the characters at indexes 5 through 9 of beginDate, so a non-null value
                // needs at least 10 characters; null leaves the prefix empty.
                mAllDateArStrTv.text = "${model.beginDate?.subSequence(5, 10) ?: ""} 前累计应收："
                mAllDateArTv.text = model.beginAr.formatNumberPrice()
            }
            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                val activity = mActivity ?: return
                activity.dismissProgress()
                activity.closeHeaderOrFooter()
                if (!isRefresh) {
                    // Undoing the increment makes the next load-more retry the same page.
                    mCurrentPage -= 1
                }
                ToastUtil.getInstance().showToast(errorMessage)
            }
        })
    }
    /**
     * Inflated without attaching to the container; the view lookups above rely on the ids in this
     * layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.appm_f_customer_account_statement_send_dimension_ledger,
            container,
            false
        )
    }
}
