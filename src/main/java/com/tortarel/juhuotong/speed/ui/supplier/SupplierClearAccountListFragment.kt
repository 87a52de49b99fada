/*
 * Shows one supplier's settlement documents as a paged list, filtered by date range, debt status
 * and sent status, and lets the user select unsettled rows to pay, top up or withdraw the balance,
 * or generate a statement. The filter state lives in mStartTimeSb, mEndTimeSb, mDebtList and
 * mSentList; getList reads it, and GetListMapper and GetListConsumer receive this fragment so they
 * can fill mList and the totals. Selection is kept in mSelectList, a subset of mList, with its
 * running total in mSelectPriceSb, and changSelectStatus redraws the bottom bar from both. The
 * "from" argument picks the mode: in list-activity mode the select-and-pay bar shows, otherwise a
 * bar that opens SupplierClearAccountListActivity with the current filters. When a
 * list-activity-mode view is destroyed it posts those filters over RxBus, and instances registered
 * in initRxBus adopt them and reload.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DFPayAll
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.event.SupplierClearAccountListFragmentEvent
import com.tortarel.jht.midappfeaturesmodule.event.SupplierClearAccountListFragmentEventTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SupplierSettleListItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SupplierSettleListModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.RechargeWithdrawalModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal.RechargeWithdrawalActivity
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.SupplierClearAccountListModel
import com.tortarel.juhuotong.speed.ui.supplier.DFSupplierClearAccountListFilter.DebtStatus
import com.tortarel.juhuotong.speed.ui.supplier.DFSupplierClearAccountListFilter.SentStatus
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList

import timber.log.Timber

/**
 * 供应商清账列表
 */
