/*
 * Shows one customer's settlement orders, filtered by a date range, debt status, sent status and
 * shops, in a paged pull-to-refresh list, and lets the user pick orders and open a pay dialog for
 * the summed outstanding amount. The filter lives in mStartTimeP, mEndTimeP and three lists;
 * getList turns them into a SettlementApi request whose result goes to separate mapper and
 * consumer objects, which receive the fragment. mList holds loaded rows, mShowList is what the
 * adapter draws, and mSelectList holds picked rows; the "only selected" switch swaps mShowList
 * between the other two. Filters come from the arguments, an RxBus event or JSON saved in
 * LocalTagManager. newInstance may return a different fragment class, depending on
 * CustomerClearModelManager.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.isEqualsVisibility
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DFPay
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.event.CustomerClearAccountListFragmentEvent
import com.tortarel.jht.midappfeaturesmodule.event.CustomerClearAccountListFragmentEventTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal.RechargeWithdrawalActivity
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFCustomerSetMaxAr
import com.tortarel.juhuotong.speed.model.CustomerClearAccountListModel
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

/**
 * Every lazy view field below calls requireView(), so none of them may be read before
 * onViewCreated or after the view is destroyed.
 */
class CustomerClearAccountListFragment : BaseFragment() {

    /**
     * Read by showDfInputNumber and getOrderAr; while it is null, tapping the limit row starts a
     * refresh instead of opening the limit dialog.
     */
    var mModel: com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListModel? = null
    /**
     * Nullable because arguments may be null; a missing key gives 1, which equals
     * FROM_CUSTOMER_CLEAR_ACCOUNT_LIST_ACTIVITY, while null arguments give null, which fails every
     * takeIf check on this value.
     */
    val mFrom by lazy { arguments?.getInt("from", 1) }
    /**
     * Becomes an empty string when the argument is missing; it is still sent as-is in every
     * request.
     */
    private val mCusId by lazy { arguments?.getString("cusId").orEmpty() }
    private val mCusName by lazy { arguments?.getString("cusName").orEmpty() }

    /**
     * Selected shop filter; getList sends the ids, and refreshFilterUi treats an empty list as
     * part of the default filter.
     */
    private val mShopList = ArrayList<DFModelBeanImpl>()

    /**
     * Starts from the filter dialog's defaults; only each entry's key is sent to the server.
     */
    private val mDebtList = ArrayList<DFCustomerClearAccountListFilter.DebtStatus>().apply {
        addAll(DFCustomerClearAccountListFilter.sDefaultDebtList)
    }
    private val mSentList = ArrayList<DFCustomerClearAccountListFilter.SentStatus>().apply {
        addAll(DFCustomerClearAccountListFilter.sDefaultSentList)
    }

    /**
     * Top summary row; the ones that are not private are read from code outside this class.
     */
    val mAllUncollectedPriceTv by lazy { requireView().findViewById<TextView>(R.id.all_uncollected_price_tv) }
    private val mAllUncollectedPriceHintStrTv by lazy { requireView().findViewById<TextView>(R.id.all_uncollected_price_hint_str_tv) }
    private val mAllArHintLl by lazy { requireView().findViewById<LinearLayout>(R.id.all_ar_hint_ll) }
    val mAllArHintPriceTv by lazy { requireView().findViewById<TextView>(R.id.all_ar_hint_price_tv) }
    private val mAllArHintPriceIv by lazy { requireView().findViewById<ImageView>(R.id.all_ar_hint_price_iv) }
    private val mAllArStrTv by lazy { requireView().findViewById<TextView>(R.id.all_ar_str_tv) }
    val mAllArTv by lazy { requireView().findViewById<TextView>(R.id.all_ar_tv) }
    private val mAccountBalanceHintLl by lazy { requireView().findViewById<LinearLayout>(R.id.account_balance_hint_ll) }
    val mAccountBalanceTv by lazy { requireView().findViewById<TextView>(R.id.account_balance_tv) }
    private val mTimeLl by lazy { requireView().findViewById<LinearLayout>(R.id.time_ll) }
    private val mDateTv by lazy { requireView().findViewById<TextView>(R.id.date_tv) }
    private val mFilterLl by lazy { requireView().findViewById<LinearLayout>(R.id.filter_ll) }
    val mSrl by lazy { requireView().findViewById<SmartRefreshLayout>(R.id.srl) }
    val mRv by lazy { requireView().findViewById<RecyclerView>(R.id.rv) }

