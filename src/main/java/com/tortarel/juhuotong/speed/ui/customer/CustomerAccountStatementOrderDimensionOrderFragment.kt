/*
 * Shows one customer statement's orders page by page, fetched through SettlementApi with the
 * "Order" dimension, and shows the total order count. The host
 * CustomerAccountStatementOrderDimensionActivity owns the progress indicator, the refresh header
 * and load-more footer, and the summary info, and each reply updates them before the list.
 * onViewCreated binds an adapter to mList and starts the first refresh, and later getList calls
 * either reload page 1 or append the next page. mList, mCurrentPage and mIsEnableLoaderMore are
 * shared by the adapter and the request callbacks, and the load-more flag is exposed through
 * getIsEnableLoaderMore.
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
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementOrderDimensionModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementOrderDimensionOrderItemModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity

/**
 * 客户对账单-订单维度数据-订单 fragment
 */
class CustomerAccountStatementOrderDimensionOrderFragment : BaseFragment() {

    companion object {
        fun newInstance(
            cusId: String,
            statementId: String
        ): CustomerAccountStatementOrderDimensionOrderFragment {
            // The ids travel in the arguments bundle, so they are still there when the system
            // recreates the fragment and restores its arguments.
            return CustomerAccountStatementOrderDimensionOrderFragment().apply {
                val bundle = Bundle().apply {
                    putString("cusId", cusId)
                    putString("statementId", statementId)
                }
                arguments = bundle
            }
        }
    }


    private var mActivity: CustomerAccountStatementOrderDimensionActivity? = null

    /**
     * Read once, on first use; a missing argument becomes an empty string, which is still sent in
     * the request.
     */
    private val mCusId: String by lazy {
        arguments?.getString("cusId") ?: ""
    }
    private val mStatementId: String by lazy {
        arguments?.getString("statementId") ?: ""
    }

    /**
     * Stays false until the first successful reply, then follows the page info of the latest
     * reply; it is set just before setEnableLoadMore is called on the activity.
     */
    private var mIsEnableLoaderMore: Boolean = false
    fun getIsEnableLoaderMore(): Boolean {
        return mIsEnableLoaderMore
    }


    /**
     * These getters run findViewById on every access and go through requireView, so they throw
     * when the fragment has no view; the callbacks check mActivity first for that reason.
     */
    private val mAllNumberTv: TextView get() = requireView().findViewById(R.id.all_number_tv)
    private val mOrderRv: RecyclerView get() = requireView().findViewById(R.id.order_rv)

    /**
     * A 1-based page number: refresh resets it to 1, load more raises it before the request, and a
     * failed load more lowers it again. For example, on page 2 a load more asks for page 3 and
     * goes back to 2 if it fails.
     */
    private var mCurrentPage: Int = 1
    /**
     * The adapter holds this same list instance, so replies change it in place and then notify the
     * adapter.
     */
    private val mList = ArrayList<CustomerAccountStatementOrderDimensionOrderItemModel>()

