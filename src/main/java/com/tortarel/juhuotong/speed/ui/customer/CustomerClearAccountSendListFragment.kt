/*
 * Hosts a two-tab clearing screen for one customer. Tab 0 lists shipped documents and tab 1 lists
 * orders, each in a child CustomerClearAccountSendSubListFragment built in initTab. After loading,
 * the children call back through updateModel (header amounts, totals, paging flag) and updateList
 * (current selection), which drive the header, the shared SmartRefreshLayout's load-more switch
 * and the bottom bar. Pull-to-refresh and load-more are passed through getList to the child at
 * mCurrentIndex. A pay tap goes through handlePay, which turns the selection into a total and an
 * ID list for DFPay; an RxBus PAY event can fire that tap automatically once when isAutoClear is
 * set.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.juhuotong.speed.R
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.isEqualsVisibility
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DFPay
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.event.CustomerClearAccountSendListFragmentEvent
import com.tortarel.jht.midappfeaturesmodule.event.CustomerClearAccountSendListFragmentEventTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.GenerateAccountStatementModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal.RechargeWithdrawalActivity
import com.tortarel.juhuotong.speed.dialog.DFCustomerSetMaxAr
import com.tortarel.juhuotong.speed.dialog.DFUnshippedGoods
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

/**
 * The bottom bar and header content depend on mFrom. The selection lists are shared with the child
 * tabs through internal members.
 */
class CustomerClearAccountSendListFragment : BaseFragment() {

    companion object {
        /**
         * Packs the arguments that the lazy fields below read back. defaultModelList is stored
         * only when non-null, so a missing key makes mDefaultModelList null and both children get
         * no default filter.
         */
        fun newInstance(
            from: Int,
            cusId: String,
            cusName: String,
            defaultModelList: ArrayList<com.tortarel.juhuotong.speed.model.CustomerClearAccountListModel>? = null,
            isAutoClear: Boolean = false,
        ) = CustomerClearAccountSendListFragment().apply {
            arguments = Bundle().apply {
                putInt("from", from)
                putString("cusId", cusId)
                putString("cusName", cusName)
                if (defaultModelList != null) putParcelableArrayList("defaultModelList", defaultModelList)
                putBoolean("isAutoClear", isAutoClear)
            }
        }

        /**
         * onViewCreated tests only for 1, so any value other than 1 gets the same bottom bar as 2.
         * updateModel's count text, however, checks for 2 exactly.
         */
        const val FROM_CUSTOMER_CLEAR_ACCOUNT_LIST_ACTIVITY = 1
        const val FROM_CUSTOMER_DETAIL_ACTIVITY = 2
    }

    /**
     * Falls back to 1, the list-activity entry, when there are no arguments or no key.
     */
    private val mFrom by lazy { arguments?.getInt("from", 1) ?: 1 }
    private val mCusId by lazy { arguments?.getString("cusId") ?: "" }
    private val mCusName by lazy { arguments?.getString("cusName") ?: "" }
    /**
     * This is the speed.model CustomerClearAccountListModel, a different class from the imported
     * one held in mModel. Element 0 goes to tab 0 and element 1 to tab 1.
     */
    private val mDefaultModelList by lazy { arguments?.getParcelableArrayList<com.tortarel.juhuotong.speed.model.CustomerClearAccountListModel>("defaultModelList") }
    /**
     * Kept as a var and read in onViewCreated because the PAY handler clears it after the
     * automatic pay, so later events only end the first-load state.
     */
    private var isAutoClear = false

    private val mAllUncollectedPriceTv by lazy { requireView().findViewById<TextView>(R.id.all_uncollected_price_tv) }//未清金额
    private val mAllUncollectedPriceHintStrTv by lazy { requireView().findViewById<TextView>(R.id.all_uncollected_price_hint_str_tv) }//未清金额
    private val mAllArHintLl by lazy { requireView().findViewById<LinearLayout>(R.id.all_ar_hint_ll) }//点击额度提示
    /**
     * Filled from leftAr through getAllArHintPriceStr on a tab 0 refresh; a null leftAr leaves the
     * text empty.
     */
    private val mAllArHintPriceTv by lazy { requireView().findViewById<TextView>(R.id.all_ar_hint_price_tv) }//剩余额度 - 首页 - 左上角  ar就是额度的意思
    private val mAllArHintPriceIv by lazy { requireView().findViewById<ImageView>(R.id.all_ar_hint_price_iv) }//剩余额度 - 首页 - 左上角  ar就是额度的意思
    private val mAllArStrTv by lazy { requireView().findViewById<TextView>(R.id.all_ar_str_tv) }//额度 - 首页 - 左上角  ar就是额度的意思
    private val mAllArTv by lazy { requireView().findViewById<TextView>(R.id.all_ar_tv) }//额度 - 首页 - 左上角  ar就是额度的意思