    /**
     * Selection and pay bar, visible only when the screen is opened from the clear-account list.
     */
    private val mSelectPayRl by lazy { requireView().findViewById<RelativeLayout>(R.id.select_pay_rl) }
    val mAllCheckLl by lazy { requireView().findViewById<LinearLayout>(R.id.all_check_ll) }
    val mOnlyShowSelectSc by lazy { requireView().findViewById<SwitchCompat>(R.id.select_pay_only_show_select_sc) }
    private val mSelectNumberTv by lazy { requireView().findViewById<TextView>(R.id.select_number_tv) }
    private val mSelectPriceTv by lazy { requireView().findViewById<TextView>(R.id.select_price_tv) }
    val mPayTv by lazy { requireView().findViewById<TextView>(R.id.pay_tv) }

    /**
     * Pay and statement bar shown for every other origin, with no per-row selection.
     */
    private val mNoselectPayAccountStatementRl by lazy { requireView().findViewById<RelativeLayout>(R.id.noselect_pay_account_statement_rl) }
    val mNoselectNumberTv by lazy { requireView().findViewById<TextView>(R.id.noselect_number_tv) }
    private val mNoselectPayTv by lazy { requireView().findViewById<TextView>(R.id.noselect_pay_tv) }
    private val mNoselectAccountStatementTv by lazy { requireView().findViewById<TextView>(R.id.noselect_account_statement_tv) }


    /**
     * All rows loaded so far across pages; setEnableLoadMore compares its size with mAllCount.
     */
    val mList = ArrayList<CustomerClearAccountListItemModel>()
    /**
     * The adapter holds this exact list, so any change to it must be followed by a notify call.
     */
    val mShowList = ArrayList<CustomerClearAccountListItemModel>()
    val mSelectList = ArrayList<CustomerClearAccountListItemModel>()
    /**
     * The custom dates use '-' separators, which updateDateUi turns into '.' for display.
     */
    var mStartTimeP = "" to ""        //第一个：  今日/昨日/自定义.....  第二个：自定义时间
    var mEndTimeP = "" to ""
    /**
     * Running sum of the selected rows' waitAmount as a decimal string; when one row is toggled,
     * changSelectStatus(false) shows it as it stands, so code that changes mSelectList must also
     * update this.
     */
    val mSelectPriceSb = StringBuilder("")

    /**
     * Non-null only when a model came from the arguments or an RxBus event; it decides whether
     * dates are restored and whether onDestroyView posts the filter back.
     */
    private var mDefaultModel: CustomerClearAccountListModel? = null

    /**
     * Compared with mSelectList.size to decide whether the all-check row shows as checked.
     */
    var mIsNoOrderClearedCount = 0

    /**
     * Total order count; load-more stays enabled while it exceeds mList.size.
     */
    var mAllCount = 0
    /**
     * One-based page number of the last request.
     */
    private var mRequestCurrent = 1

    /**
     * Passed to DFPay and reset to false when pay is tapped with nothing selected.
     */
    var mIsUserYe = false