    override fun onDestroyView() {
        super.onDestroyView()
        mActivity = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned again here because onDestroyView clears it, while onAttach does not run again
        // when only the view is recreated.
        mActivity = activity as? CustomerAccountStatementOrderDimensionActivity
        mOrderRv.adapter = object :
            BaseRecyclerViewAdapter<CustomerAccountStatementOrderDimensionOrderItemModel>(
                R.layout.appm_item_customer_account_statement_detail_order,
                mList
            ) {
            override fun convert(
                holder: BaseViewHolder,
                t: CustomerAccountStatementOrderDimensionOrderItemModel,
                position: Int
            ) {
                // 单号
                val orderNumberTv: TextView = holder.getView(R.id.order_number_tv)
                orderNumberTv.text = t.oId ?: ""
                // Rows whose qtyText is "初始欠款" (initial debt) only show a toast; every other row
                // opens OrderDetailActivity with its oId, or an empty id if it is null.
                orderNumberTv.preventMultipoint(viewLifecycleOwner).subscribe {
                    if (t.qtyText == "初始欠款") {
                        showToast("该单据为初始欠款")
                        return@subscribe
                    }
                    OrderDetailActivity.startActivity(this@CustomerAccountStatementOrderDimensionOrderFragment, t.oId ?: "")
                }
                // 总数量
                val qtyTextStr = t.qtyText
                val numberTv: TextView = holder.getView(R.id.number_tv)
                numberTv.text = qtyTextStr
                // 单位
                val numberStrTv: View = holder.getView(R.id.number_str_tv)
                // For initial-debt rows the quantity field holds that label rather than a number,
                // so the unit label is hidden.
                val numberStrTvVisible = if (qtyTextStr == "初始欠款") {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                numberStrTv.setNewVisibility(numberStrTvVisible)
                // 时间
                val dateTv: TextView = holder.getView(R.id.date_tv)
                dateTv.text = t.orderDate
                // 金额
                val priceTv: TextView = holder.getView(R.id.price_tv)
                priceTv.text = t.payAmount.formatNumberPrice()

            }
        }
        getList(true)
    }

    fun getList(isRefresh: Boolean) {
        // No request is made without a view: mActivity is set in onAttach and onViewCreated and
        // cleared in onDestroyView, and the page counter is left unchanged in that case.
        val activity = mActivity ?: return
        if (isRefresh) {
            mCurrentPage = 1
        } else {
            mCurrentPage += 1
        }
        activity.showProgress()
        SettlementApi.getSettleBillDetails(
            mCurrentPage, mCusId, mStatementId, "Order",
            object : OkHttpCallback<ResponseModel<CustomerAccountStatementOrderDimensionModel>>() {
                override fun onResponse(
                    code: Int,
                    response: ResponseModel<CustomerAccountStatementOrderDimensionModel>,
                    id: Int
                ) {
                    // The view may be destroyed before the reply arrives; mActivity is then null
                    // and the result is dropped, so the views are never looked up after
                    // destruction.
                    val act = mActivity ?: return
                    val data = response.data!!
                    // The progress, header/footer and load-more flag are updated before orderData
                    // is checked, so a reply without orderData still ends the loading state but
                    // leaves the list and total untouched.
                    act.dismissProgress()
                    act.updateShowInfo(data)
                    act.closeHeaderOrFooter()
                    // A missing page object turns load more off.
                    mIsEnableLoaderMore = response.page?.hasNextPages(mCurrentPage) ?: false
                    act.setEnableLoadMore()
                    // 结果的数据
                    val orderData = data.orderData ?: return
                    // 列表数据
                    val orders = orderData.orders
                    // 判断当前为刷新还是加载更多
                    if (isRefresh) {
                        // A refresh replaces the whole list, and a null or empty page leaves it
                        // empty.
                        mList.clear()
                        if (!orders.isNullOrEmpty()) {
                            mList.addAll(orders)
                        }
                        mOrderRv.adapter?.notifyDataSetChanged()
                    } else {
                        // With 20 rows and a reply of 10, the inserted range starts at 20 and
                        // covers 10 rows; an empty reply notifies a range of 0 rows.
                        val startPosition = mList.size
                        if (!orders.isNullOrEmpty()) {
                            mList.addAll(orders)
                        }
                        mOrderRv.adapter?.notifyItemRangeInserted(
                            startPosition,
                            mList.size - startPosition
                        )
                        mOrderRv.adapter?.notifyItemRangeChanged(
                            startPosition,
                            mList.size - startPosition
                        )
                    }
                    // The total comes from the reply and not from mList.size, so it counts all
                    // pages, including those not loaded yet.
                    mAllNumberTv.text = orderData.total.formatNumber()
                }

                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    // super.onError runs even when the view is already gone; after that, nothing
                    // is touched if mActivity has been cleared.
                    val act = mActivity ?: return
                    act.dismissProgress()
                    act.closeHeaderOrFooter()
                    // Undoing the increment makes the next load more ask for the same page again;
                    // a refresh stays on page 1.
                    if (!isRefresh) {
                        mCurrentPage -= 1
                    }
                    ToastUtil.getInstance().showToast(errorMessage)
                }
            }
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout has to contain all_number_tv and order_rv, since the view getters
        // look them up by these ids.
        return inflater.inflate(
            R.layout.appm_f_customer_account_statement_detail_order,
            container,
            false
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host is any other activity, and then getList never sends a request.
        mActivity = activity as? CustomerAccountStatementOrderDimensionActivity
    }

}