class SupplierClearAccountListFragment : BaseFragment() {
    /**
     * Falls back to FROM_CLEAR_ACCOUNT_LIST_ACTIVITY when the key is missing, so it is null only
     * when the fragment has no arguments; it picks the bottom bar, the empty-selection toast and
     * the recharge source code.
     */
    val mFrom: Int? by lazy {
        arguments?.getInt("from", FROM_CLEAR_ACCOUNT_LIST_ACTIVITY)
    }
    /**
     * Empty when absent; passed unchanged to every SettlementApi call and to the activities opened
     * from here.
     */
    private val mPutSupplierId: String by lazy {
        arguments?.getString("supplierId") ?: ""
    }
    private val mPutSupplierName: String by lazy {
        arguments?.getString("supplierName") ?: ""
    }
    /**
     * Each view is looked up on first access through requireView, so none of these may be read
     * before onCreateView has returned a view.
     */
    val mAllUncollectedPriceTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.all_uncollected_price_tv)
    }
    private val mAllUncollectedPriceHintStrTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.all_uncollected_price_hint_str_tv)
    }
    private val mAllArHintPriceIv: ImageView by lazy {
        requireView().findViewById<ImageView>(R.id.all_ar_hint_price_iv)
    }
    private val mAllArStrTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.all_ar_str_tv)
    }
    val mAllArTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.all_ar_tv)
    }
    private val mAccountBalanceHintLl: LinearLayout by lazy {
        requireView().findViewById<LinearLayout>(R.id.account_balance_hint_ll)
    }
    val mAccountBalanceTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.account_balance_tv)
    }
    private val mTimeLl: LinearLayout by lazy {
        requireView().findViewById<LinearLayout>(R.id.time_ll)
    }
    private val mDateTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.date_tv)
    }
    private val mFilterLl: LinearLayout by lazy {
        requireView().findViewById<LinearLayout>(R.id.filter_ll)
    }
    val mSrl: SmartRefreshLayout by lazy {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl)
    }
    val mRv: RecyclerView by lazy {
        requireView().findViewById<RecyclerView>(R.id.rv)
    }
    private val mSelectPayRl: RelativeLayout by lazy {
        requireView().findViewById<RelativeLayout>(R.id.select_pay_rl)
    }
    val mAllCheckIv: ImageView by lazy {
        requireView().findViewById<ImageView>(R.id.all_check_iv)
    }
    private val mSelectNumberTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.select_number_tv)
    }
    private val mSelectPriceTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.select_price_tv)
    }
    private val mPayTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.pay_tv)
    }
    private val mNoselectPayAccountStatementRl: RelativeLayout by lazy {
        requireView().findViewById<RelativeLayout>(R.id.noselect_pay_account_statement_rl)
    }
    val mNoselectNumberTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.noselect_number_tv)
    }
    private val mNoselectPayTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.noselect_pay_tv)
    }
    private val mNoselectAccountStatementTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.noselect_account_statement_tv)
    }
    /**
     * A new list seeded from the filter dialog's defaults, so the clear and addAll calls below
     * never change the shared default list.
     */
    private val mDebtList = arrayListOf<DebtStatus>().apply {
        addAll(DFSupplierClearAccountListFilter.sDefaultDebtList)
    }
    private val mSentList = arrayListOf<SentStatus>().apply {
        addAll(DFSupplierClearAccountListFilter.sDefaultSentList)
    }
    /**
     * Non-null only when initDefaultUi received a model, from the RxBus event or the
     * "defaultModel" argument; onDestroyView posts filters back only in that case.
     */
    private var mDefaultModel: SupplierClearAccountListModel? = null
    /**
     * The same instance is handed to the adapter in initRv, so rows change only through this list
     * plus a notify call.
     */
    val mList = arrayListOf<SupplierSettleListItemModel>()
    val mSelectList = arrayListOf<SupplierSettleListItemModel>()
    /**
     * StringBuilders serve as mutable holders for the date range; an empty start time means no
     * date filter and a blank date label.
     */
    val mStartTimeSb = StringBuilder("")
    val mEndTimeSb = StringBuilder("")
    /**
     * Running total of the selected rows as a plain number string; when changSelectStatus runs
     * with false it only displays this value, so code that changes mSelectList must keep it
     * current.
     */
    val mSelectPriceSb = StringBuilder("")
    var mRequestCurrent = 1//列表当前页
    var mAllCount = 0//列表总数量
    /**
     * Compared with mSelectList.size in changSelectStatus(false) to decide whether the select-all
     * box shows as checked.
     */
    var mIsNoOrderClearedCount = 0//列表未清单数量
    var mModel: SupplierSettleListModel? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results matter; a cancelled child screen leaves the list and the
        // activity result untouched.
        if (Activity.RESULT_OK != resultCode) return
        when (requestCode) {
            //充值提现
            80 -> {
                // When the recharge screen returns data, the two amounts are updated in place
                // without a reload; the let block yields Unit, so getList runs only when data is
                // null.
                data?.let {
                    val model = it.getParcelableExtra<RechargeWithdrawalModel>("RECHARGE_WITHDRAWAL_UPDATE_MODEL")
                    mAllUncollectedPriceTv.text = model?.latestTotalWaitAmount.formatNumberPrice()
                    mAccountBalanceTv.text = model?.latestAmount.formatNumberPrice()
                } ?: getList(true)
                // Passes success on to the hosting activity's caller so that screen can refresh
                // too.
                activity?.setResult(Activity.RESULT_OK)
            }
            else -> {
                // Any other request, such as returning from the list activity or the statement
                // screen, reloads from page one.
                getList(true)
                activity?.setResult(Activity.RESULT_OK)
            }
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // The first page is requested on lazy load rather than in onViewCreated.
        getList(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.appm_f_supplier_clear_account_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag("123===").d("清账列表Fragment onViewCreated->isHidden=${isHidden}")
        Timber.tag("123===").d("清账列表Fragment onViewCreated->getUserVisibleHint()=${userVisibleHint}")
        // Free-version users see a lock icon instead of the hint icon beside the total.
        if (UserConfigManager.getVersionIsFree()) {
            mAllArHintPriceIv.setImageResource(R.drawable.icon_lock)
        }
        initRxBus()
        initEvent()
        initRv()
        // Runs before the check box is set, so the "共 0  已选 0" text and the "0.00" price are drawn
        // once on an empty list.
        changSelectStatus(false)
        // Must come after changSelectStatus(false), which clears the box because the selection is
        // still empty.
        mAllCheckIv.isSelected = true//默认全选状态为选中

        // A null mFrom takes the same path as any non-list mode: payment is reached only through
        // the list activity.
        if (mFrom == null || mFrom != FROM_CLEAR_ACCOUNT_LIST_ACTIVITY) {
            mSelectPayRl.setNewVisibility(View.GONE)
            mNoselectPayAccountStatementRl.setNewVisibility(View.VISIBLE)
        } else {
            mSelectPayRl.setNewVisibility(View.VISIBLE)
            mNoselectPayAccountStatementRl.setNewVisibility(View.GONE)
        }
        // With null, the "defaultModel" argument is used; without either, the default status lists
        // and empty dates stay in place.
        initDefaultUi(null)
    }

    private fun initRxBus() {
        val rxBus = RxBus.get()
        // The subscription is tied to viewLifecycleOwner, so it ends with the view; errors go to
        // an empty consumer and are dropped.
        rxBus.register(
            SupplierClearAccountListFragmentEvent::class.java,
            viewLifecycleOwner,
            Consumer { t ->
                when (t.type) {
                    SupplierClearAccountListFragmentEventTypeEnum.REFRESH_DEFAULT_FILTER_UI -> {
                        // An event without a model is ignored; otherwise its filters replace the
                        // current ones and page one is reloaded.
                        val model = t.model as SupplierClearAccountListModel? ?: return@Consumer
                        initDefaultUi(model)
                        getList(true)
                    }
                }
            }, Consumer { }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only a list-activity-mode instance that started with given filters posts them, so the
        // instance that opened it can mirror any filter changes made here.
        if (mFrom != null && mFrom == FROM_CLEAR_ACCOUNT_LIST_ACTIVITY && mDefaultModel != null) {
            val rxBus = RxBus.get()
            rxBus.post(SupplierClearAccountListFragmentEvent(SupplierClearAccountListFragmentEventTypeEnum.REFRESH_DEFAULT_FILTER_UI, createDefaultFilterModel()))
        }
    }

    private fun initDefaultUi(defaultModel: SupplierClearAccountListModel?) {
        // An explicit model wins over the argument; if both are null the method returns before
        // touching any filter state.
        val model = defaultModel ?: arguments?.getParcelable<SupplierClearAccountListModel>("defaultModel")
        mDefaultModel = model
        if (mDefaultModel == null) return
        mStartTimeSb.clear()
        mStartTimeSb.append(mDefaultModel?.startTime ?: "")
        mEndTimeSb.clear()
        mEndTimeSb.append(mDefaultModel?.endTime ?: "")
        updateDateUi()
        mDebtList.clear()
        // A model with null lists empties the filter, which refreshFilterUi then shows as a
        // non-default, highlighted filter.
        mDebtList.addAll(mDefaultModel?.debtList ?: arrayListOf())
        mSentList.clear()
        mSentList.addAll(mDefaultModel?.sentList ?: arrayListOf())
        refreshFilterUi()
    }

    fun getList(isRefresh: Boolean) {
        // Does nothing unless the host is a BaseActivity, which supplies the progress dialog.
        val baseActivity = activity as BaseActivity? ?: return
        baseActivity.showProgress()
        val previousCurrent = mRequestCurrent
        // Refresh restarts at page 1 and load-more asks for the next page: at page 3 a load-more
        // requests page 4.
        mRequestCurrent = if (isRefresh) 1 else mRequestCurrent + 1
        // Statuses are sent as their keys; the mapper gets isRefresh so it knows whether to
        // replace or append the rows.
        SettlementApi.getSupplierSettleList(
            mPutSupplierId,
            mStartTimeSb.toString(),
            mEndTimeSb.toString(),
            mSentList.map { it.key }.toList(),
            mDebtList.map { it.key }.toList(),
            mRequestCurrent
        ).map(GetListMapper(isRefresh, this))
            .autoDispose2MainE(viewLifecycleOwner).subscribe(
            GetListConsumer(baseActivity, this, isRefresh), {
                // The error path hides the progress dialog itself and closes whichever refresh or
                // load-more spinner is running.
                baseActivity.dismissProgress()
                // A failed request puts the page counter back to its value before this request,
                // so the next load-more asks for the same page again.
                mRequestCurrent = previousCurrent
                mSrl.closeHeaderOrFooter()
                ToastUtil.getInstance().showToast(it.message ?: "")
            })
    }


    fun updateDateUi() {
        val startTime = mStartTimeSb.toString()
        // A blank start hides the range even if an end is set; otherwise each date's dashes become
        // dots, so yyyy-MM-dd is shown as yyyy.MM.dd.
        mDateTv.text = if (startTime.isEmpty()) {
            ""
        } else {
            "${mStartTimeSb.toString().replace("-", ".")} - ${mEndTimeSb.toString().replace("-", ".")}"
        }
    }

    /**
     * 列表数据初始化
     */
    private fun initRv() {
        // Pull-to-refresh reloads page one, and load-more fetches the next page through the same
        // getList.
        mSrl.setOnRefreshListener {
            getList(true)
        }
        mSrl.setOnLoadMoreListener {
            getList(false)
        }
        mRv.apply {
            // Draws a 1dp light grey divider between rows.
            addItemDecoration(
                UniversalItemDecoration(
                    1.dp2px(),
                    ColorDrawable(Color.parseColor("#F2F3F6"))
                )
            )
            // The adapter gets the fragment as well as mList, so rows can reach this fragment's
            // public state and methods.
            adapter = SupplierClearAccountAdapter(this@SupplierClearAccountListFragment, mList)
        }
    }

    /**
     * Rows for which this returns true are left out when selecting all and counted for the hint in
     * changSelectStatus.
     */
    fun isOrderCleared(supplierSettleListItemModel: SupplierSettleListItemModel): Boolean {
        //返回结果为 0 表 已清账（没有待清算金额，就不可以勾选）
        return NumberUtils.compareTo(supplierSettleListItemModel.waitAmount,"0") == 0
    }

    private fun initEvent() {
        //总待生成说明
        mAllArStrTv.preventMultipoint(viewLifecycleOwner).subscribe {
            showDfHint("当前客户所有未结清单据金额之和")
        }
        mAccountBalanceHintLl.preventMultipoint(viewLifecycleOwner).subscribe {
            showDFDepositWithdrawal()
        }
        mTimeLl.preventMultipoint(viewLifecycleOwner).subscribe {
            //选择日期
            showDatePickerWindow()
        }
        mFilterLl.preventMultipoint(viewLifecycleOwner).subscribe {
            //筛选状态
            showDfFilter()
        }
        mAllCheckIv.preventMultipointNo(viewLifecycleOwner).subscribe {
            changSelectStatus(true)
        }
        //付款
        handlePay(mPayTv.preventMultipoint())
        mNoselectPayTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // Opens the list activity with the current filters; its OK result reaches the else
            // branch of onActivityResult and reloads this list.
            SupplierClearAccountListActivity.startActivityForResult(this, mPutSupplierId, mPutSupplierName, createDefaultFilterModel())
        }
        //全部生成
        mNoselectAccountStatementTv.preventMultipoint(viewLifecycleOwner).subscribe {
            showAccountStatementDatePickerWindow()
        }
    }

    private fun createDefaultFilterModel(): SupplierClearAccountListModel {
        // Bundles the current date range and status lists for the list activity and for the RxBus
        // event in onDestroyView.
        return SupplierClearAccountListModel(mStartTimeSb.toString(), mEndTimeSb.toString(), mDebtList, mSentList)
    }

    private fun showAccountStatementDatePickerWindow() {
        // Date picker for a statement, with a range preset by DateUtil using an offset of -1.
        DFDateSelect.show(
            childFragmentManager,
            "选择对账单日期",
            DateUtil.getNextMonthFirstDay(DateUtil.YMD, -1),
            DateUtil.getNextMonthEndDay(DateUtil.YMD, -1),
            false,
            "重置",
            callback = object : DFDateSelect.Callback {


                // "重置" puts the picker back to its initial dates through initDate and returns
                // false.
                override fun leftClick(dfDateSelect: DFDateSelect): Boolean {
                    dfDateSelect.initDate()
                    return false
                }

                // Confirming starts statement generation for the chosen range and returns true.
                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    //生成结算单接口
                    generateSettleBill(startDateStr, endDateStr)
                    return true
                }
            }
        )
    }

    private fun generateSettleBill(startDateStr: String, endDateStr: String) {
        showProgress()
        SettlementApi.generateSupplierSettleBill(mPutSupplierId, startDateStr, endDateStr)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // A successful response opens the new statement, with an empty id if the response
                // lacks one; a refused one shows the server message in a hint dialog.
                if (it.isSuccess()) {
                    //进入单据维度
                    gotoCustomerAccountStatementDetailActivity(it.settleBillId ?: "")
                } else {
                    //提示
                    var cancelText = "取消"
                    var sureText = "我知道了"
                    DFIosStyleHint.showNow(childFragmentManager, it.msg ?: "", cancelText, sureText, object : DFIosStyleHint.Callback {})
                }
            }, {
                // Network or parse errors only hide the progress dialog and show a toast.
                dismissProgress()
                showToast(it.message ?: "")
            })
    }


    /**
     * 进入单据维度 结算单
     */
    fun gotoCustomerAccountStatementDetailActivity(accountStatementId: String) {
        SupplierAccountStatementOrderDimensionActivity.startActivity(this, mPutSupplierName, mPutSupplierId, accountStatementId)
    }

    private fun handlePay(p: Observable<Unit>) {
        // Copies mSelectList on the main thread before switching threads, so the sum below never
        // reads the live list.
        p.map { ArrayList(mSelectList) }
            .observeOn(Schedulers.computation())
            .map { selectList ->
                if (selectList.isNullOrEmpty()) {
                    // An empty selection yields a zero total and no ids; the subscriber still
                    // decides from the live list.
                    return@map Pair("0", arrayListOf<String>())
                }
                val idList = arrayListOf<String>()
                var priceSb = StringBuilder("0")
                for (model in selectList) {
                    idList.add(model.ioId ?: "")
                    // A missing waitAmount counts as 0 and a missing ioId is added as an empty id;
                    // selected amounts of 10.5 and 4.5 give a total equal to 15.
                    priceSb = StringBuilder(NumberUtils.add(model.waitAmount ?: "0", priceSb.toString()))
                }
                Pair(priceSb.toString(), idList)
            }
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe {
                // With nothing selected, the toast depends on mode: outside list mode it says the
                // period has no unsettled documents, otherwise it asks the user to select
                // documents.
                if (mSelectList.isNullOrEmpty()) {
                    if (mFrom == null || mFrom != FROM_CLEAR_ACCOUNT_LIST_ACTIVITY) {
                        ToastUtil.getInstance().showToast("当前时间段未有未清账单据，请重新筛选")
                    } else {
                        ToastUtil.getInstance().showToast("请选择清账单据")
                    }
                    return@subscribe
                }
                val updatePrice = it.first
                // Opens the payment dialog with the summed total and the id list;
                // HandlePayCallback gets this fragment to act on the outcome.
                DFPayAll.showSupplierClearAccount(childFragmentManager, updatePrice, mPutSupplierId, mPutSupplierName, it.second, HandlePayCallback(this))
            }
    }

    private fun showDFDepositWithdrawal() {
        // Strips thousands separators from the shown balance, so "1,234.50" is sent as "1234.50".
        val balanceAmount = mAccountBalanceTv.text.toString().replace(",", "")
        // Detail-activity mode passes source code 2, every other mode 5; the recharge result is
        // handled in onActivityResult.
        val from = if (mFrom != null && mFrom == FROM_DETAIL_ACTIVITY) {
            2
        } else {
            5
        }
        RechargeWithdrawalActivity.startActivityForResultRechargeWithdrawal(this, mPutSupplierId, mPutSupplierName, balanceAmount, from)
    }

    private fun showDfFilter() {
        // The dialog gets the current lists; its callback replaces their contents, restyles the
        // filter button and reloads page one.
        DFSupplierClearAccountListFilter.show(childFragmentManager, mDebtList, mSentList, object : DFSupplierClearAccountListFilter.Callback {
            override fun callback(isDefault: Boolean, debtList: ArrayList<DebtStatus>, sentList: ArrayList<SentStatus>) {
                mDebtList.clear()
                mDebtList.addAll(debtList)
                mSentList.clear()
                mSentList.addAll(sentList)
                refreshFilterUi()
                getList(true)
            }
        })
    }

    private fun refreshFilterUi() {
        //已发货 已结清单 待付款 退款待结清
        if (mDebtList.size == 2 && mSentList.size == 1 && mSentList.contains(SentStatus.SENT)
            && !mDebtList.contains(DebtStatus.SETTLED) && mDebtList.contains(DebtStatus.WAITPAY) && mDebtList.contains(DebtStatus.RETURNPAY)
        ) {
            mFilterLl.setBackgroundColor(Color.TRANSPARENT)
        } else {
            mFilterLl.background = ResourcesCompat.getDrawable(resources, R.drawable.rectangle_ecf1fe_2dr, null)
        }
    }

    private fun showDatePickerWindow() {
        // Stops without opening the picker when the menu permission check fails.
        if (!MenuConfigManager.isMenuPermissions(childFragmentManager, "@更多-供应商管理-生成对账单")) return
        DFDateSelect.show(
            childFragmentManager,
            startTime = mStartTimeSb.toString(),
            endTime = mEndTimeSb.toString(),
            callback = object : DFDateSelect.Callback {


                override fun leftClick(dfDateSelect: DFDateSelect): Boolean {
                    return super.leftClick(dfDateSelect)
                }

                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    // The chosen range replaces the stored one, the label is redrawn and page one
                    // is reloaded before the default result is returned.
                    mStartTimeSb.clear()
                    mStartTimeSb.append(startDateStr)
                    mEndTimeSb.clear()
                    mEndTimeSb.append(endDateStr)
                    updateDateUi()
                    getList(true)
                    return super.rightClick(startDateStr, endDateStr)
                }
            }
        )
    }

    /**
     *  false 刷新列表逻辑 true 点击全选
     */
    fun changSelectStatus(isClickAll: Boolean) {
        // A tap on select-all toggles the box, but an empty list always leaves it unchecked;
        // checking it selects every unsettled row, so 5 rows with 2 settled select 3 and the hint
        // reports mAllCount and 2.
        if (isClickAll) {
            mAllCheckIv.isSelected = mList.isNotEmpty() && !mAllCheckIv.isSelected
            mSelectList.clear()
            if (mAllCheckIv.isSelected) {
                var noClearedCount = 0
                for (t in mList) {
                    if (!isOrderCleared(t)) {
                        mSelectList.add(t)
                    } else {
                        noClearedCount++
                    }
                }
                if (noClearedCount != 0) {
                    showDfHint("共${mAllCount}单，其中${noClearedCount}单已付款无需收款。")
                }
            }
            // The non-null payload tells the adapter to rebind every visible row's check state.
            mRv.adapter?.notifyItemRangeChanged(0, mList.size, "")
        } else {
            // Without a tap the box shows checked only when every unsettled row is selected,
            // judged by mIsNoOrderClearedCount.
            mAllCheckIv.isSelected =
                mSelectList.isNotEmpty() && mIsNoOrderClearedCount == mSelectList.size
        }
        // Bottom bar text "共 N  已选 M", where N is the list total from the server and M the
        // selection size.
        mSelectNumberTv.setMoreStyle(
            TextMoreStyle.builder("共 ").setTextSize(12.dp2px()).build(),
            TextMoreStyle.builder("${mAllCount}").setTextSize(14.dp2px())
                .setTextStyle(Typeface.BOLD)
                .build(),
            TextMoreStyle.builder("  已选 ").setTextSize(12.dp2px()).build(),
            TextMoreStyle.builder("${mSelectList.size}").setTextSize(14.dp2px())
                .setTextStyle(Typeface.BOLD)
                .build(),
        )
        // An empty selection always shows "0.00" and resets the stored total.
        if (mSelectList.isNullOrEmpty()) {
            mSelectPriceTv.text = "0.00"
            mSelectPriceSb.clear()
        } else {
            if (!isClickAll) {
                mSelectPriceTv.text = mSelectPriceSb.toString().formatNumberPrice()
            } else {
                // After select-all the total is recalculated from a snapshot on a computation
                // thread, then stored and shown on the main thread; errors are ignored and the old
                // text stays.
                Observable.just(ArrayList(mSelectList))
                    .map {
                        var priceSb = StringBuilder("0")
                        for (model in it) {
                            priceSb = StringBuilder(NumberUtils.add(priceSb.toString(), model.waitAmount))
                        }
                        priceSb.toString()
                    }.subscribeOn(Schedulers.computation())
                    .autoDispose2MainE(viewLifecycleOwner)
                    .subscribe(
                        {
                            mSelectPriceSb.clear()
                            mSelectPriceSb.append(it)
                            mSelectPriceTv.text = mSelectPriceSb.toString().formatNumberPrice()
                        }, {
                        }
                    )
            }
        }
    }

    private fun showDfHint(hintStr: String) {
        DFIosStyleHint.showIKnow(childFragmentManager, hintStr)
    }

    companion object {
        const val FROM_CLEAR_ACCOUNT_LIST_ACTIVITY = 1 //从清账列表 页面跳转
        const val FROM_DETAIL_ACTIVITY = 2 //从清账列表_详情 页面跳转
        /**
         * The default model goes into the arguments only when given, so initDefaultUi finds null
         * otherwise and the default filters remain.
         */
        fun newInstance(from: Int, supplierId: String, supplierName: String, defaultModel: SupplierClearAccountListModel? = null): SupplierClearAccountListFragment {
            val args = Bundle()
            args.putInt("from", from)
            args.putString("supplierId", supplierId)
            args.putString("supplierName", supplierName)
            defaultModel?.let {
                args.putParcelable("defaultModel", it)
            }
            val fragment = SupplierClearAccountListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