    /**
     * Ignores any result that is not RESULT_OK; every OK branch also sets RESULT_OK on the host
     * activity so its own caller learns that data changed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode)
            return

        when (requestCode) {
            10 -> {
                getList(true)
                activity?.setResult(Activity.RESULT_OK)
            }

            // When data comes back, the two totals are set from the returned DistributorModel with
            // no reload; without data the whole list is fetched again.
            80 -> {
                if (data != null) {
                    val model = data.getParcelableExtra<DistributorModel>(
                        "RECHARGE_WITHDRAWAL_UPDATE_MODEL"
                    )
                    //直接使用返回的客户数据更新 未收款 和 账户余额
                    mAllUncollectedPriceTv.text = model?.calcAr.formatNumberPrice()
                    mAccountBalanceTv.text = model?.amount.formatNumberPrice()
                } else {
                    getList(true)
                }
                activity?.setResult(Activity.RESULT_OK)
            }

            else -> {
                getList(true)
                activity?.setResult(Activity.RESULT_OK)
            }
        }

    }

    /**
     * Inflates without attaching, as the fragment manager adds the view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.appm_f_customer_clear_account_list, container, false)

    /**
     * Order matters: click handlers and the adapter are set before changSelectStatus(false) writes
     * the initial count and "0.00" price, and initDefaultUi runs last because it may call
     * updateDateUi and refreshFilterUi on views already set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Timber.tag("123===").d("清账列表Fragment onViewCreated->isHidden=${isHidden}")
        Timber.tag("123===").d("清账列表Fragment onViewCreated->getUserVisibleHint()=${userVisibleHint}")

        // The free version marks the limit row with a lock icon.
        if (UserConfigManager.getVersionIsFree())
            mAllArHintPriceIv.setImageResource(R.drawable.icon_lock)

        initRxBus()

        initEvent()

        initRv()

        changSelectStatus(false)
        // Sets the all-check row to selected after changSelectStatus(false) cleared it, because
        // the selection is empty.
        mAllCheckLl.isSelected = true
        // Only the clear-account list origin shows the selection bar; any other value, null
        // included, shows the pay and statement bar instead.
        mFrom.takeIf { it == FROM_CUSTOMER_CLEAR_ACCOUNT_LIST_ACTIVITY }?.let {
            mAllCheckLl.setNewVisibility(View.VISIBLE)
            mSelectPayRl.setNewVisibility(View.VISIBLE)

            mNoselectPayAccountStatementRl.setNewVisibility(View.GONE)
        } ?: run {
            mAllCheckLl.setNewVisibility(View.GONE)
            mSelectPayRl.setNewVisibility(View.GONE)

            mNoselectPayAccountStatementRl.setNewVisibility(View.VISIBLE)
        }

        //根据用户上次选择的筛选条件显示
        initDefaultUi()
    }

    /**
     * Subscription tied to viewLifecycleOwner; a refresh-filter event applies its model and
     * reloads page one, and a pay event opens the clear-account list for result with the current
     * filter.
     */
    private fun initRxBus() {
        RxBus.get().register(
            CustomerClearAccountListFragmentEvent::class.java,
            viewLifecycleOwner,
            Consumer { it ->
                if (it.type == CustomerClearAccountListFragmentEventTypeEnum.REFRESH_DEFAULT_FILTER_UI) {
                    // A null model ends handling; a non-null model of another type would throw on
                    // the cast.
                    val model = it.model as CustomerClearAccountListModel? ?: return@Consumer

                    initDefaultUi(model)

                    getList(true)
                } else if (it.type == CustomerClearAccountListFragmentEventTypeEnum.PAY) {
                    // The trailing true is passed only on this path; the button on mNoselectPayTv
                    // opens the same screen without it.
                    CustomerClearAccountListActivity.startActivityForResult(
                        this@CustomerClearAccountListFragment,
                        mCusId, mCusName,
                        arrayListOf(createDefaultFilterModel()),
                        true
                    )
                }
            },
            InitRxBusErrorConsumer
        )
    }

