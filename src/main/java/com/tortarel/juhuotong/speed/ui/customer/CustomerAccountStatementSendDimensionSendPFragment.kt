/*
 * Hosts two child list fragments, one for shipment details and one for SKU details, stacked in the
 * same container and switched by showing one and hiding the other. mShowType (0 for shipment, 1
 * for SKU) decides which child receives list and load-more calls and which stored count text is
 * displayed. Children call back into updateShowInfo, updateNumber, closeHeaderOrFooter and
 * setEnableLoadMore, and these forward to the host activity when it has the expected type.
 * onViewCreated must run before any public method, because it assigns the lateinit child
 * references.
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

/**
 * 发货明细列表

 */
class CustomerAccountStatementSendDimensionSendPFragment : BaseFragment() {

    /**
     * A missing argument yields an empty string, which is then passed on to both children.
     */
    private val mCusId: String by lazy { arguments?.getString("cusId") ?: "" }

    private val mStatementId: String by lazy { arguments?.getString("statementId") ?: "" }

    /**
     * Looked up from the root view on first access, so it can only be read after onCreateView has
     * returned a view.
     */
    private val mAllNumberStartTv:TextView by lazy { requireView().findViewById(R.id.all_number_start_tv) }

    private val mCheckTitleLl:RelativeLayout by lazy { requireView().findViewById(R.id.check_title_ll) }

    private val mSendSearchTv:TextView by lazy { requireView().findViewById(R.id.send_search_tv) }

    private val mSkuSearchTv:TextView by lazy { requireView().findViewById(R.id.sku_search_tv) }

    /**
     * 0 selects the shipment child and 1 the SKU child; it is also the key into strMap.
     */
    private var mShowType = 0
    /**
     * Stays null when the host activity is some other type, so every forwarding call becomes a
     * no-op.
     */
    private var mActivity: CustomerAccountStatementSendDimensionSendActivity? = null

    private lateinit var mSendFragment: CustomerAccountStatementSendDimensionSendFragment
    private lateinit var mSkuFragment: CustomerAccountStatementSendDimensionSkuFragment

    //统计结果值
    private val strMap = HashMap<Int, String>()

    /**
     * onAttach到Activity 拿到activity的this指针
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = activity as? CustomerAccountStatementSendDimensionSendActivity
    }

    /**
     * 当前Fragment页面被销毁时执行
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Once cleared, forwarded calls do nothing until onViewCreated assigns the activity again.
        mActivity = null
    }

    /**
     * 创建界面布局
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.appm_f_customer_account_statement_detail_send_p, container, false)
    }

    /**
     * 初始化控件相关事件
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = activity as? CustomerAccountStatementSendDimensionSendActivity
        val restoredSend = childFragmentManager.findFragmentByTag("send") as? CustomerAccountStatementSendDimensionSendFragment
        val restoredSku = childFragmentManager.findFragmentByTag("sku") as? CustomerAccountStatementSendDimensionSkuFragment
        // Reuse happens only when both tagged children are found, for example after the child
        // manager restores state.
        if (restoredSend != null && restoredSku != null) {
            // Children still held by the child manager are reused rather than added again.
            mSendFragment = restoredSend
            mSkuFragment = restoredSku
        } else {
            mSendFragment = CustomerAccountStatementSendDimensionSendFragment.newInstance(mCusId, mStatementId)
            mSkuFragment = CustomerAccountStatementSendDimensionSkuFragment.newInstance(mCusId, mStatementId)
            // Both children start hidden, so nothing is visible until showSendSearch or
            // showSkuSearch runs. commitNow makes them attached before the show and hide
            // transactions that follow.
            childFragmentManager.beginTransaction()
                .add(R.id.fl, mSendFragment, "send")
                .add(R.id.fl, mSkuFragment, "sku")
                .hide(mSendFragment)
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
    /**
     * 是否可以加载更多
     */
    fun getIsEnableLoaderMore(): Boolean {
        // Asks whichever child is currently shown, so the answer changes after a tab switch.
        return if (mShowType == 0) {
            mSendFragment.getIsEnableLoaderMore()
        } else {
            mSkuFragment.getIsEnableLoaderMore()
        }
    }

    /**
     * 显示发货明细
     */
    fun showSendSearch() {
        mShowType = 0
        mSendSearchTv.isSelected = true
        mSkuSearchTv.isSelected = false
        // Committed synchronously, so the visible child has already changed when showNumber
        // refreshes the count.
        childFragmentManager.beginTransaction()
            .show(mSendFragment)
            .hide(mSkuFragment)
            .commitNow()
        showNumber()
    }

    /**
     * 显示sku明细
     */
    fun showSkuSearch() {
        mShowType = 1
        mSendSearchTv.isSelected = false
        mSkuSearchTv.isSelected = true
        childFragmentManager.beginTransaction()
            .show(mSkuFragment)
            .hide(mSendFragment)
            .commitNow()
        showNumber()
    }

    /**
     * 获取列表
     */
    fun getList(isRefresh: Boolean, isResetShowType: Boolean = false) {
        // A reset switches to the shipment tab first, so the request below goes to the shipment
        // child.
        if (isResetShowType) {
            showSendSearch()
        }
        if (mShowType == 0) {
            mSendFragment.getList(isRefresh )
        } else {
            mSkuFragment.getList(isRefresh)
        }
    }

    /**
     * 刷新信息
     */
    fun updateShowInfo(model: CustomerAccountStatementSendDimensionModel?) {
        model?.let {
            // The title row appears only for a positive count. A null model leaves its visibility
            // unchanged but is still forwarded to the activity.
            if (it.drpPlusOrderCount > 0) {
                mCheckTitleLl.setNewVisibility(View.VISIBLE)
            } else {
                mCheckTitleLl.setNewVisibility(View.GONE)
            }
        }
        //更新金额信息
        mActivity?.updateShowInfo(model)
    }

    /**
     * 关闭上下拉加载动画
     */
    fun closeHeaderOrFooter() {
        mActivity?.closeHeaderOrFooter()
    }

    /**
     * 设置刷新和加载更多
     */
    fun setEnableLoadMore() {
        mActivity?.setEnableLoadMore()
    }

    /**
     * 刷新金额
     */
    fun updateNumber(str: String) {
        // The text is stored under the tab shown at call time, whichever child makes the call. For
        // example, "12" reported on tab 0 is shown again when the user returns to tab 0, and tab 1
        // shows an empty text until something is stored for it.
        strMap[mShowType] = str
        showNumber()
    }

    /**
     * 数量
     */
    private fun showNumber() {
        mAllNumberStartTv.text = strMap[mShowType] ?: ""
    }

    companion object {
        /**
         * The bundle keys must match the ones read by mCusId and mStatementId.
         */
        fun newInstance(cusId: String, statementId: String): CustomerAccountStatementSendDimensionSendPFragment {
            val fragment = CustomerAccountStatementSendDimensionSendPFragment()
            val bundle = Bundle()
            bundle.putString("cusId", cusId)
            bundle.putString("statementId", statementId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
