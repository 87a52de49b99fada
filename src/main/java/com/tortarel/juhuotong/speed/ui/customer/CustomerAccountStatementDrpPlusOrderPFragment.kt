/*
 * Hosts two child list fragments, one for orders and one for SKUs, in a single container and
 * switches between them with two tab labels. It also passes paging and header info between the
 * visible child and the hosting activity. The children are created or reused in onViewCreated, and
 * both start hidden until showSendSearch or showSkuSearch shows one. mShowType decides which child
 * gets getList and load-more queries, and it also keys the per-tab count text in strMap. Since the
 * children are lateinit, the public methods must not run before onViewCreated.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementSendDimensionModel
import com.tortarel.juhuotong.speed.R

class CustomerAccountStatementDrpPlusOrderPFragment : BaseFragment() {

    companion object {
        /**
         * [cusId] 客户id
         * [statementId] 账单ID
         */
        fun newInstance(cusId: String, statementId: String): CustomerAccountStatementDrpPlusOrderPFragment {
            // The ids go into arguments, so they are read lazily by mCusId and mStatementId; a
            // missing key becomes "".
            return CustomerAccountStatementDrpPlusOrderPFragment().apply {
                arguments = Bundle().apply {
                    putString("cusId", cusId)
                    putString("statementId", statementId)
                }
            }
        }
    }

    private lateinit var mOrderFragment: CustomerAccountStatementDrpPlusOrderFragment
    private lateinit var mSkuFragment: CustomerAccountStatementDrpPlusSkuFragment

    /**
     * Stays null when the host is some other activity, so the forwarding methods below then do
     * nothing.
     */
    private var mActivity: CustomerAccountStatementSendDimensionSendActivity? = null
    private val mCusId: String by lazy {
        arguments?.getString("cusId") ?: ""
    }

    private val mStatementId: String by lazy {
        arguments?.getString("statementId") ?: ""
    }

    private var mShowType = 0 // 0是伙伴单 1是商品SKU

    private val mAllNumberStartTv: TextView by lazy { requireView().findViewById(R.id.all_number_start_tv) }
    private val mCheckTitleLl: RelativeLayout by lazy { requireView().findViewById(R.id.check_title_ll) }

    private val mSendSearchTv: TextView by lazy { requireView().findViewById(R.id.send_search_tv) }
    private val mSkuSearchTv: TextView by lazy { requireView().findViewById(R.id.sku_search_tv) }

    /**
     * Holds the last count text for each tab, keyed by mShowType. For example, updateNumber("12")
     * on tab 0 stores "12" under key 0, and switching to tab 1 shows key 1's text, or "" if that
     * tab has none yet.
     */
    private val strMap = hashMapOf<Int, String>()

    /**
     * Only the first unhide picks the order tab, because the initial transaction leaves both
     * children hidden; later unhides keep the tab the user chose.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) return
        if (isFirstLoad.not()) return
        isFirstLoad = false
        showSendSearch()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = if (activity is CustomerAccountStatementSendDimensionSendActivity) activity as CustomerAccountStatementSendDimensionSendActivity
        else null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mActivity = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appm_f_customer_account_statement_detail_drp_plus_order_p, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set again here because onDestroyView clears it while the fragment itself may survive.
        mActivity = activity as? CustomerAccountStatementSendDimensionSendActivity
        val restoredOrder = childFragmentManager.findFragmentByTag("order") as? CustomerAccountStatementDrpPlusOrderFragment
        val restoredSku = childFragmentManager.findFragmentByTag("sku") as? CustomerAccountStatementDrpPlusSkuFragment
        // Both tags must be found; if only one survived, a new pair is created and added.
        if (restoredOrder != null && restoredSku != null) {
            // Children still held by the child manager are reused rather than added again.
            mOrderFragment = restoredOrder
            mSkuFragment = restoredSku
        } else {
            // Both children get the same customer and statement ids.
            mOrderFragment = CustomerAccountStatementDrpPlusOrderFragment.newInstance(mCusId, mStatementId)
            mSkuFragment = CustomerAccountStatementDrpPlusSkuFragment.newInstance(mCusId, mStatementId)
            // commitNow adds the children synchronously, so they exist before any tab click or
            // showSendSearch call.
            childFragmentManager.beginTransaction()
                .add(R.id.fl, mOrderFragment, "order")
                .add(R.id.fl, mSkuFragment, "sku")
                .hide(mOrderFragment)
                .hide(mSkuFragment)
                .commitNow()
        }
        mSendSearchTv.preventMultipointNo(this).subscribe {
            showSendSearch()
        }

        mSkuSearchTv.preventMultipointNo(this).subscribe {
            showSkuSearch()
        }
    }

    private var isFirstLoad = true

    /**
     * Asks the child selected by mShowType; this throws if called before onViewCreated has set the
     * lateinit children.
     */
    fun getIsEnableLoaderMore() = run {
        if (mShowType == 0) {
            mOrderFragment.getIsEnableLoaderMore()
        } else {
            mSkuFragment.getIsEnableLoaderMore()
        }
    }

    fun showSendSearch() {
        mShowType = 0
        mSendSearchTv.isSelected = true
        mSkuSearchTv.isSelected = false

        // commitNow applies show and hide at once, so the visible child matches mShowType before
        // showNumber runs.
        childFragmentManager.beginTransaction()
            .show(mOrderFragment)
            .hide(mSkuFragment)
            .commitNow()

        showNumber()
    }

    fun showSkuSearch() {
        mShowType = 1
        mSendSearchTv.isSelected = false
        mSkuSearchTv.isSelected = true

        childFragmentManager.beginTransaction()
            .show(mSkuFragment)
            .hide(mOrderFragment)
            .commitNow()

        showNumber()
    }

    /**
     * Only the visible child loads, so each tab keeps its own paging state.
     */
    fun getList(isRefresh: Boolean) {
        if (mShowType == 0) {
            mOrderFragment.getList(isRefresh)
        } else {
            mSkuFragment.getList(isRefresh)
        }
    }

    /**
     * The title row shows only when drpPlusOrderCount is above zero; a null model leaves
     * visibility as it is but is still forwarded to the activity.
     */
    fun updateShowInfo(model: CustomerAccountStatementSendDimensionModel?) {
        if (model != null) {
            if (model.drpPlusOrderCount > 0) mCheckTitleLl.setNewVisibility(View.VISIBLE)
            else mCheckTitleLl.setNewVisibility(View.GONE)
        }
        mActivity?.updateShowInfo(model)
    }

    /**
     * Children reach the activity through this fragment; the call is a no-op when mActivity is
     * null.
     */
    fun closeHeaderOrFooter() {
        mActivity?.closeHeaderOrFooter()
    }

    fun setEnableLoadMore() {
        mActivity?.setEnableLoadMore()
    }

    /**
     * Stores the text under whichever tab is current when the call arrives.
     */
    fun updateNumber(str: String) {
        strMap[mShowType] = str
        showNumber()
    }

    /**
     * A tab with no stored entry shows empty text.
     */
    private fun showNumber() {
        val str = strMap[mShowType]
        mAllNumberStartTv.text = str ?: ""
    }
}