    private val mAccountBalanceHintLl by lazy { requireView().findViewById<LinearLayout>(R.id.account_balance_hint_ll) }//点击充值提示
    private val mUnshippedBalanceStrV by lazy { requireView().findViewById<View>(R.id.unshipped_balance_str_rl) }//点击未发货余额
    private val mUnshippedBalanceTv by lazy { requireView().findViewById<TextView>(R.id.unshipped_balance_tv) }//未发货余额
    private val mAccountBalanceTv by lazy { requireView().findViewById<TextView>(R.id.account_balance_tv) }//账户余额

    /**
     * One refresh layout serves both tabs. Its callbacks go to the visible child, and
     * setEnableLoadMore recomputes its load-more switch per tab.
     */
    private val mSrl by lazy { requireView().findViewById<SmartRefreshLayout>(R.id.srl) }

    /**
     * Stays as the layout sets it until a first-load refresh reports drpPlusOrderCount above zero.
     * updateList writes the per-tab subtitles only while this is visible.
     */
    private val mTabLayout by lazy { requireView().findViewById<LinearLayout>(R.id.tab_layout) }

    private val mTabLayout1 by lazy { requireView().findViewById<LinearLayout>(R.id.tab_layout1) }
    private val mTabSub1 by lazy { requireView().findViewById<TextView>(R.id.tab_subtitle1) }
    private val mTabIndicator1 by lazy { requireView().findViewById<View>(R.id.tab_indicator1) }

    private val mTabLayout2 by lazy { requireView().findViewById<LinearLayout>(R.id.tab_layout2) }
    private val mTabSub2 by lazy { requireView().findViewById<TextView>(R.id.tab_subtitle2) }
    private val mTabIndicator2 by lazy { requireView().findViewById<View>(R.id.tab_indicator2) }

    //底部 选中清款
    val mSelectPayRl by lazy { requireView().findViewById<RelativeLayout>(R.id.select_pay_rl) }
    /**
     * While checked, load-more is off whatever the paging state. Toggling it makes every child
     * re-filter through changShowData.
     */
    val mOnlyShowSelectSc by lazy { requireView().findViewById<SwitchCompat>(R.id.select_pay_only_show_select_sc) }
    private val mSelectNumberTv by lazy { requireView().findViewById<TextView>(R.id.select_number_tv) }
    private val mSelectPriceTv by lazy { requireView().findViewById<TextView>(R.id.select_price_tv) }
    private val mPayTv by lazy { requireView().findViewById<TextView>(R.id.pay_tv) }


    //底部 选中扒货单 流水账单
    private val mNoselectPayAccountStatementRl by lazy { requireView().findViewById<RelativeLayout>(R.id.noselect_pay_account_statement_rl) }
    private val mNoselectNumberTv by lazy { requireView().findViewById<TextView>(R.id.noselect_number_tv) }
    private val mNoselectPayTv by lazy { requireView().findViewById<TextView>(R.id.noselect_pay_tv) }
    private val mNoselectAccountStatementTv by lazy { requireView().findViewById<TextView>(R.id.noselect_account_statement_tv) }

    /**
     * Index into fragmentList of the shown tab. Only the tab click listeners set it, and it is
     * getList's default target.
     */
    private var mCurrentIndex = 0
    /**
     * Passed to DFPay as isUserYe. The automatic pay path sets it true; an empty selection or a
     * dismissed pay dialog sets it back to false.
     */
    internal var mIsUserYe = false

    /**
     * Totals from the last refresh of tab 0 and tab 1. Their sum is the overall count on the
     * bottom bar.
     */
    private var mSendAllCount = 0
    private var mOrderAllCount = 0//总数
    /**
     * Summary from the last refresh of either tab. showDfInputNumber will not open the limit
     * dialog while this is null, and reads maxAr, orderAr and levelMaxAr from it.
     */
    private var mModel: CustomerClearAccountListModel? = null

