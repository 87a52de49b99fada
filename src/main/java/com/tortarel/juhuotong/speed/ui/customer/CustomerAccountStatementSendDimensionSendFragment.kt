/*
 * Shows a paged list of shipment and return bills for one customer statement and keeps the parent
 * fragment's summary, refresh/load-more state and total-count label in step with it. Each page
 * comes from SettlementApi.getInOutCheck using the customer and statement ids passed in through
 * newInstance. The first request is made only the first time onHiddenChanged reports the fragment
 * as shown. After that, getList(true) reloads page 1 and getList(false) appends the next page. The
 * results go into one list that the adapter also reads.
 */
package com.tortarel.juhuotong.speed.ui.customer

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
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementSendDimensionModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementSendDimensionStatementItemModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.SentDetailActivity

/**
 * ClassName: CustomerAccountStatementSendDimensionSendFragment
 * PackageName: com.tortarel.juhuotong.speed.ui.customer
 * 按发货维度 发货单/退货单清单
 */
class CustomerAccountStatementSendDimensionSendFragment : BaseFragment() {
    /**
     * Read from the arguments written by newInstance, falling back to an empty string when the key
     * is missing.
     */
    private val cusId: String by lazy { arguments?.getString("cusId") ?: "" }

    /**
     * 对账单id
     */
    private val statementId: String by lazy { arguments?.getString("statementId") ?: "" }
    /**
     * Looked up again on every access; it is null whenever this fragment is not hosted by that
     * parent, and both callbacks then return without touching any state.
     */
    val pFragment: CustomerAccountStatementSendDimensionSendPFragment?
        get() = parentFragment as? CustomerAccountStatementSendDimensionSendPFragment
    /**
     * Lazy, so it needs the view to exist; it is first used in onViewCreated and then again in the
     * network callbacks.
     */
    private val orderRv: RecyclerView by lazy { requireView().findViewById(R.id.order_rv) }

    /**
     * Page number sent to the API. A load-more request increments it first and onError decrements
     * it back, so a retry asks for the same page again.
     */
    private var currentPage = 1
    private var isEnableLoaderMore = false
    /**
     * The same instance is handed to the adapter, so it is changed in place and then followed by
     * adapter notifications rather than being replaced.
     */
    private val list = ArrayList<CustomerAccountStatementSendDimensionStatementItemModel>()

    /**
     * Makes sure only the first show event triggers a refresh; later show events reuse the data
     * already loaded.
     */
    private var isFirstLoad = true
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) return

        if (!isFirstLoad) return
        isFirstLoad = false
        getList(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        orderRv.adapter = object :
            BaseRecyclerViewAdapter<CustomerAccountStatementSendDimensionStatementItemModel>(
                R.layout.appm_item_customer_account_statement_detail_order, list
            ) {
            override fun convert(
                viewHolder: BaseViewHolder,
                t: CustomerAccountStatementSendDimensionStatementItemModel,
                position: Int
            ) {
                val orderNumberTv: TextView = viewHolder.getView(R.id.order_number_tv)
                orderNumberTv.text = t.billId ?: ""
                // Initial-debt rows have no detail screen, so tapping their bill number shows a
                // toast instead of opening SentDetailActivity.
                orderNumberTv.preventMultipoint(viewLifecycleOwner).subscribe {
                    if (t.type == "初始欠款") {
                        showToast("该单据为初始欠款")
                        return@subscribe
                    }
                    SentDetailActivity.startActivity(
                        context, t.billId ?: ""
                    )
                }

                // For initial-debt rows the quantity cell shows the type text and the quantity
                // label is hidden. Any other row shows the formatted skuQty, for example 12 units,
                // with its label visible.
                val type = if (t.type == "初始欠款") {
                    t.type
                } else {
                    t.skuQty.formatNumber()
                }
                viewHolder.getView<TextView>(R.id.number_tv).text = type
                val visibility = if (type == "初始欠款") {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                viewHolder.getView<View>(R.id.number_str_tv).setNewVisibility(visibility)

                viewHolder.getView<TextView>(R.id.date_tv).text = t.billDate
                viewHolder.getView<TextView>(R.id.price_tv).text =
                    t.payAmount.formatNumberPrice()
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.appm_f_customer_account_statement_detail_send, container, false
        )
    }

    fun getList(isRefresh: Boolean) {
        if (isRefresh) {
            currentPage = 1
        } else {
            currentPage++
        }
        showProgress()
        SettlementApi.getInOutCheck(
            currentPage,
            cusId,
            statementId,
            object : OkHttpCallback<ResponseModel<CustomerAccountStatementSendDimensionModel>>() {
                override fun onResponse(
                    code: Int,
                    response: ResponseModel<CustomerAccountStatementSendDimensionModel>,
                    id: Int
                ) {
                    // Returning here skips dismissProgress as well, so nothing is updated once the
                    // parent is gone.
                    pFragment ?: return
                    // Throws if the response carries no data.
                    val model = response.data!!
                    dismissProgress()
                    pFragment?.updateShowInfo(model)
                    pFragment?.closeHeaderOrFooter()

                    // Defaults to false when the response has no page info, which disables
                    // load-more.
                    isEnableLoaderMore = response.page?.hasNextPages(currentPage) ?: false
                    pFragment?.setEnableLoadMore()

                    // The label is reset to 0 before the items check, so a response with null
                    // items leaves the count at 0 and the list unchanged.
                    pFragment?.updateNumber("合计：总发货/退货笔数 0")

                    model.items ?: return
                    if (isRefresh) {
                        list.clear()
                        if (model.items!!.isNotEmpty()) {
                            list.addAll(model.items!!)
                        }
                        orderRv.adapter?.notifyDataSetChanged()
                    } else {
                        // Records the old size so that only the appended range is notified; with
                        // 20 rows and 10 new ones, the range is 10 rows starting at position 20.
                        val size = list.size
                        if (model.items!!.isNotEmpty()) {
                            list.addAll(model.items!!)
                        }
                        orderRv.adapter?.notifyItemRangeInserted(size, list.size - size)
                        orderRv.adapter?.notifyItemRangeChanged(size, list.size - size)
                    }
                    pFragment?.updateNumber(
                        "合计：总发货/退货笔数 " + model.totolQty.formatNumber()
                    )
                }

                override fun onError(
                    code: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest?
                ) {
                    // On any failure the progress indicator is closed and the header/footer is
                    // reset before the message is shown.
                    super.onError(code, errorMessage, id, okHttpRequest)
                    pFragment ?: return
                    dismissProgress()
                    pFragment?.closeHeaderOrFooter()
                    if (isRefresh.not()) {
                        currentPage--
                    }
                    ToastUtil.getInstance().showToast(errorMessage)
                }
            })
    }

    companion object {
        /**
         * The only place the two argument keys are written; the lazy fields read the same keys
         * back.
         */
        fun newInstance(cusId: String, statementId: String) =
            CustomerAccountStatementSendDimensionSendFragment().apply {
                arguments = Bundle().apply {
                    putString("cusId", cusId)
                    putString("statementId", statementId)
                }
            }
    }

    /**
     * Lets the parent decide whether load-more should stay enabled after each page.
     */
    fun getIsEnableLoaderMore(): Boolean = isEnableLoaderMore
}