    /**
     * Posts the current filter only when opened from the clear-account list with a default model,
     * so instances still listening reload with it.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        mFrom.takeIf { it == FROM_CUSTOMER_CLEAR_ACCOUNT_LIST_ACTIVITY && null != mDefaultModel }?.let {
            RxBus.get().post(
                CustomerClearAccountListFragmentEvent(
                    CustomerClearAccountListFragmentEventTypeEnum.REFRESH_DEFAULT_FILTER_UI,
                    createDefaultFilterModel()
                )
            )
        }
    }

    /**
     * The default argument reads "defaultModel" from the arguments, so calling with no value uses
     * the launch filter.
     */
    private fun initDefaultUi(
        model: CustomerClearAccountListModel? =
            arguments?.getParcelable<CustomerClearAccountListModel>("defaultModel")
    ) {
        // Set even when null, which turns off date restoring and the post in onDestroyView.
        mDefaultModel = model

        (model ?: runCatching {
            val g = LocalTagManager.customerClearAccountListFragmentFilter
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    GsonFactory.getSingletonGson().fromJson(
                        it, CustomerClearAccountListModel::class.java
                    )
                }

            // Saved shops are matched by id against ShopGroupManager's current list and rebuilt
            // from it, so a saved A and B with current shops B and C give just B.
            g?.takeIf { it.shopList?.isNullOrEmpty() == false }?.let {
                it.shopList = ArrayList(
                    ShopGroupManager.getInstance().shopList.filter { shop ->
                        it.shopList.any { baseShop -> baseShop.id == shop.shopId }
                    }.map { shop ->
                        DFModelBeanImpl(shop.shopName, shop.shopId, model = shop)
                    }
                )
            }
            g
        }.getOrNull())?.also {
            // Dates are restored only when a model was given explicitly; a filter loaded from
            // saved JSON brings back shops and statuses but keeps the current dates.
            mDefaultModel?.let { _ ->
                mStartTimeP = it.startTime
                mEndTimeP = it.endTime
                updateDateUi()
            }

            // Lists are cleared and refilled rather than replaced, because mDebtList, mSentList
            // and mShopList are vals.
            mShopList.clear()
            mShopList.addAll(it.shopList)

            mDebtList.clear()
            mDebtList.addAll(it.debtList)
            mSentList.clear()
            mSentList.addAll(it.sentList)

            refreshFilterUi()
        }
    }

    /**
     * The first load happens here rather than in onViewCreated; isAutoClear defaults to false when
     * absent.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()

        getList(true, arguments?.getBoolean("isAutoClear", false) ?: false)
    }

    /**
     * Does nothing unless the host is a BaseActivity. A refresh asks for page 1 and load-more for
     * the next page, so after pages 1 and 2 load-more asks for page 3; the status and shop filters
     * become key lists in a Triple, and the date pair is resolved inside flatMap, so values set
     * just before the call are used.
     */
    fun getList(isRefresh: Boolean, isAutoClear: Boolean = false) {
        val activity = activity as BaseActivity? ?: return

        activity.showProgress()

        val previousCurrent = mRequestCurrent
        if (isRefresh) {
            mRequestCurrent = 1
        } else {
            mRequestCurrent++
        }

        // Rows are mapped on the computation scheduler by GetListMapper and then handed on the
        // main thread to GetListConsumer, which also receives isAutoClear.
        Observable.just("")
            .map {
                Triple(
                    ArrayList<String>().apply {
                        mDebtList.forEach { add(it.key) }
                    },
                    ArrayList<String>().apply {
                        mSentList.forEach { add(it.key) }
                    },
                    ArrayList<String>().apply {
                        mShopList.forEach { add(it.id) }
                    }
                )
            }
            .flatMap {
                val time = DateUtil.getJhtDate(mStartTimeP, mEndTimeP)
                SettlementApi.getOrderSettleList(mRequestCurrent, mCusId, time.first, time.second, it.first, it.second, it.third)
            }
            .observeOn(Schedulers.computation())
            .map(GetListMapper(isRefresh, this))
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe(
                GetListConsumer(activity, this, isRefresh, isAutoClear),
                Consumer {
                    // The page number goes back to its value before this request, so the next
                    // load-more asks for the same page again instead of skipping it.
                    mRequestCurrent = previousCurrent

                    // The failure path must hide the progress and close the header or footer
                    // itself, otherwise the refresh spinner stays open.
                    activity.dismissProgress()
                    mSrl.closeHeaderOrFooter()

                    ToastUtil.getInstance().showToast(it.message.orEmpty())
                }
            )
    }

    /**
     * In only-selected mode paging is turned off and the all-check row hidden, INVISIBLE keeping
     * its space when the pay bar is shown. Otherwise 45 total with 40 loaded keeps load-more on,
     * and 45 loaded turns it off.
     */
    fun setEnableLoadMore() {
        //进入过滤明细模式则不允许加载更多
        if (mOnlyShowSelectSc.isChecked) {
            mSrl.setEnableLoadMore(false)
            mAllCheckLl.setNewVisibility(
                if (mSelectPayRl.isEqualsVisibility(View.VISIBLE)) View.INVISIBLE else View.GONE
            )
        } else {
            mSrl.setEnableLoadMore(mAllCount > mList.size)
            mAllCheckLl.setNewVisibility(
                if (mSelectPayRl.isEqualsVisibility(View.VISIBLE)) View.VISIBLE else View.GONE
            )
        }
    }

    /**
     * Returns the model's leftMaxAr without any formatting.
     */
    fun getAllArHintPriceStr(it: com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListModel) = it.leftMaxAr

    /**
     * A custom range shows both custom dates joined by " - "; any preset shows only its label.
     */
    fun updateDateUi() {
        mDateTv.text = if (mStartTimeP.first == "自定义") {
            "${
                mStartTimeP.second.replace("-", ".")
            } - ${
                mEndTimeP.second.replace("-", ".")
            }"
        } else {
            mStartTimeP.first
        }
    }

    /**
     * Refresh reloads page one and load-more fetches the next page; the adapter is given mShowList
     * itself, not a copy.
     */
    private fun initRv() {
        mSrl.setOnRefreshListener {
            getList(true)
        }
        mSrl.setOnLoadMoreListener {
            getList(false)
        }

        // One-dp divider drawn between rows.
        mRv.addItemDecoration(UniversalItemDecoration(1.dp2px(), ColorDrawable(Color.parseColor("#F2F3F6"))))
        mRv.adapter = CustomerClearAccountListAdapter(this, mShowList)
    }

    /**
     * 待收金额为 0 视为单据已付款
     */
    fun isOrderCleared(t: CustomerClearAccountListItemModel) = NumberUtils.compareTo(t.waitAmount, "0") == 0

    /**
     * Click streams are bound to viewLifecycleOwner. The limit row and the statement button first
     * call VersionDetailManager and stop when it returns true.
     */
    private fun initEvent() {
        mAllArHintLl.preventMultipoint(viewLifecycleOwner).subscribe {
            if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity() as Context, "客户精细管理")) {
                return@subscribe
            }

            showDfInputNumber()
        }
        mAccountBalanceHintLl.preventMultipoint(viewLifecycleOwner).subscribe {
            showDFDepositWithdrawal()
        }

        mTimeLl.preventMultipoint(viewLifecycleOwner).subscribe {
            showDFDate()
        }
        mFilterLl.preventMultipoint(viewLifecycleOwner).subscribe {
            showDfFilter()
        }

        // Any switch change rebuilds mShowList and updates paging.
        mOnlyShowSelectSc.setOnCheckedChangeListener { _, _ ->
            changShowData()
        }

        mAllCheckLl.preventMultipointNo(viewLifecycleOwner).subscribe {
            changSelectStatus(true)
        }

        // handlePay itself binds the stream to the view lifecycle further down its chain.
        handlePay(mPayTv.preventMultipoint())

        // In the free version the button only gets a lock icon; its click still opens the
        // clear-account list.
        if (UserConfigManager.getVersionIsFree()) {
            ViewUtil.setRightBtnImg(mNoselectPayTv, resources.getDrawable(R.drawable.icon_lock), 0, 0, 14, 14)
        }
        // The result comes back through the else branch of onActivityResult, which reloads page
        // one.
        mNoselectPayTv.preventMultipoint(viewLifecycleOwner).subscribe {
            CustomerClearAccountListActivity.startActivityForResult(this, mCusId, mCusName, arrayListOf(createDefaultFilterModel()))
        }

        if (UserConfigManager.getVersionIsFree()) {
            ViewUtil.setRightBtnImg(mNoselectAccountStatementTv, resources.getDrawable(R.drawable.icon_lock), 0, 0, 14, 14)
        }
        mNoselectAccountStatementTv.preventMultipoint(viewLifecycleOwner).subscribe {
            if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity() as Context, "流水账单")) {
                return@subscribe
            }

            showAccountStatementDatePickerWindow()
        }
    }

    /**
     * Contents are copied into mShowList, and the whole list is redrawn because every row may
     * differ.
     */
    private fun changShowData() {
        mShowList.clear()
        if (mOnlyShowSelectSc.isChecked) mShowList.addAll(mSelectList)
        else mShowList.addAll(mList)
        mRv.adapter?.notifyDataSetChanged()

        setEnableLoadMore()
    }

    /**
     * Current dates, statuses and shops in one model, used for the RxBus post, the saved JSON and
     * the list screen's launch arguments.
     */
    private fun createDefaultFilterModel() = CustomerClearAccountListModel(
        mStartTimeP, mEndTimeP,
        mDebtList, mSentList,
        mShopList,
    )

    /**
     * The range comes from DateUtil.getNextMonthFirstDay and getNextMonthEndDay at offset -1; the
     * left button is labelled "重置".
     */
    private fun showAccountStatementDatePickerWindow() {
        DFDateSelect.show(
            childFragmentManager,
            "选择对账单日期",
            DateUtil.getNextMonthFirstDay(DateUtil.YMD, -1),
            DateUtil.getNextMonthEndDay(DateUtil.YMD, -1),
            false,
            "重置",
            callback = object : DFDateSelect.Callback {

                //点击重置后弹窗内容重置
                override fun leftClick(select: DFDateSelect): Boolean {
                    select.initDate()
                    return false
                }

                // Confirming asks the server to build a statement for the chosen range.
                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    generateSettleBill(startDateStr, endDateStr)
                    return true
                }

            }
        )
    }

    /**
     * Needs a BaseActivity host; the progress shown here is handed, with the activity, to
     * GenerateSettleBillCallback, which takes the response.
     */
    private fun generateSettleBill(startDateStr: String, endDateStr: String) {
        val activity: BaseActivity = activity as BaseActivity? ?: return
        activity.showProgress()

        SettlementApi.generateSettleBill(mCusId, startDateStr, endDateStr, GenerateSettleBillCallback(activity, this))
    }

    /**
     * [clearModel] 是否是清账模式 使用这个开关 可以直接切换模式
     */
    fun gotoCustomerAccountStatementDetailActivity(clearModel: Boolean, statementId: String) {
        // Both targets get the same three values in the same order; only the destination screen
        // changes.
        if (clearModel) CustomerAccountStatementSendDimensionActivity.startActivity(
            this,
            mCusName,
            mCusId,
            statementId
        )
        else CustomerAccountStatementOrderDimensionActivity.startActivity(
            this,
            mCusName,
            mCusId,
            statementId
        )
    }

    /**
     * 付款 | 收款  底下统一按钮
     */
    private fun handlePay(p: Observable<Unit>) {
        // The selection is copied on the main thread before summing on the computation scheduler,
        // so later UI changes to mSelectList do not touch the list being summed. Each waitAmount,
        // null taken as "0", is added as a decimal string, so 12.5, null and 3 sum to 15.5; a null
        // oId becomes an empty id.
        p.map { ArrayList(mSelectList) }
            .observeOn(Schedulers.computation())
            .map { selectList ->
                if (selectList.isEmpty()) return@map "0" to ArrayList<String>()

                val orderIdList = ArrayList<String>()
                val priceSb = StringBuilder("0")
                selectList.forEach {
                    orderIdList.add(it.oId.orEmpty())

                    val price = NumberUtils.add(it.waitAmount ?: "0", priceSb.toString())
                    priceSb.clear()
                    priceSb.append(price)
                }
                priceSb.toString() to orderIdList
            }
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe {
                // Checks the live list, not the copy; the empty-selection message differs by
                // origin.
                if (mSelectList.isEmpty()) {
                    mIsUserYe = false
                    mFrom.takeIf { it == FROM_CUSTOMER_CLEAR_ACCOUNT_LIST_ACTIVITY }?.let {
                        ToastUtil.getInstance().showToast("请选择清账单据")
                    } ?: run {
                        ToastUtil.getInstance().showToast("当前时间段未有未清账单据，请重新筛选")
                    }
                    return@subscribe
                }

                // The pay dialog gets the summed amount and the order ids in selection order.
                DFPay.showBuyersClearAccount(
                    childFragmentManager,
                    it.first,
                    mCusId,
                    mCusName,
                    it.second,
                    callback = HandlePayDissCallback(this),
                    isUserYe = mIsUserYe
                )
            }
    }

    /**
     * Without a loaded model it reloads and tells the user to retry. After the menu permission
     * check passes, the dialog shows the current limit to two decimals, the order ar and the level
     * limit; on confirm the entered value is sent with the progress shown.
     */
    private fun showDfInputNumber() {
        val model = mModel ?: run {
            getList(true)
            showToast("重新获取数据中...")
            return
        }

        if (!MenuConfigManager.isMenuPermissions(
                childFragmentManager,
                "@更多-客户管理-设置客户欠款额度"
            )
        ) {
            return
        }

        val activity = activity as BaseActivity? ?: return
        DFCustomerSetMaxAr.showNow(
            childFragmentManager,
            model.maxAr.formatNumber(2),
            getOrderAr(),
            model.levelMaxAr
        ) {
            activity.showProgress()

            CustomerApi.setMaxAr(
                mCusId,
                it,
                DfInputNumberCallback(activity, this)
            )
        }
    }

    /**
     * Null until a list response has set mModel.
     */
    private fun getOrderAr() = mModel?.ar

    /**
     * Thousands separators are stripped from the shown balance, so "1,234.50" is passed as
     * "1234.50"; the last value is 1 from customer detail, otherwise 3.
     */
    private fun showDFDepositWithdrawal() {
        RechargeWithdrawalActivity.startActivityForResultRechargeWithdrawal(
            this,
            mCusId,
            mCusName,
            mAccountBalanceTv.text.toString().replace(",", ""),
            if (mFrom == FROM_CUSTOMER_DETAIL_ACTIVITY) 1 else 3
        )
    }

    /**
     * The dialog starts from the current lists; on confirm they are replaced, the highlight
     * updated, page one reloaded and the whole filter, dates included, saved as JSON for the next
     * visit.
     */
    private fun showDfFilter() {
        DFCustomerClearAccountListFilter.show(
            childFragmentManager,
            mShopList,
            mDebtList,
            mSentList,
            object : DFCustomerClearAccountListFilter.Callback {
                override fun callback(
                    isDefault: Boolean,
                    shopList: ArrayList<DFModelBeanImpl>,
                    debtList: ArrayList<DFCustomerClearAccountListFilter.DebtStatus>,
                    sentList: ArrayList<DFCustomerClearAccountListFilter.SentStatus>
                ) {
                    mShopList.clear()
                    mShopList.addAll(shopList)
                    mDebtList.clear()
                    mDebtList.addAll(debtList)
                    mSentList.clear()
                    mSentList.addAll(sentList)

                    refreshFilterUi()

                    getList(true)

                    //记录本次筛选条件 下次进入时使用
                    LocalTagManager.customerClearAccountListFragmentFilter = (
                        GsonFactory.getSingletonGson().toJson(createDefaultFilterModel())
                    )
                }
            }
        )
    }

    /**
     * The filter button stays transparent only for debt statuses exactly WAITPAY and RETURNPAY,
     * sent status exactly SENT and no shops; adding SETTLED gives three debt entries, so the
     * button is highlighted.
     */
    private fun refreshFilterUi() {
        if (mDebtList.size == 2 && mSentList.size == 1 && mShopList.isEmpty()
            && mSentList.contains(DFCustomerClearAccountListFilter.SentStatus.SENT)
            && !mDebtList.contains(DFCustomerClearAccountListFilter.DebtStatus.SETTLED)
            && mDebtList.contains(DFCustomerClearAccountListFilter.DebtStatus.WAITPAY)
            && mDebtList.contains(DFCustomerClearAccountListFilter.DebtStatus.RETURNPAY)
        ) {
            mFilterLl.setBackgroundColor(0)
        } else {
            mFilterLl.background = ResourcesCompat.getDrawable(resources, R.drawable.rectangle_ecf1fe_2dr, null)
        }
    }

    private fun showDFDate() {
        // Options come from DateUtil.getJhtDateStr, with each label used as both name and id; a
        // null entry would throw at the non-null assertion.
        val dateList = ArrayList(DateUtil.getJhtDateStr().map { DFModelBeanImpl(it!!, it) })

        // The current preset is preselected, or "自定义" when no label has been set yet.
        DFModelBottom.show(
            childFragmentManager,
            "选择时间",
            dateList,
            DFModelBeanImpl(
                mStartTimeP.first.ifEmpty { "自定义" },
                mStartTimeP.first.ifEmpty { "自定义" }
            ),
            object : DFModelBottom.Callback<DFModelBeanImpl> {
                override fun onItemClick(t: DFModelBeanImpl) {
                    // The custom entry opens the range picker and leaves the current dates until
                    // that picker confirms.
                    if (t.id == "自定义") {
                        showDatePickerWindow()
                        return
                    }

                    // A preset stores its label with an empty date in both pairs;
                    // DateUtil.getJhtDate resolves the real range at request time.
                    mStartTimeP = t.id to ""
                    mEndTimeP = t.id to ""
                    updateDateUi()
                    getList(true)
                }
            }
        )
    }

    /**
     * Opens with the current custom dates; confirming stores both as custom, updates the label and
     * reloads page one.
     */
    private fun showDatePickerWindow() {
        DFDateSelect.show(
            childFragmentManager,
            startTime = mStartTimeP.second,
            endTime = mEndTimeP.second,
            callback = object : DFDateSelect.Callback {

                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    mStartTimeP = "自定义" to startDateStr
                    mEndTimeP = "自定义" to endDateStr
                    updateDateUi()
                    getList(true)
                    return super.rightClick(startDateStr, endDateStr)
                }

            }
        )
    }

    /**
     * A click on the all-check row toggles: it selects only when rows are shown and the row was
     * not selected, skipping rows with a waitAmount of zero and counting them, so 10 rows with 2
     * at zero select 8 and the hint names 2. The hint's total is mAllCount, not the shown row
     * count.
     */
    fun changSelectStatus(isClickAll: Boolean) {
        if (isClickAll) {
            val isSelectAll = mShowList.isNotEmpty() && !mAllCheckLl.isSelected
            mAllCheckLl.isSelected = isSelectAll
            mSelectList.clear()
            if (isSelectAll) {
                var clearedCount = 0
                mShowList.forEach {
                    if (isOrderCleared(it)) {
                        clearedCount++
                        return@forEach
                    }
                    mSelectList.add(it)
                }
                if (clearedCount != 0) {
                    showDfHint("共${mAllCount}单，其中${clearedCount}单已付款无需收款。")
                }
            }
            // The empty payload asks the adapter for a partial rebind of every shown row's check
            // state.
            mRv.adapter?.notifyItemRangeChanged(0, mShowList.size, "")
        } else {
            // Without a click, the all-check row is on only when the selection equals
            // mIsNoOrderClearedCount.
            mAllCheckLl.isSelected = mSelectList.isNotEmpty() && mIsNoOrderClearedCount == mSelectList.size
        }

        mSelectNumberTv.setMoreStyle(
            TextMoreStyle.builder("共 ").setTextSize(12.dp2px()).build(),
            TextMoreStyle.builder(mAllCount.toString()).setTextSize(14.dp2px()).setTextStyle(1).build(),
            TextMoreStyle.builder("  已选 ").setTextSize(12.dp2px()).build(),
            TextMoreStyle.builder(mSelectList.size.toString()).setTextSize(14.dp2px()).setTextStyle(1).build()
        )

        // An empty selection resets both the shown price and the running sum.
        if (mSelectList.isEmpty()) {
            mSelectPriceTv.text = "0.00"
            mSelectPriceSb.clear()
            return
        }

        // Single-row changes rely on mSelectPriceSb already being updated by the caller.
        if (!isClickAll) {
            mSelectPriceTv.text = mSelectPriceSb.toString().formatNumberPrice()
            return
        }

        // A full select-all sums a copy of the selection on the computation scheduler, then stores
        // and shows the total on the main thread.
        Observable.just(ArrayList(mSelectList))
            .map {
                val priceSb = StringBuilder("0")
                it.forEach { item ->
                    val price = NumberUtils.add(priceSb.toString(), item.waitAmount)
                    priceSb.clear()
                    priceSb.append(price)
                }
                priceSb.toString()
            }
            .subscribeOn(Schedulers.computation())
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe(
                {
                    mSelectPriceSb.clear()
                    mSelectPriceSb.append(it)
                    mSelectPriceTv.text = mSelectPriceSb.toString().formatNumberPrice()
                },
                ChangSelectStatusErrorConsumer()
            )
    }

    /**
     * One-button hint dialog shown in the child fragment manager.
     */
    private fun showDfHint(hintStr: String) {
        DFIosStyleHint.showIKnow(childFragmentManager, hintStr)
    }


    companion object {

        /**
         * 界面来自 清账列表
         */
        const val FROM_CUSTOMER_CLEAR_ACCOUNT_LIST_ACTIVITY = 1

        /**
         * 界面来自 客户详情
         */
        const val FROM_CUSTOMER_DETAIL_ACTIVITY = 2

        /**
         * When CustomerClearModelManager.getClearModel() is true, the send-list fragment is
         * returned with the same arguments. Otherwise only the first default model is stored, and
         * an empty list counts as no default.
         */
        fun newInstance(
            from: Int,
            cusId: String,
            cusName: String,
            defaultModel: ArrayList<CustomerClearAccountListModel>? = null,
            isAutoClear: Boolean = false
        ): BaseFragment = if (CustomerClearModelManager.getClearModel()) {
            CustomerClearAccountSendListFragment.newInstance(
                from,
                cusId,
                cusName,
                defaultModel,
                isAutoClear
            )
        } else {
            CustomerClearAccountListFragment().apply {
                arguments = Bundle().also {
                    it.putInt("from", from)
                    it.putString("cusId", cusId)
                    it.putString("cusName", cusName)
                    defaultModel?.takeIf { it.isNotEmpty() }?.let { models ->
                        it.putParcelable("defaultModel", models[0])
                    }
                    it.putBoolean("isAutoClear", isAutoClear)
                }
            }
        }

    }

}