    /** 已选的发货单据 */
    internal val mSelectSendList = ArrayList<CustomerClearAccountListItemModel>()

    /** 已选的订单 */
    internal val mSelectOrderList = ArrayList<CustomerClearAccountListItemModel>()

    /**
     * Only the PAY event handler clears it. Until then, every refresh reporting drpPlusOrderCount
     * above zero shows the tab bar and reloads tab 1 with its selection reset.
     */
    var isFirstLoad = true//当首页选择订单第一次加载 有结果 打开订单tab

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.appm_f_customer_clear_account_send_list, container, false)
    }

    /**
     * Keyed by tab type. A tab that has not reported yet reads as false, so load-more stays off
     * until its first updateModel.
     */
    private val isLoadModelHm = HashMap<Int, Boolean>()//各tab是否还有下一页


    /**
     * Non-OK results are ignored. Every OK result also sets the host activity's result to OK, so
     * its caller gets RESULT_OK too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) return
        when (requestCode) {
            80 -> {//充值和扣款页面
                // With data, the two amounts are written straight from the returned
                // DistributorModel and no reload happens; without data, the current tab is
                // refreshed.
                if (null != data) {
                    val model =
                        data.getParcelableExtra<DistributorModel>("RECHARGE_WITHDRAWAL_UPDATE_MODEL")
                    mAllUncollectedPriceTv.text = model?.calcIoAr.formatNumberPrice()
                    mAccountBalanceTv.text = model?.amount.formatNumberPrice()
                } else
                    getList(true)
                activity?.setResult(Activity.RESULT_OK)
            }
            10 -> {
                getList(true)
                activity?.setResult(Activity.RESULT_OK)
            }
            else -> {
                getList(true)
                activity?.setResult(Activity.RESULT_OK)
            }
        }
    }

    /**
     * initRxBus and initEvent bind their subscriptions to viewLifecycleOwner, so they end with
     * this view. initTab adds both children hidden; neither is shown until onLazyLoad clicks the
     * first tab.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag("123===").d("清账列表Fragment onViewCreated->isHidden=$isHidden")
        Timber.tag("123===").d("清账列表Fragment onViewCreated->getUserVisibleHint()=$userVisibleHint")

        // Must be read before any PAY event can arrive, since the handler checks it first.
        isAutoClear = arguments?.getBoolean("isAutoClear", false) ?: false

        initRxBus()

        if (UserConfigManager.getVersionIsFree()) {//免费版显示锁图标
            mAllArHintPriceIv.setImageResource(R.drawable.icon_lock)
        }

        initEvent()
        // List entry shows the select-and-pay bar; every other entry shows the bar with the pay
        // and statement buttons.
        if (mFrom == FROM_CUSTOMER_CLEAR_ACCOUNT_LIST_ACTIVITY) {//从清账列表进入
            mSelectPayRl.setNewVisibility(View.VISIBLE)
            mNoselectPayAccountStatementRl.setNewVisibility(View.GONE)
        } else {//从客户详情进入
            mSelectPayRl.setNewVisibility(View.GONE)
            mNoselectPayAccountStatementRl.setNewVisibility(View.VISIBLE)
        }

        mOnlyShowSelectSc.setOnCheckedChangeListener { _, _ -> changShowData() }

        initTab()
    }

    /**
     * Shows child 0 through the click listener set in initTab, which also sets the load-more
     * switch for tab 0.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()

        mTabLayout1.performClick()
    }

    /**
     * GO_PAY opens the clear-account list activity for result, passing each child's default filter
     * model and true as the last argument. PAY triggers the pay button at most once, and only
     * while isAutoClear is true.
     */
    private fun initRxBus() {
        RxBus.get().register(
            CustomerClearAccountSendListFragmentEvent::class.java,
            viewLifecycleOwner,
            {
                if (it.refreshType == CustomerClearAccountSendListFragmentEventTypeEnum.GO_PAY) {
                    val modelList = arrayListOf<com.tortarel.juhuotong.speed.model.CustomerClearAccountListModel>()
                    fragmentList.forEach { fragment ->
                        modelList.add(fragment.createDefaultFilterModel())
                    }
                    CustomerClearAccountListActivity.startActivityForResult(
                        this,
                        mCusId,
                        mCusName,
                        modelList,
                        true
                    )
                } else if (it.refreshType == CustomerClearAccountSendListFragmentEventTypeEnum.PAY) {
                    // Without auto-clear, a PAY event only ends the first-load state.
                    if (!isAutoClear) {
                        isFirstLoad = false
                        return@register
                    }

                    // 每次收到整数类型的事件都计数，只在第一次(类型1)或第二次(类型2)时自动触发收款
                    when (it.model as? Int) {
                        1 -> {
                            // Every integer PAY event bumps mInitNetCount. For example, first
                            // event 1 makes the count 1 and pays. First event 2 makes it 1 and
                            // does nothing; a later 2 makes it 2 and pays. Events 3 then 2 also
                            // pay on the 2. After paying, isAutoClear is false, so later events
                            // return early.
                            if (1 == ++mInitNetCount) {//只会执行一遍
                                isFirstLoad = false
                                isAutoClear = false
                                mIsUserYe = true
                                // Goes through the pay button's preventMultipoint stream into
                                // handlePay. The same snapshot and empty check apply there, with
                                // mIsUserYe already true.
                                mPayTv.performClick()
                            }
                        }
                        2 -> {
                            if (2 == ++mInitNetCount) {//只会执行一遍
                                isFirstLoad = false
                                isAutoClear = false
                                mIsUserYe = true
                                mPayTv.performClick()
                            }
                        }
                        // A null or non-Int model is ignored and not counted.
                        null -> {
                        }
                        else -> mInitNetCount++
                    }
                }


            },
            {}
        )
    }

    /**
     * Counts integer PAY events received while isAutoClear is true; initRxBus compares it with 1
     * or 2.
     */
    private var mInitNetCount = 0

    /**
     * Index 0 is the send list and index 1 the order list. This matches mCurrentIndex, the
     * updateModel type and the "0"/"1" fragment tags.
     */
    internal val fragmentList = ArrayList<CustomerClearAccountSendSubListFragment>()

    /**
     * Child i gets element i of mDefaultModelList when that list is non-empty. Both children go
     * into the same container, hidden, in one transaction; tab clicks then only switch which one
     * is shown, so the hidden one stays added with its list.
     */
    private fun initTab() {
        val fragment0 = CustomerClearAccountSendSubListFragment.newInstance(
            0,
            mFrom,
            mCusId,
            mCusName,
            mDefaultModelList?.takeIf { it.isNotEmpty() }?.get(0)
        )
        fragmentList.add(fragment0)

        val fragment1 = CustomerClearAccountSendSubListFragment.newInstance(
            1,
            mFrom,
            mCusId,
            mCusName,
            mDefaultModelList?.takeIf { it.isNotEmpty() }?.get(1)
        )
        fragmentList.add(fragment1)

        childFragmentManager.beginTransaction()
            .add(R.id.fl, fragment0, "0").add(R.id.fl, fragment1, "1")
            .hide(fragment0).hide(fragment1).commitAllowingStateLoss()


        // Each tab listener sets its own selected state and indicator, clears the other's, and
        // recomputes load-more, because each tab keeps its own hasNextPage.
        mTabLayout1.setOnClickListener {
            mCurrentIndex = 0

            mTabLayout1.isSelected = true
            mTabIndicator1.setNewVisibility(View.VISIBLE)
            mTabLayout2.isSelected = false
            mTabIndicator2.setNewVisibility(View.INVISIBLE)
            childFragmentManager.beginTransaction()
                .show(fragment0).hide(fragment1).commitAllowingStateLoss()
            setEnableLoadMore(mCurrentIndex)
        }
        mTabLayout2.setOnClickListener {
            mCurrentIndex = 1

            mTabLayout1.isSelected = false
            mTabIndicator1.setNewVisibility(View.INVISIBLE)
            mTabLayout2.isSelected = true
            mTabIndicator2.setNewVisibility(View.VISIBLE)
            childFragmentManager.beginTransaction()
                .show(fragment1).hide(fragment0).commitAllowingStateLoss()
            setEnableLoadMore(mCurrentIndex)
        }
    }

    /**
     * Load-more is recomputed first so it turns off as soon as the switch is checked. The children
     * re-filter only while the host is a BaseActivity.
     */
    private fun changShowData() {
        setEnableLoadMore(mCurrentIndex)
        (activity as BaseActivity?) ?: return
        fragmentList.forEach {
            it.changShowData()
        }
    }

    /**
     * Passes the call to the child at index, which defaults to the visible tab. isResetSelect is
     * handed on so the child resets its selection. Does nothing unless the host is a BaseActivity.
     */
    internal fun getList(isRefresh: Boolean, isResetSelect: Boolean = false, index: Int = mCurrentIndex) {
        (activity as BaseActivity?) ?: return
        fragmentList[index].getList(isRefresh, isResetSelect)
    }

    /**
     * Children call this after a load. The header or footer is closed even for a null model, but a
     * null model leaves the paging flags unchanged. Only refreshes touch the header: type 0 fills
     * the amounts and mSendAllCount, and any other type sets mOrderAllCount. Load-more is
     * recomputed for the reporting type, not for mCurrentIndex.
     */
    fun updateModel(
        type: Int,
        isRefresh: Boolean,
        model: CustomerClearAccountListModel?,
        hasNextPage: Boolean,
        allCount: Int,
    ) {
        (activity as BaseActivity?) ?: return
        mSrl.closeHeaderOrFooter()

        model ?: return

        if (isRefresh) {
            mModel = model
            // For example, drpPlusOrderCount 3 on a first-load refresh shows the tab bar and
            // reloads tab 1 with its selection reset. A null count is treated as 0.
            if ((model.drpPlusOrderCount ?: 0) > 0 && isFirstLoad) {
                mTabLayout.setNewVisibility(View.VISIBLE)
                fragmentList[1].getList(true, true)
            }

            when (type) {
                0 -> {
                    mAllUncollectedPriceTv.text = model.totalWaitAmount.formatNumberPrice()
                    mAllArHintPriceTv.text = getAllArHintPriceStr(model)?.formatNumberPrice()
                    mAllArTv.text = model.ar.formatNumberPrice()
                    mAccountBalanceTv.text = model.balance.formatNumberPrice()
                    mUnshippedBalanceTv.text = model.waitSentPayAmount.formatNumberPrice()
                    mSendAllCount = allCount
                    if (mFrom == FROM_CUSTOMER_DETAIL_ACTIVITY) {
                        // For detail entry, shows drpPlusOrderCount when it is above zero,
                        // otherwise the sum of both totals. For example, count 0 with
                        // mSendAllCount 5 and mOrderAllCount 2 gives "7"; mOrderAllCount comes
                        // from tab 1's last refresh.
                        mNoselectNumberTv.text = ((model.drpPlusOrderCount ?: 0).run {
                            if (this > 0) {
                                return@run this
                            } else mSendAllCount + mOrderAllCount
                        }).toString().formatNumber()
                    }
                }
                else -> mOrderAllCount = allCount
            }
        }
        // Stored even on a load-more, so the last page of a tab turns its load-more off.
        isLoadModelHm[type] = hasNextPage
        setEnableLoadMore(type)
    }

    /**
     * Off while only-selected is checked. Otherwise it uses the stored hasNextPage of that tab, or
     * false if the tab has not reported.
     */
    private fun setEnableLoadMore(type: Int) {
        mSrl.setEnableLoadMore(
            if (mOnlyShowSelectSc.isChecked) false
            else isLoadModelHm[type] ?: false
        )
    }

    /**
     * Replaces one tab's selection with the child's list (type 0 for sends, any other type for
     * orders), then rebuilds the bottom count text. Labels are 12dp; the total and the selected
     * count are 14dp bold.
     */
    fun updateList(type: Int, list: List<CustomerClearAccountListItemModel>) {
        (activity as BaseActivity?) ?: return
        if (type == 0) {
            mSelectSendList.clear()
            mSelectSendList.addAll(list)
        } else {
            mSelectOrderList.clear()
            mSelectOrderList.addAll(list)
        }
        mSelectNumberTv.setMoreStyle(
            TextMoreStyle.builder("共 ")
                .setTextSize(12.dp2px()).build(),
            TextMoreStyle.builder((mSendAllCount + mOrderAllCount).toString())
                .setTextSize(14.dp2px()).setTextStyle(Typeface.BOLD).build(),
            TextMoreStyle.builder("  已选 ")
                .setTextSize(12.dp2px()).build(),
            TextMoreStyle.builder((mSelectSendList.size + mSelectOrderList.size).toString())
                .setTextSize(14.dp2px()).setTextStyle(Typeface.BOLD).build()
        )

        // Amounts are added as decimal strings with NumberUtils.add, starting from "0".
        var moneyStr = "0"
        mSelectSendList.forEach {
            moneyStr = NumberUtils.add(moneyStr, it.waitAmount)
        }
        // Compares visibility with 0, which is View.VISIBLE, so the subtitles appear only when the
        // tab bar is visible and entry came from the list activity.
        if (mTabLayout.isEqualsVisibility(0) && mFrom == FROM_CUSTOMER_CLEAR_ACCOUNT_LIST_ACTIVITY) {
            mTabSub1.setNewVisibility(View.VISIBLE)
            mTabSub1.text = "共$mSendAllCount 已选${mSelectSendList.size} 共计${moneyStr.formatNumberPrice()}"
        }


        // moneyStr already holds the send total and keeps adding order amounts, while
        // moneyStrOrder holds orders only. For example, sends of 10 and 5 and an order of 20 give
        // 15 on tab 1, 20 on tab 2 and 35 on the bottom bar.
        var moneyStrOrder = "0"
        mSelectOrderList.forEach {
            moneyStrOrder = NumberUtils.add(moneyStrOrder, it.waitAmount)
            moneyStr = NumberUtils.add(moneyStr, it.waitAmount)
        }
        if (mTabLayout.isEqualsVisibility(0) && mFrom == FROM_CUSTOMER_CLEAR_ACCOUNT_LIST_ACTIVITY) {
            mTabSub2.setNewVisibility(View.VISIBLE)
            mTabSub2.text = "共$mOrderAllCount 已选${mSelectOrderList.size} 共计${moneyStrOrder.formatNumberPrice()}"
        }

        mSelectPriceTv.text = moneyStr.formatNumberPrice() //款+计划+订单
    }

    /**
     * Returns leftAr unchanged, null included.
     */
    private fun getAllArHintPriceStr(model: CustomerClearAccountListModel): String? {
        return model.leftAr
    }

    /**
     * Refresh reloads page one of the visible tab and load-more fetches its next page. The click
     * streams use preventMultipoint tied to viewLifecycleOwner.
     */
    private fun initEvent() {
        mSrl.setOnRefreshListener { getList(true) }
        mSrl.setOnLoadMoreListener { getList(false) }

        mAllArHintLl.preventMultipoint(
            viewLifecycleOwner
        ).subscribe {
            // When VersionDetailManager returns true, the tap stops here and the limit dialog is
            // not shown.
            if (VersionDetailManager.gotoVersionDetailActivity(
                    ActivityUtils.getCurrentActivity(),
                    "客户精细管理"
                )
            ) {
                return@subscribe
            }
            showDfInputNumber()
        }

        mAccountBalanceHintLl.preventMultipoint(
            viewLifecycleOwner
        ).subscribe {
            showDFDepositWithdrawal()
        }


        mUnshippedBalanceStrV.preventMultipoint(viewLifecycleOwner).subscribe {
            showDFUnshippedBalance()
        }

        //选中 - 清款
        handlePay(mPayTv.preventMultipoint())

        // TODO FREE VERSION FUNC LOCK PAY
        if (UserConfigManager.getVersionIsFree()) {
            // Adds a 14 by 14 lock drawable on the right of the button in the free version.
            ViewUtil.setRightBtnImg(mNoselectPayTv, resources.getDrawable(R.drawable.icon_lock), 0, 0, 14, 14)
        }
        //- 清款
        mNoselectPayTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // Like GO_PAY, but opens the list activity without the extra true argument.
            val modelList = arrayListOf<com.tortarel.juhuotong.speed.model.CustomerClearAccountListModel>()
            fragmentList.forEach { fragment ->
                modelList.add(fragment.createDefaultFilterModel())
            }
            CustomerClearAccountListActivity.startActivityForResult(
                this,
                mCusId,
                mCusName,
                modelList
            )
        }

        // TODO FREE VERSION FUNC LOCK OWNER BOOK STATEMENT
        if (UserConfigManager.getVersionIsFree()) {
            ViewUtil.setRightBtnImg(mNoselectAccountStatementTv, resources.getDrawable(R.drawable.icon_lock), 0, 0, 14, 14)
        }
        // - 流水账单
        mNoselectAccountStatementTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // The statement date picker opens only when the version check returns false.
            if (VersionDetailManager.gotoVersionDetailActivity(
                    ActivityUtils.getCurrentActivity(),
                    "流水账单"
                )
            ) {
                return@subscribe
            }
            showAccountStatementDatePickerWindow()
        }
    }

    /**
     * Reads the shown unshipped amount and strips the thousands separators. For example,
     * "1,200.00" becomes "1200.00" and opens the dialog, while a value equal to 0 only shows a
     * toast. After the dialog's callback, the current tab is refreshed.
     */
    private fun showDFUnshippedBalance() {
        if (NumberUtils.compareTo(
                mUnshippedBalanceTv.text.toString().replace(",", ""),
                "0"
            ) == 0
        ) {
            showToast("无相关单据")
            return
        }
        DFUnshippedGoods.showNow(childFragmentManager, mCusId) {
            getList(isRefresh = true)
        }
    }

    /** 显示日历 */
    private fun showAccountStatementDatePickerWindow() {
        // The initial range comes from DateUtil with offset -1. The left "重置" button resets the
        // picker through initDate and returns false; the right button generates the statement and
        // returns true.
        DFDateSelect.show(
            childFragmentManager,
            "选择对账单日期",
            DateUtil.getNextMonthFirstDay(DateUtil.YMD, -1),
            DateUtil.getNextMonthEndDay(DateUtil.YMD, -1),
            false, "重置",
            callback = object : DFDateSelect.Callback {
                override fun leftClick(datePicker: DFDateSelect): Boolean {
                    datePicker.initDate()
                    return false
                }

                override fun rightClick(startDate: String, endDate: String): Boolean {
                    generateSettleBill(startDate, endDate)
                    return true
                }
            }
        )
    }

    /** start 生成对账单 */
    private fun generateSettleBill(startDate: String, endDate: String) {
        // The activity is captured once so both callbacks dismiss the same progress dialog. On
        // success it opens the statement. On failure it shows the server message, and the dialog's
        // right button still opens the statement from the same response. A network error shows a
        // toast with the message.
        val activity = activity as BaseActivity? ?: return
        activity.showProgress()
        SettlementApi.generateSettleBill(
            mCusId, startDate, endDate,
            object : OkHttpCallback<GenerateAccountStatementModel>() {
                override fun onResponse(code: Int, response: GenerateAccountStatementModel, id: Int) {
                    activity.dismissProgress()
                    if (response.isSuccess()) {
                        // A null settleBillId is passed as an empty string.
                        gotoCustomerAccountStatementDetailActivity(response.isSend(), response.settleBillId ?: "")
                    } else {
                        DFIosStyleHint.showNow(
                            childFragmentManager, response.msg ?: "",
                            "取消", "我知道了",
                            object : DFIosStyleHint.Callback {
                                override fun rightClick() {
                                    gotoCustomerAccountStatementDetailActivity(response.isSend(), response.settleBillId ?: "")
                                }
                            }
                        )
                    }
                }

                override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    activity.dismissProgress()
                    ToastUtil.getInstance().showToast(errorMessage ?: "")
                }
            })
    }
    /** end 生成对账单 */

    internal fun gotoCustomerAccountStatementDetailActivity(clearModel: Boolean, statementId: String) {
        // true opens the send-dimension statement screen; false opens the order-dimension one.
        if (clearModel)
            CustomerAccountStatementSendDimensionActivity.startActivity(this, mCusName, mCusId, statementId)
        else CustomerAccountStatementOrderDimensionActivity.startActivity(this, mCusName, mCusId, statementId)
    }

    /**
     * Each tap copies both selection lists, so later updateList calls cannot change this pay. The
     * total and the ID list are built on the computation scheduler and come back through
     * autoDispose2MainE tied to viewLifecycleOwner. An empty snapshot short-circuits to "0" and an
     * empty list.
     */
    private fun handlePay(p: Observable<Unit>) {
        p.map { Pair(ArrayList(mSelectSendList), ArrayList(mSelectOrderList)) }
            .observeOn(Schedulers.computation())
            .map { (sendList, orderList) ->
                if (sendList.isEmpty() && orderList.isEmpty()) return@map Pair("0", arrayListOf<String>())
                val list = arrayListOf<String>()
                var moneyStr = "0"

                for (model in sendList) {
                    // Sends typed "初始欠款" are inserted at the front as that prefix plus oId; other
                    // sends use ioId, or "" if it is null. For example, sends s1 then an initial
                    // debt with oId 9, plus order 7, give ["初始欠款9", "s1", "ID_OID_7"].
                    if (model.type == "初始欠款") list.add(0, "初始欠款" + model.oId)//把初始欠款加到第一位
                    else list.add(model.ioId ?: "")
                    // A null waitAmount counts as "0" in the total.
                    moneyStr = NumberUtils.add(model.waitAmount ?: "0", moneyStr)
                }
                for (model in orderList) {
                    list.add("ID_OID_" + (model.oId ?: ""))
                    moneyStr = NumberUtils.add(model.waitAmount ?: "0", moneyStr)
                }
                Pair(moneyStr, list)
            }
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe {
                // The empty check reads the live lists, not the snapshot. On empty it clears
                // mIsUserYe and shows a toast that depends on the entry point.
                if (isSelectEmpty()) {
                    mIsUserYe = false
                    if (mFrom == FROM_CUSTOMER_CLEAR_ACCOUNT_LIST_ACTIVITY) {
                        ToastUtil.getInstance().showToast("请选择清账单据")
                    } else {
                        ToastUtil.getInstance().showToast("当前时间段未有未清账单据，请重新筛选")
                    }
                    return@subscribe
                }

                DFPay.showBuyersClearAccount(
                    childFragmentManager,
                    it.first,
                    mCusId,
                    mCusName,
                    it.second,
                    callback = object : DFPay.DissCallback {
                        // After a completed pay, both selections are cleared, every tab is
                        // refreshed with its selection reset, and the host activity's result is
                        // set to OK.
                        override fun callback() {
                            mSelectSendList.clear()
                            mSelectOrderList.clear()

                            for (index in fragmentList.indices) {
                                getList(isRefresh = true, isResetSelect = true, index) // 做选中状态的重置
                            }
                            activity?.setResult(Activity.RESULT_OK)
                        }

                        override fun dismissCallback() {
                            // Cleared so a later manual tap does not pay with the balance flag
                            // from the automatic path.
                            mIsUserYe = false
                        }
                    },
                    isUserYe = mIsUserYe
                )
            }
    }

    private fun isSelectEmpty() = mSelectSendList.isEmpty() && mSelectOrderList.isEmpty()

    /**
     * With no summary yet, it refreshes and asks the user to wait. Otherwise it needs the menu
     * permission, then prefills the dialog with maxAr to two decimals, orderAr and levelMaxAr. The
     * entered string goes to CustomerApi.setMaxAr; on success the current tab is refreshed so the
     * header limits update.
     */
    private fun showDfInputNumber() {
        if (mModel == null) {
            getList(true)
            showToast("重新获取数据中...")
            return
        }
        if (!MenuConfigManager.isMenuPermissions(childFragmentManager, "@更多-客户管理-设置客户欠款额度"))
            return
        val activity = getActivity() as BaseActivity? ?: return
        DFCustomerSetMaxAr.showNow(
            childFragmentManager,
            mModel?.maxAr.formatNumber(2),
            orderAr,
            mModel?.levelMaxAr,
        ) { maxArStr: String ->
            activity.showProgress()
            CustomerApi.setMaxAr(
                mCusId,
                maxArStr,//最大额度
                object : OkHttpCallback<String>() {
                    override fun onResponse(code: Int, response: String?, id: Int) {
                        activity.dismissProgress()
                        ToastUtil.getInstance().showSuccess("设置成功")

                        getList(true)
                    }

                    override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                        super.onError(code, errorMessage, id, okHttpRequest)
                        activity.dismissProgress()
                        ToastUtil.getInstance().showToast(errorMessage)
                    }
                }
            )
        }
    }

    /**
     * Read from mModel each time it is used; null while no summary has loaded.
     */
    private val orderAr: String?
        get() = mModel?.orderAr

    /**
     * Passes the shown balance with the commas removed, and 1 for detail entry or 3 otherwise as
     * the last argument. The result comes back through onActivityResult.
     */
    private fun showDFDepositWithdrawal() {
        RechargeWithdrawalActivity.startActivityForResultRechargeWithdrawal(
            this,
            mCusId,
            mCusName,
            mAccountBalanceTv.text.toString().replace(",", ""),
            if (mFrom == FROM_CUSTOMER_DETAIL_ACTIVITY) 1
            else 3
        )
    }
}
