/*
 * Shows one statement's bill records page by page, using the statementId argument to call
 * SettlementApi. The host activity starts refresh and load-more by calling getList, and can read
 * getIsEnableLoaderMore. The fragment sends progress, header info and footer state back to that
 * activity. mCurrentPage and mList carry over between requests. A refresh resets to page 1 and
 * replaces the list, a load-more appends the next page, and a failed load-more steps the page
 * back. Tapping a record number opens its detail screen through the activity, except for "初始欠款"
 * rows, which only show a toast.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.content.Context
import android.content.Intent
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
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierSettleBillInoutModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierSettleBillModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.purchaseOrder.StockOrderDetialActivity

class SupplierAccountStatementOrderDimensionOrderFragment : BaseFragment() {
    /**
     * Read lazily from the arguments set by newInstance; a missing argument becomes an empty
     * string.
     */
    private val mSupplierId by lazy { arguments?.getString("supplierId") ?: "" }
    private val mStatementId by lazy { arguments?.getString("statementId") ?: "" }
    /**
     * Looked up again on every access through requireView, so it can only be used while the view
     * exists; at other times it throws.
     */
    private val mAllNumberTv: TextView get() = requireView().findViewById(R.id.all_number_tv)
    private val mOrderRv: RecyclerView get() = requireView().findViewById(R.id.order_rv)
    /**
     * 1-based number of the last requested page; it is moved before the request is sent.
     */
    private var mCurrentPage = 1
    private var mIsEnableLoaderMore = false
    /**
     * Backing list handed to the adapter; it changes only in the getList callback, and each change
     * is followed by a notify call.
     */
    private val mList = ArrayList<SupplierSettleBillInoutModel>()
    /**
     * Null if the host is another activity type or after onDestroyView; getList and both callbacks
     * return early while it is null.
     */
    var mActivity: SupplierAccountStatementOrderDimensionActivity? = null


    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing it here makes a response that arrives after the view is gone return early
        // instead of touching views that no longer exist.
        mActivity = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appm_f_supplier_account_statement_detail_order, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = activity as? SupplierAccountStatementOrderDimensionActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set again because onDestroyView cleared it, and a recreated view needs it before getList
        // runs below.
        mActivity = activity as? SupplierAccountStatementOrderDimensionActivity

        mOrderRv.adapter = object : BaseRecyclerViewAdapter<SupplierSettleBillInoutModel>(
            R.layout.appm_item_supplier_account_statement_detail_order, mList) {
            override fun convert(holder: BaseViewHolder, t: SupplierSettleBillInoutModel, position: Int) {
                //单号
                (holder.getView(R.id.order_number_tv) as TextView).apply {
                    text = t.ioId ?: ""
                    this@apply.preventMultipoint(this@SupplierAccountStatementOrderDimensionOrderFragment.viewLifecycleOwner).subscribe {
                        // These rows have no document to open, so only a toast is shown.
                        if (t.type == "初始欠款") {
                            this@SupplierAccountStatementOrderDimensionOrderFragment.showToast("该单据为初始欠款")
                        } else {
                            val intent = Intent(this@SupplierAccountStatementOrderDimensionOrderFragment.context, StockOrderDetialActivity::class.java)
                            intent.putExtra("io_id", t.ioId)
                            // The result goes to the activity with request code 10, not to this
                            // fragment.
                            intent.putExtra("inOutType", t.getInOutEnum())
                            intent.putExtra("forBidBtns", true)
                            mActivity?.startActivityForResult(intent, 10)
                        }
                    }
                }

                //数量
                (holder.getView(R.id.number_tv) as TextView).apply {
                    // For "初始欠款" rows the type text takes the place of the quantity; other rows
                    // show qty run through formatNumber.
                    val number = if (t.type == "初始欠款") {
                        t.type
                    } else {
                        t.qty.formatNumber()
                    }
                    text = number
                    // Hides the number_str_tv label when the cell shows the type text instead of a
                    // quantity.
                    val visibility = if (number == "初始欠款") {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    holder.getView<View>(R.id.number_str_tv).setNewVisibility(visibility)
                }

                //时间
                (holder.getView(R.id.date_tv) as TextView).apply {
                    text = t.ioDate
                }

                //应付
                (holder.getView(R.id.price_tv) as TextView).apply {
                    text = t.payAmount.formatNumberPrice()
                }
            }
        }

        getList(true)
    }

    fun getIsEnableLoaderMore(): Boolean = mIsEnableLoaderMore

    /**
     * For example, after pages 1 and 2 have loaded, mCurrentPage is 2, so a load-more asks for
     * page 3; if that fails, onError puts it back to 2.
     */
    fun getList(isRefresh:Boolean){
        // Without a host, no request is sent and the page counter stays unchanged.
        if (mActivity == null) return
        if (isRefresh){
            mCurrentPage = 1
        }else{
            mCurrentPage += 1
        }
        mActivity?.showProgress()
        SettlementApi.getSupplierSettleBillDetails(mCurrentPage,mStatementId,object :OkHttpCallback<ResponseModel<SupplierSettleBillModel>>() {
            override fun onResponse(code: Int, response: ResponseModel<SupplierSettleBillModel>, id: Int) {
                if (mActivity == null) return
                val model = response.data!!
                mActivity?.dismissProgress()
                mActivity?.updateShowInfo(model)
                mActivity?.closeHeaderOrFooter()
                // Missing page info turns load-more off.
                mIsEnableLoaderMore = response.page?.hasNextPages(mCurrentPage) ?: false
                mActivity?.setEnableLoadMore()

                val content = model.inouts
                if (isRefresh){
                    mList.clear()
                    if (!content.isNullOrEmpty()) mList.addAll(content)
                    mOrderRv.adapter?.notifyDataSetChanged()
                }else{
                    // For example, with 20 rows and 10 new ones, the insert range is (20, 10); an
                    // empty page gives a count of 0.
                    val formerSize = mList.size
                    if (!content.isNullOrEmpty()) mList.addAll(content)
                    mOrderRv.adapter?.notifyItemRangeInserted(formerSize,mList.size - formerSize)
                    mOrderRv.adapter?.notifyItemRangeChanged(formerSize,mList.size - formerSize)
                }
                //单据数量
                (mAllNumberTv).text = model.totalCount.formatNumber()
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                if (mActivity == null) return
                mActivity?.dismissProgress()
                mActivity?.closeHeaderOrFooter()
                // Undoes the increment so the next load-more asks for the same page again; a
                // refresh stays on page 1.
                if (!isRefresh) mCurrentPage -= 1
                ToastUtil.getInstance().showToast(errorMessage)
            }
        })
    }

    companion object {
        /**
         * This is the only shown way to supply both ids; creating the fragment any other way
         * leaves them empty.
         */
        fun newInstance(supplierId:String,statementId:String) = SupplierAccountStatementOrderDimensionOrderFragment().apply {
            arguments = Bundle().apply {
                putString("supplierId", supplierId)
                putString("statementId", statementId)
            }
        }
    }
}
