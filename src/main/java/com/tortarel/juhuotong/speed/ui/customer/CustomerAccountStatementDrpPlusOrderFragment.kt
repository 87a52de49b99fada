/*
 * Shows one statement's orders for a customer as a paged list, fetched from SettlementApi with the
 * cusId and statementId arguments. The first fetch runs only the first time the fragment is
 * unhidden; later refresh and load-more calls come through getList, with isRefresh choosing
 * between resetting and advancing currentPage. Each response fills the shared list that backs the
 * adapter, then reports to the parent fragment: it closes its header or footer, refreshes its
 * load-more state and sets its order-count text.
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
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementDrpPlusModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity

class CustomerAccountStatementDrpPlusOrderFragment : BaseFragment() {

    /**
     * Both ids come from the Bundle built in newInstance; a missing key becomes an empty string.
     */
    private val cusId: String by lazy { arguments?.getString("cusId") ?: "" }
    private val statementId: String by lazy { arguments?.getString("statementId") ?: "" }

    /**
     * Lazy lookup through requireView, so it throws if first touched before onCreateView returns a
     * view; onViewCreated is its first use.
     */
    private val orderRv: RecyclerView by lazy { requireView().findViewById(R.id.order_rv) }

    /**
     * Page number sent to the API, starting at 1.
     */
    private var currentPage = 1
    /**
     * This same instance is handed to the adapter, so every change to it is followed by a notify
     * call in getList.
     */
    private val list = ArrayList<CustomerAccountStatementDrpPlusModel>()
    private var isFirstLoad = true

    /**
     * Null when the parent is not that type; both callbacks then return before touching the UI.
     */
    val pFragment: CustomerAccountStatementDrpPlusOrderPFragment?
        get() = (parentFragment as? CustomerAccountStatementDrpPlusOrderPFragment)

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) return

        // 只在第一次切换到此 Tab 时加载数据
        if (isFirstLoad) {
            isFirstLoad = false
            getList(true)
        }
    }

    // 标记是否还能加载更多
    private var mIsEnableLoaderMore = false

    /**
     * Returns the flag computed in onResponse, false until the first response arrives or when the
     * response has no page info.
     */
    fun getIsEnableLoaderMore(): Boolean = mIsEnableLoaderMore

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        orderRv.adapter = object : BaseRecyclerViewAdapter<CustomerAccountStatementDrpPlusModel>(R.layout.appm_item_customer_account_statement_detail_order, list) {
            override fun convert(holder: BaseViewHolder, t: CustomerAccountStatementDrpPlusModel, position: Int) {
                val orderNumberTv = holder.getView<TextView>(R.id.order_number_tv)
                orderNumberTv.text = t.oId ?: ""
                // Clicks are subscribed through preventMultipoint with viewLifecycleOwner;
                // initial-debt rows only show a toast because they have no order detail to open.
                orderNumberTv.preventMultipoint(viewLifecycleOwner).subscribe {
                        // 当账单类型是初始欠款时直接提示，不跳转。
                        if (t.type == "初始欠款") {
                            showToast("该单据为初始欠款")
                        } else {
                            OrderDetailActivity.startActivity(
                                this@CustomerAccountStatementDrpPlusOrderFragment,
                                t.oId ?: ""
                            )
                        }


                }

                // 当账单类型是初始欠款时，展示初始欠款，数量不显示数量单位。
                val num = if (t.type == "初始欠款") {
                    // For an initial-debt row the type label replaces the quantity; otherwise qty
                    // goes through formatNumber, and that text is shown.
                    t.type
                } else {
                    t.qty.formatNumber()
                }
                holder.getView<TextView>(R.id.number_tv).text = num
                // 判断是否显示单位
                val isShow = if (num == "初始欠款"){
                    // The unit label is hidden exactly when the shown text equals the initial-debt
                    // label.
                    View.GONE
                }else{
                    View.VISIBLE
                }
                holder.getView<View>(R.id.number_str_tv).setNewVisibility(isShow)
                holder.getView<TextView>(R.id.date_tv).text = t.sendDate
                holder.getView<TextView>(R.id.price_tv).text = t.payAmount.formatNumberPrice()
            }
        }
    }

    // 获取列表
    fun getList(isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh restarts at page 1, while load-more advances before the request, e.g. 2 to
            // 3; onError undoes that advance.
            currentPage = 1
        } else {
            currentPage ++
        }
        showProgress()
        SettlementApi.getInoutCheckDrpPlusOrdersGroup(
            currentPage,
            cusId,
            statementId,
            object : OkHttpCallback<ResponseModel<ArrayList<CustomerAccountStatementDrpPlusModel>>>() {
                override fun onResponse(code: Int, response: ResponseModel<ArrayList<CustomerAccountStatementDrpPlusModel>>, id: Int) {
                    if (pFragment == null) return
                    // This local shadows the field, so the field is reached below through the
                    // qualified this reference.
                    val list = response.data
                    dismissProgress()
                    pFragment?.closeHeaderOrFooter()
                    // With no page info this falls back to false, disabling load-more.
                    mIsEnableLoaderMore = response.page?.hasNextPages(currentPage) ?: false
                    pFragment?.setEnableLoadMore()
                    // The count resets to 0 before the null check, so a response without data
                    // leaves the total at 0.
                    pFragment?.updateNumber("合计：笔数 0")
                    if (list == null) return

                    // A refresh replaces the whole contents and redraws everything.
                    if (isRefresh) {
                        this@CustomerAccountStatementDrpPlusOrderFragment.list.clear()
                        if (list.isNotEmpty()) this@CustomerAccountStatementDrpPlusOrderFragment.list.addAll(list)
                        orderRv.adapter?.notifyDataSetChanged()
                    } else {
                        // Only the new tail is announced, e.g. 20 existing rows plus 10 new ones
                        // insert positions 20 to 29, a count of 10.
                        val originSize = this@CustomerAccountStatementDrpPlusOrderFragment.list.size
                        if (list.isNotEmpty()) this@CustomerAccountStatementDrpPlusOrderFragment.list.addAll(list)
                        orderRv.adapter?.notifyItemRangeInserted(originSize, this@CustomerAccountStatementDrpPlusOrderFragment.list.size - originSize)
                        orderRv.adapter?.notifyItemRangeChanged(originSize, this@CustomerAccountStatementDrpPlusOrderFragment.list.size - originSize)
                    }

                    // The total comes from page.count, or "0" when the page or count is missing.
                    pFragment?.updateNumber("合计：笔数 ${(response.page?.count?.toString() ?: "0").formatNumber()}")
                }

                override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    if (pFragment == null) return
                    dismissProgress()
                    pFragment?.closeHeaderOrFooter()
                    if (!isRefresh) {
                        // Rolls back a failed load-more, e.g. a failed page 3 returns to 2, so the
                        // next attempt asks for page 3 again.
                        currentPage --
                    }
                    ToastUtil.getInstance().showToast(errorMessage)
                }
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.appm_f_customer_account_statement_detail_drp_plus_order, container, false)
    }

    companion object {
        /**
         * The only path shown that sets the arguments that cusId and statementId read.
         */
        fun newInstance(cusId: String, statementId: String): CustomerAccountStatementDrpPlusOrderFragment {
            val args = Bundle()
            args.putString("cusId", cusId)
            args.putString("statementId", statementId)
            val fragment = CustomerAccountStatementDrpPlusOrderFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
