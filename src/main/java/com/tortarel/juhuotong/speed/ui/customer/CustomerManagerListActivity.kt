/*
 * Shows the account's customers with search, label, trade-time and multi-group filters, a chosen
 * sort, and totals for customer count, owing customers and uncollected amount. Every selector
 * writes its state into fields of the activity and then calls getList. getList first makes sure
 * the clear-account mode is known. It then takes one of three routes: a salesman query on the
 * server built by buildCustomerRequestModel, a paged query on local data built by
 * buildCustomerQuery, or a full customer sync that re-enters getList when it ends. handleGetList
 * puts each result into mList, which the adapter reads directly, and copies the totals that
 * getFilterData computed onto the bottom bar.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.alibaba.fastjson.JSON
import com.google.android.flexbox.FlexboxLayout
import com.jakewharton.rxbinding4.widget.textChanges
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.view.LetterIndexView
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.dialog.DFSearchModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.parseDouble
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.rv.SafeLinearLayoutManager
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerCooperationStatusEnum
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerManager
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerSortEnum
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubbleOptionHintPopup
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubbleOptionHintPopupCallback
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopup
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopupCallback
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelFilterSelectPop
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelSelectPopCallback
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelSelectPopModel
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPop
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopCallback
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopModel
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderByModel
import com.tortarel.jht.midappfeaturesmodule.model.response.GenerateAccountStatementModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.PurchaserAddScanModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.netservice.miniprogram.MiniProgramApi
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager
import com.tortarel.jht.midappfeaturesmodule.utils.SortUtils
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFPartnership
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.home.popu.CustomerSortPopu
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Filter, sort and paging state live in mutable fields that are read only when a query is built,
 * so each selector must update its field before it calls getList.
 */
class CustomerManagerListActivity: BaseActivity() {

    private val mTopBackBtn by lazy { findViewById<ImageView>(R.id.top_back_iv) }
    private val mApplyMsgLayout by lazy { findViewById<View>(R.id.layout_apply_msg) }
    private val mApplyText by lazy { findViewById<TextView>(R.id.tv_apply_msg) }
    private val mCustomerVerifyBtn by lazy { findViewById<View>(R.id.btn_check_msg) }
    private val mMoreIv by lazy { findViewById<ImageView>(R.id.more_iv) }
    private val mLlViewStatement by lazy { findViewById<TextView>(R.id.ll_view_statement) }
    val mEtSearch by lazy { findViewById<CleanEditText>(R.id.et_search) }
    private val mLlAdd by lazy { findViewById<LinearLayout>(R.id.ll_add) }
    private val mLlLabel by lazy { findViewById<LinearLayout>(R.id.ll_label) }
    private val mIvLabel by lazy { findViewById<ImageView>(R.id.iv_label) }
    private val mLlTime by lazy { findViewById<LinearLayout>(R.id.ll_time) }
    private val mTvTime by lazy { findViewById<TextView>(R.id.tv_time) }
    private val mLlFilter by lazy { findViewById<LinearLayout>(R.id.ll_filter) }
    private val mLlSort by lazy { findViewById<LinearLayout>(R.id.ll_sort) }
    private val mTvSort by lazy { findViewById<TextView>(R.id.tv_sort) }
    private val mTopV by lazy { findViewById<View>(R.id.top_v) }
    val mSrl by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }
    val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }
    val mLetterV by lazy { findViewById<LetterIndexView>(R.id.letter_v) }
    private val mLetterHintV by lazy { findViewById<TextView>(R.id.letter_hint_v) }
    val mTvArrearsCustomerCount by lazy { findViewById<TextView>(R.id.tv_arrears_customer_count) }
    val mTvTotalCustomerCount by lazy { findViewById<TextView>(R.id.tv_total_customer_count) }
    private val mBottomLl by lazy { findViewById<FlexboxLayout>(R.id.bottom_ll) }
    private val mIvTotalUncollectedAmountQuestion by lazy { findViewById<ImageView>(R.id.iv_total_uncollected_amount_question) }
    val mTvTotalUncollectedAmount by lazy { findViewById<TextView>(R.id.tv_total_uncollected_amount) }

    /**
     * Created on the first tap of the sort tab and reused after that, so its sort and dismiss
     * listeners are registered exactly once.
     */
    private var mSortPop: CustomerSortPopu? = null
    /**
     * Restored from LocalTagManager in onCreate and written back whenever the user picks a sort.
     * It picks the SQL ORDER BY clause, the server orderBy pair, and whether letter flags are
     * computed in handleGetList.
     */
    var mSortEnum = CustomerSortEnum.DEFAULT
    /**
     * Running totals written by getFilterData. In paged mode they grow with every page appended
     * and are reset only on refresh. In salesman mode they are replaced by the server's summary.
     */
    var mTotalCustomers = 0
    var mAllOpenCustomers = 0
    /**
     * Kept as a string so that NumberUtils.add can add each customer's balance string to it.
     */
    var mAllPrice = "0"
    /**
     * The only list the adapter reads. Refresh clears it and load-more appends to it, and the
     * letter index searches it to find where to scroll.
     */
    val mList = ArrayList<DistributorModel>()
    /**
     * Null until getSumDataPermission first asks MenuConfigManager; the answer is cached after
     * that.
     */
    private var mSumDataPermission: Boolean? = null
    /**
     * Its option list starts empty. showFilterPop fills it from CustomerApi.getCustomerLevels, and
     * an empty list is what triggers that load.
     */
    private val mLevelFilterModel = TopModelSelectPopModel(
        id = "客户等级",
        name = "客户等级",
        nextNode = arrayListOf()
    )
    /**
     * Each id is a day count. buildCustomerQuery treats mTime1 as "traded today", the 7 to 365
     * options as "at least that many days since the last trade", and mTimeAll as no time condition
     * at all.
     */
    val mTimeAll = TopModelSingleSelectPopModel("0", "全部时间", true)
    val mTime1 = TopModelSingleSelectPopModel("1", "今天内有交易")
    private val mTime7 = TopModelSingleSelectPopModel("7", "7 天内无交易")
    private val mTime15 = TopModelSingleSelectPopModel("15", "15 天内无交易")
    private val mTime30 = TopModelSingleSelectPopModel("30", "30 天内无交易")
    private val mTime90 = TopModelSingleSelectPopModel("90", "90 天内无交易")
    private val mTime180 = TopModelSingleSelectPopModel("180", "180 天内无交易")
    private val mTime365 = TopModelSingleSelectPopModel("365", "365 天内无交易")
    private val mTimeShowList = arrayListOf(
        mTimeAll,
        mTime1,
        mTime7,
        mTime15,
        mTime30,
        mTime90,
        mTime180,
        mTime365
    )
    /**
     * Starts at mTimeAll, so no trade-day condition applies until the user picks another option in
     * showTimePop.
     */
    var mSelectTime = mTimeAll
    /**
     * Its option ids are mapped to OweMe/IOwe/Settled in the server request, and to the sign of
     * the balance column in the local SQL.
     */
    private val mArStatusFilterModel = TopModelSelectPopModel(
        id = "欠款状态",
        name = "欠款状态",
        nextNode = arrayListOf(
            TopModelSelectPopModel("待收", "待收", false),
            TopModelSelectPopModel("待退", "待退", false),
            TopModelSelectPopModel("已结清", "已结清", false),
        )
    )
    /**
     * After showSalesmanSelectDialog its option list holds at most one salesman. Once a copy in
     * mSelectFilterList has a salesman, getList switches to the server salesman route.
     */
    private val mSalesmanFilterModel = TopModelSelectPopModel(
        id = "业务员",
        name = "业务员",
        nextNode = arrayListOf(),
        isDefault = true
    )
    /**
     * Both options start checked. getBooleanFilterValue returns null when both or neither are
     * chosen, so this default adds no condition to the server request.
     */
    private val mPartnershipFilterModel = TopModelSelectPopModel(
        id = "协同状态",
        name = "协同状态",
        nextNode = arrayListOf(
            TopModelSelectPopModel("深度协同中", "深度协同中", true),
            TopModelSelectPopModel("未深度协同", "未深度协同", true)
        )
    )
    private val mAppletsCooperateStatusFilterModel = TopModelSelectPopModel(
        id = "小程序合作状态",
        name = "小程序合作状态",
        nextNode = arrayListOf(
            TopModelSelectPopModel("已合作", "已合作", true),
            TopModelSelectPopModel("未合作", "未合作", true)
        )
    )
    /**
     * The ids "true" and "false" are lower-cased and compared with the enabled column in
     * buildCustomerQuery.
     */
    private val mStatusFilterModel = TopModelSelectPopModel(
        id = "状态",
        name = "状态",
        nextNode = arrayListOf(
            TopModelSelectPopModel("true", "启用", true),
            TopModelSelectPopModel("false", "禁用", false)
        )
    )
    /**
     * The option tree handed to the filter popup. showFilterPop fills it once with the six groups.
     */
    private val mFilterList = ArrayList<TopModelSelectPopModel>()
    /**
     * The user's current filter choices, one entry per group id. It starts with both collaboration
     * options, both mini-program options and only the enabled status, so a fresh screen asks for
     * enabled customers only. The dismiss handler in showFilterPop treats this state as "not
     * filtered".
     */
    val mSelectFilterList by lazy {
        ArrayList<TopModelSelectPopModel>().apply {
            add(mPartnershipFilterModel.copy())
            add(mAppletsCooperateStatusFilterModel.copy())
            add(mStatusFilterModel.copy(
                nextNode = arrayListOf(
                    TopModelSelectPopModel("true", "启用", true)
                )
            ))
        }
    }

    /**
     * Label options, loaded once by showLabel. The first entry is always "无标签", the text that
     * buildCustomerQuery turns into a no-labels condition.
     */
    private val mShowLabelList = ArrayList<MulCheckModel>()
    /**
     * Labels picked in the label popup; an empty list adds no label condition.
     */
    val mSelectLabelList = ArrayList<MulCheckModel>()
    /**
     * A 1-based page number. getFilterData sets it to 0 on refresh and then increments it, so a
     * refresh always asks for page 1 and each load-more asks for the next page.
     */
    private var mCurrentPage = 1
    /**
     * Set from the hasNext flag of each paged result and used to enable or disable pull-up
     * loading.
     */
    private var mIsLoadMore = false
    /**
     * Mirrors whether CustomerManager serves data from the local database. When true, queries use
     * buildCustomerQuery, and the guest filter and in-memory sort are skipped because SQL already
     * does that work.
     */
    var mIsDb = false
    /**
     * Null until CustomerClearModelManager answers over the network; getList does nothing else
     * until it is set.
     */
    private var mClearModel: Boolean? = null
    /**
     * Request code 10 carries scanner text. The text is parsed as PurchaserAddScanModel JSON and
     * handed to AddCustomerActivity, and any parse failure only shows a toast. Every other OK
     * result, such as the add-customer request code 1, reloads the list with default arguments.
     * Cancelled results change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK != resultCode) {
            return
        }

        if (10 == requestCode && data != null && data.hasExtra("text")) {
            val scanResult = data.getStringExtra("text")
            try {
                val scanModel =
                    JSON.parseObject(scanResult, PurchaserAddScanModel::class.java)
                AddCustomerActivity.startActivityForResult(this@CustomerManagerListActivity,scanModel)
            } catch (e: Exception) {
                showToast("请扫描正确的二维码")
            }

            return
        }

        getList()
    }

    /**
     * Runs on every return to the foreground, so the pending cooperation-request banner stays
     * current. The banner shows only when the count parses above zero, and a failed request leaves
     * it as it was.
     */
    override fun onResume() {
        super.onResume()
        MiniProgramApi.getWaitConfirmApplyCount()
            .autoDispose2MainE(this)
            .subscribe({
                mApplyMsgLayout.visibility = if (StringUtil.toInt(it) > 0) View.VISIBLE else View.GONE
                mApplyText.text = "${it}位商家希望和你合作，请及时处理"
            }, {})
    }

    /**
     * The sort is restored before initEvent and the first getList, so the first query already uses
     * the saved sort and the sort tab is highlighted to match.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_customer_manager_list)

        if (UserConfigManager.getVersionIsFree()) {
            mIvLabel.setImageResource(R.drawable.icon_lock)
            ViewUtil.setRightBtnImg(
                mLlViewStatement,
                resources.getDrawable(R.drawable.icon_lock),
                0,
                0,
                14,
                14
            )
        }

        mSortEnum = CustomerSortEnum.getType2Enum(LocalTagManager.customerManagerListFilterSort)
        refreshSortLlSelected()

        initEvent()
        initEt()
        initRv()
        initLetter()

        getList()
    }

    //汇总数据的显示和权限
    fun getSumDataPermission():Boolean{
        if (null == mSumDataPermission) {
            mSumDataPermission = MenuConfigManager.isMenuPermissions(null, "@更多-客户管理-汇总数据")
        }
        return mSumDataPermission==true
    }

    /**
     * isSearch true means the current data is queried without a full sync first; isRefresh false
     * means the next page is appended instead of replacing the list. The order of the checks
     * matters: clear mode first, then salesman, then search, and only then the full sync.
     */
    private fun getList(isSearch: Boolean = false, isRefresh: Boolean = true) {
        val clearModel = this.mClearModel

        if (clearModel == null) {
            // 需要网络请求：只请求一次
            getClearModelNet(isSearch, false)
            return
        }

        // The salesman route has no paging, so it always refreshes, whatever isRefresh says.
        val salesManId = getSelectedSalesManId()
        if (!salesManId.isNullOrEmpty()) {
            showProgress()
            handleGetList(getFilterData(isRefresh), true, true)
            return
        }

        if (isSearch) {
            handleGetList(getFilterData(isRefresh), true, isRefresh)
            return
        }

        showProgress()
        // A full sync. Once the sync callback fires, mIsDb is read again from CustomerManager and
        // getList(true) runs the actual query. The isFinishing checks stop work once the screen is
        // closing.
        CustomerApi.getAllPageCustomers(true, {}, {
            if (isFinishing) return@getAllPageCustomers
            mIsDb = CustomerManager.isDb()
            getList(true)
        }, {
            if (isFinishing) return@getAllPageCustomers
            dismissProgress()
            showToast(it)
        }).autoDispose2MainE(this)
            .subscribe({}, {})
    }

    /**
     * Returns the id of the first option in the salesman group, or null when the group is missing
     * or has no option.
     */
    private fun getSelectedSalesManId(): String? {
        val salesManFilter = mSelectFilterList.firstOrNull {
            it.id == "业务员" && it.nextNode.isNotEmpty()
        }
        return salesManFilter?.nextNode?.getOrNull(0)?.id
    }

    /**
     * Subscribes to a list source and applies it on the main thread. isDismissProgress says
     * whether this call owns the progress dialog that the caller showed.
     */
    private fun handleGetList(
        ob: Observable<ArrayList<DistributorModel>>,
        isDismissProgress: Boolean,
        isRefresh: Boolean
    ) {
        // With the default sort on non-database data, CustomerManager.getFlagList fills the letter
        // flags on a computation thread before the same list is passed on. The letter index and
        // the default order both depend on those flags.
        val source = if (mSortEnum == CustomerSortEnum.DEFAULT && !mIsDb) {
            ob.observeOn(Schedulers.computation())
                .flatMap { cusModel ->
                    CustomerManager.getFlagList(cusModel, mLetterV)
                        .map { cusModel }
                }
        } else {
            ob
        }

        source
            .autoDispose2MainE(this)
            .subscribe({ list ->
                if (isDismissProgress) dismissProgress()
                // A refresh replaces mList and a load-more appends to it. The totals shown come
                // from the fields that getFilterData's map step already updated for this result.
                if (isRefresh) mList.clear()
                mList.addAll(list)
                mRv.adapter?.notifyDataSetChanged()
                mSrl.finishRefresh()
                mSrl.finishLoadMore()
                mTvTotalCustomerCount.text = mTotalCustomers.toString()
                mTvArrearsCustomerCount.text = mAllOpenCustomers.toString()
                mTvTotalUncollectedAmount.text = mAllPrice
            }, {
                // Both refresh and load-more are finished on error too, so neither indicator keeps
                // spinning.
                if (isDismissProgress) dismissProgress()
                mSrl.finishRefresh()
                mSrl.finishLoadMore()
                showToast(it.message)
            })
    }

    /**
     * Stores the fetched clear mode, then either continues to the statement list (when the
     * statement button started it) or repeats the deferred getList.
     */
    private fun getClearModelNet(isRefresh: Boolean, isGotoAccountStatementList: Boolean) {
        CustomerClearModelManager.getClearModelNet(true, this) {
            this@CustomerManagerListActivity.mClearModel = it

            if (isGotoAccountStatementList) {
                gotoCustomerAccountStatementListActivity()
                return@getClearModelNet
            }

            getList(isRefresh)
        }
    }

    /**
     * Until the network answer arrives, CustomerClearModelManager.getClearModel(false) supplies
     * the value, so balance and SQL column choices still work.
     */
    fun getClearModel(): Boolean {
        return mClearModel ?: CustomerClearModelManager.getClearModel(false)
    }

    /**
     * Builds the server request for the salesman route. Empty search text, labels, levels and
     * arrears states become null instead of empty values.
     */
    private fun buildCustomerRequestModel(): CustomerRequestModel {
        val model = CustomerRequestModel()

        // SearchText: 搜索框输入的文本，trim 后为空则传 null
        val searchTextRaw = mEtSearch.text.toString().trim()
        val includeSearchText = searchTextRaw.isNotEmpty()
        model.searchText = includeSearchText.takeIf { it } ?.let { searchTextRaw }

        // IncludeGuest: 固定传 false
        model.isIncludeGuest = false

        // TradeDays: 时间筛选
        model.tradeDays = when (mSelectTime) {
            mTimeAll -> null
            else -> "-${(mSelectTime).id}"
        }

        // CusLabels: 选中的标签名称数组，为空则传 null
        val cusLabelsRaw = mSelectLabelList.mapTo(ArrayList()) { it.text }

        val includeLabels = cusLabelsRaw.isNotEmpty()
        model.cusLabels = includeLabels.takeIf { it } ?.let{ cusLabelsRaw }

        // Levels: 客户等级数组，为空则传 null
        val levels = mSelectFilterList
            .firstOrNull { it.id == "客户等级" }
            ?.nextNode
            ?.mapTo(ArrayList()) { it.id }?.takeIf { it.isNotEmpty() }

        model.levels = levels

        // ArStatuss: 欠款状态，枚举值且为字符串，无筛选则 null
        // 待收 = OweMe，待退 = IOwe，已结清 = Settled
        val arStatuss = mSelectFilterList
            .firstOrNull { it.id == "欠款状态" }
            ?.nextNode
            ?.mapNotNullTo(ArrayList()) {
                when (it.id) {
                    "待收" -> "OweMe"
                    "待退" -> "IOwe"
                    "已结清" -> "Settled"
                    else -> null
                }
            }?.takeIf { it.isNotEmpty() }

        model.arStatuss = arStatuss

        // SalesManId: 选中的业务员
        model.salesManId = getSelectedSalesManId()

        // DeepBound: 是否深度协同（true=是/ false=否/ 空=未筛选）
        model.isDeepBound = getBooleanFilterValue("协同状态", "深度协同中", "未深度协同")

        // MpBound: 是否绑定小程序（true=是/ false=否/ 空=未筛选）
        model.isMpBound = getBooleanFilterValue("小程序合作状态", "已合作", "未合作")

        // Enabled: 是否启用（true=是/ false=否/ 空=未筛选）
        model.enabled = getBooleanFilterValue("状态", "true", "false")

        // OrderBy: 排序字段与方向
        val orderUpOrDown = when (mSortEnum) {
            CustomerSortEnum.DEFAULT -> Pair("flag", "Asc")
            CustomerSortEnum.AMOUNT_UP -> Pair("ar", "Asc")
            CustomerSortEnum.AMOUNT_DOWN -> Pair("ar", "Desc")
            CustomerSortEnum.DATE_UP -> Pair("created", "Asc")
            CustomerSortEnum.DATE_DOWN -> Pair("created", "Desc")
            CustomerSortEnum.DATE_TRADE_UP -> Pair("lastOrderDate", "Asc")
            CustomerSortEnum.DATE_TRADE_DOWN -> Pair("lastOrderDate", "Desc")
        }
        model.orderBy = OrderByModel(
            orderUpOrDown.first,
            orderUpOrDown.second
        )

        return model
    }

    /**
     * Maps a two-option group to a tri-state value. Only trueId checked gives true, only falseId
     * gives false, and both, neither or a missing group give null. For example, 协同状态 with just
     * 深度协同中 gives true.
     */
    private fun getBooleanFilterValue(
        filterId: String,
        trueId: String,
        falseId: String
    ): Boolean? {
        val selectedNextNode = mSelectFilterList
            .firstOrNull { it.id == filterId }
            ?.nextNode

        val selectedIdSet = selectedNextNode
            ?.map { it.id }
            .orEmpty()
            .toSet()

        val hasTrue = selectedIdSet.contains(trueId)
        val hasFalse = selectedIdSet.contains(falseId)

        return when {
            hasTrue && !hasFalse -> true
            !hasTrue && hasFalse -> false
            else -> null
        }
    }

    /**
     * Returns the list source for the current filters, with the totals and paging flags worked out
     * inside its map step.
     */
    private fun getFilterData(isRefresh: Boolean): Observable<ArrayList<DistributorModel>> {
        if (isRefresh) {
            // Refresh: 0 then incremented to 1. Load-more after page 2: incremented to 3.
            mCurrentPage = 0
        }

        mCurrentPage++
        mIsLoadMore = false
        val selectedSalesManId = getSelectedSalesManId()
        if (selectedSalesManId.isNullOrEmpty()) {
            // Local data gets the full SQL with paging built in. Otherwise a null query is passed
            // along with the same page and size of 50.
            val source = if (mIsDb) {
                CustomerManager.getCustomerDataList4CustomerManager(buildCustomerQuery(), mCurrentPage, 50)
            } else {
                CustomerManager.getCustomerDataList4CustomerManager(null, mCurrentPage, 50)
            }

            // The result is destructured into isDb, hasNext and rows. mIsDb is overwritten with
            // what the source reports, so the next query picks the matching route.
            return source.map { (isDb, isHasNext, raw) ->
                    mIsDb = isDb
                    mIsLoadMore = isHasNext
                    // 根据是否还有下一页启用或禁用上拉加载
                    mSrl.setEnableLoadMore(mIsLoadMore)
                    val list = if (mIsDb) {
                        ArrayList(raw)
                    } else {
                        // 过滤 guest
                        val filtered = sequence {
                            for (model in raw) {
                                if (model.isAnon != true) yield(model)
                            }
                        }
                        filtered.toCollection(ArrayList<DistributorModel>())
                    }
                    // The balance column depends on clear mode, either calcIoAr or calcAr. For
                    // example, rows with balances "12.5", "0" and "-3" add 3 to mTotalCustomers, 2
                    // to mAllOpenCustomers (every non-zero balance counts) and 9.5 to mAllPrice.
                    if (selectedSalesManId.isNullOrEmpty()) {
                        if (isRefresh) {
                            mAllOpenCustomers = 0
                            mTotalCustomers = 0
                            mAllPrice = "0"
                        }

                        list.forEach {
                            val amount = if (getClearModel()) it.calcIoAr else it.calcAr
                            if (amount.parseDouble() != 0.0) mAllOpenCustomers++

                            mTotalCustomers++
                            mAllPrice = NumberUtils.add(mAllPrice, if (getClearModel()) it.calcIoAr else it.calcAr)
                        }
                    }

                    if (!mIsDb) {
                        // Rows that are not from the database are sorted in memory by SortUtils,
                        // with the same sort and clear mode the SQL path uses.
                        SortUtils.customerSort(mSortEnum, getClearModel(), list)
                    }
                    list
                }
        }

        // 传了业务员：按业务员拉取
        mCurrentPage = 1
        mSrl.setEnableLoadMore(false)
        // Totals come from the server summary instead of being added up from the rows: arAmount,
        // oweMeCount (0 when null) and the row count.
        return CustomerApi.getAllPageCustomersBySalesMan(buildCustomerRequestModel())
            .observeOn(Schedulers.computation())
            .map { (customerModel, list) ->
                // 业务员模式下不走分页加载
                mIsDb = false
                mIsLoadMore = false
                mAllPrice = customerModel.arAmount.toString()
                mAllOpenCustomers = customerModel.oweMeCount ?: 0
                mTotalCustomers = list.size
                list
            }
    }

    /**
     * Builds a parameterised SELECT over the local DistributorModel table. Each condition appends
     * its ? arguments in the same order the condition is added, and the placeholders must stay in
     * step with args.
     */
    private fun buildCustomerQuery(): SupportSQLiteQuery {
        val conditions = ArrayList<String>()
        val args = ArrayList<Any?>()

        val clearModel = getClearModel()

        run {
            val searchText = mEtSearch.text.toString()
            val searchTerm = searchText
            if (searchTerm.isNotEmpty()) {
                // For example, the text "Ab" becomes "%ab%" and is added five times, once for each
                // column that LOWER() compares against.
                val searchPattern = "%${searchTerm.lowercase()}%"
                conditions.add("(LOWER(cusName) LIKE ? OR LOWER(alias) LIKE ? OR LOWER(spell) LIKE ? OR LOWER(mnemonic) LIKE ? OR LOWER(mobile) LIKE ?)")
                repeat(5) { args.add(searchPattern) }
            }
        }

        run {
            val labelTerms = mSelectLabelList
            if (labelTerms.isNotEmpty()) {
                // For example, picking "无标签" and "VIP" gives "((labels IS NULL OR labels = '[]')
                // OR labels LIKE ?)" with the single argument "%VIP%". The no-label clause has no
                // placeholder, so it is left out of args.
                val labelConditions = labelTerms.map {
                    if (it.text == "无标签") {
                        "(labels IS NULL OR labels = '[]')"
                    } else {
                        "labels LIKE ?"
                    }
                }

                conditions.add(labelConditions.joinToString(prefix = "(", postfix = ")", separator = " OR "))
                labelTerms.filter { it.text != "无标签" }.forEach { args.add("%${it.text}%") }
            }
        }

        run {
            when (mSelectTime) {
                mTime1 -> {
                    // The whole-day difference between today in local time and the first ten
                    // characters (the date part) of lastTradeDate. A value of 0 means the last
                    // trade was today.
                    conditions.add("CAST(julianday('now', 'localtime') - julianday(substr(lastTradeDate, 1, 10)) AS INTEGER) = 0")
                }
                mTime7, mTime15, mTime30, mTime90, mTime180, mTime365 -> {
                    // For example, with mTime7 a customer who last traded ten days ago gives 10 >=
                    // 7 and matches. A non-numeric id falls back to 0.
                    val days = (mSelectTime.id.toIntOrNull() ?: 0)
                    conditions.add("CAST(julianday('now', 'localtime') - julianday(substr(lastTradeDate, 1, 10)) AS INTEGER) >= ?")
                    args.add(days)
                }
                mTimeAll -> {
                    // 全部时间不需要筛选
                }
                else -> {}
            }
        }

        // Put straight into the SQL text as a column name, because a bound ? can only hold a
        // value, not a column.
        val arColumn = if (clearModel) "calcIoAr" else "calcAr"

        // A group with no options chosen adds no condition.
        mSelectFilterList.forEach { filter ->
            if (filter.nextNode.isEmpty()) return@forEach
            when (filter.id) {
                "客户等级" -> {
                    val values = filter.nextNode.map { it.id }
                    conditions.add("level IN (${values.joinToString(",") { "?" }})")
                    args.addAll(values)
                }
                "欠款状态" -> {
                    // A positive balance is to collect, a negative one is to refund and zero is
                    // settled. The chosen states are joined with OR inside a single AND term.
                    val clauses = filter.nextNode.mapNotNull {
                        when (it.id) {
                            "待收" -> "CAST($arColumn AS REAL) > 0"
                            "待退" -> "CAST($arColumn AS REAL) < 0"
                            "已结清" -> "CAST($arColumn AS REAL) = 0"
                            else -> null
                        }
                    }

                    if (clauses.isNotEmpty()) conditions.add("(${clauses.joinToString(" OR ")})")
                }
                "业务员" -> {
                    val ownerIds = filter.nextNode.map { it.id }
                    conditions.add("ownerId IN (${ownerIds.joinToString(",") { "?" }})")
                    args.addAll(ownerIds)
                }
                "协同状态" -> {
                    // A bindDrpCoid above zero means deep collaboration is active, and zero means
                    // it is not. Checking both gives "a OR b", which keeps every row.
                    val deepClauses = filter.nextNode.mapNotNull {
                        when (it.id) {
                            "深度协同中" -> "bindDrpCoid > 0"
                            "未深度协同" -> "bindDrpCoid = 0"
                            else -> null
                        }
                    }
                    if (deepClauses.isNotEmpty()) conditions.add("(${deepClauses.joinToString(" OR ")})")
                }
                "小程序合作状态" -> {
                    // "Cooperating" means at least one mini-program user and a status other than
                    // Canceled. The other option is the exact negation of that, so checking both
                    // matches every row.
                    val mpClauses = filter.nextNode.mapNotNull {
                        when (it.id) {
                            "已合作" -> "(mpUserNum > 0 AND cooperationStatus != 'Canceled')"
                            "未合作" -> "(NOT (mpUserNum > 0 AND cooperationStatus != 'Canceled'))"
                            else -> null
                        }
                    }
                    conditions.add("(${mpClauses.joinToString(" OR ")})")
                }
                "状态" -> {
                    // Lower-casing both sides makes "True" and "true" compare equal.
                    val values = filter.nextNode.map { it.id.lowercase() }
                    conditions.add("LOWER(enabled) IN (${values.joinToString(",") { "?" }})")
                    args.addAll(values)
                }
            }
        }

        val orderClause = when (mSortEnum) {
            // The default sort follows the letter flag, then mnemonic and spell, and puts larger
            // balances first when those tie. Every other sort uses the same letter-based
            // tie-breakers.
            CustomerSortEnum.DEFAULT -> "ORDER BY flag COLLATE NOCASE ASC, mnemonic COLLATE NOCASE ASC, spell COLLATE NOCASE ASC, CAST($arColumn AS REAL) DESC"
            CustomerSortEnum.AMOUNT_UP -> "ORDER BY CAST($arColumn AS REAL) ASC, flag COLLATE NOCASE ASC, mnemonic COLLATE NOCASE ASC, spell COLLATE NOCASE ASC"
            CustomerSortEnum.AMOUNT_DOWN -> "ORDER BY CAST($arColumn AS REAL) DESC, flag COLLATE NOCASE ASC, mnemonic COLLATE NOCASE ASC, spell COLLATE NOCASE ASC"
            CustomerSortEnum.DATE_UP -> "ORDER BY created ASC, flag COLLATE NOCASE ASC, mnemonic COLLATE NOCASE ASC, spell COLLATE NOCASE ASC"
            CustomerSortEnum.DATE_DOWN -> "ORDER BY created DESC, flag COLLATE NOCASE ASC, mnemonic COLLATE NOCASE ASC, spell COLLATE NOCASE ASC"
            // The CASE puts rows with no trade date last, whichever direction is chosen.
            CustomerSortEnum.DATE_TRADE_UP -> "ORDER BY CASE WHEN lastTradeDate IS NULL OR TRIM(lastTradeDate) = '' THEN 1 ELSE 0 END, lastTradeDate ASC, flag COLLATE NOCASE ASC, mnemonic COLLATE NOCASE ASC, spell COLLATE NOCASE ASC"
            CustomerSortEnum.DATE_TRADE_DOWN -> "ORDER BY CASE WHEN lastTradeDate IS NULL OR TRIM(lastTradeDate) = '' THEN 1 ELSE 0 END, lastTradeDate DESC, flag COLLATE NOCASE ASC, mnemonic COLLATE NOCASE ASC, spell COLLATE NOCASE ASC"
        }

        val sql = buildString {
            append("SELECT * FROM DistributorModel")
            if (conditions.isNotEmpty()) {
                append(" WHERE ")
                append(conditions.joinToString(" AND "))
            }
            append(" ")
            append(orderClause)
            append(" ")
            // paging: default page size 50
            val pageSize = 50
            // Page 1 gives offset 0 and page 3 gives offset 100. The size of 50 matches what
            // getFilterData passes to CustomerManager.
            val offset = (mCurrentPage - 1) * pageSize
            append("LIMIT $pageSize OFFSET $offset")
        }

        return SimpleSQLiteQuery(sql, args.toTypedArray())
    }

    private fun initLetter() {
        mLetterV.setOnTouchingLetterChangedListener(object:
            LetterIndexView.OnTouchingLetterChangedListener {
            // Jumps to the first row whose flag equals the touched letter, ignoring case. If no
            // row matches, only the hint bubble is shown.
            override fun onHit(letter: String) {
                mLetterHintV.setNewVisibility(View.VISIBLE)
                mLetterHintV.text = letter

                mList
                    .indexOfFirst { letter.equals(it.flag, true) }
                    .takeIf { it != -1 }
                    ?.let { scrollToPosition(it) }
            }

            override fun onCancel() {
                mLetterHintV.setNewVisibility(View.GONE)
            }
        })
    }

    /**
     * Puts the row at the very top of the list, with no offset.
     */
    fun scrollToPosition(index: Int) {
        (mRv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
    }

    private fun initRv() {
        // Pull-down refresh uses isSearch false, so it runs a full sync first. Pull-up uses
        // isSearch true and isRefresh false, so it only appends the next page.
        mSrl.setOnRefreshListener { getList(isSearch = false) }
        mSrl.setOnLoadMoreListener { getList(isSearch = true, isRefresh = false) }
        mRv.layoutManager = SafeLinearLayoutManager(this)
        mRv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(TextView(parent.context)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val model = mList[position]
                (holder.itemView as TextView).text = model.showNameStr()
                holder.itemView.setOnClickListener { showDfMore(model, holder.bindingAdapterPosition) }
            }

            override fun getItemCount(): Int = mList.size
        }
        // The list's full rows (level, balance, 付款/对账; a tap opens the detail) take the place of the bare names above.
        mRv.adapter = CustomerListAdapter(this, mList)
    }

    /**
     * 更多弹窗
     */
    fun showDfMore(model: DistributorModel, position: Int) {
        // The first entry's label and id both depend on whether cooperation is CANCELED: "重启自助下单"
        // then, "小程序下单" otherwise. That id decides which branch of onItemClick runs.
        val bottom = DFModelBottom.show(supportFragmentManager, "更多", arrayListOf(
            DFModelBeanImpl(
                name = if (model.cooperationStatusEnum() == CustomerCooperationStatusEnum.CANCELED) "重启自助下单" else "小程序下单",
                id = if (model.cooperationStatusEnum() != CustomerCooperationStatusEnum.CANCELED) "小程序下单" else "重启自助下单"
            ),

            DFModelBeanImpl(
                name = "公众号通知",
                id = "公众号通知"
            ),

            DFModelBeanImpl(
                name = "邀请深度协同",
                id = "邀请深度协同",
                textColor = if (model.isSupplyAndPurchaseCooperation()) "#A7B4CC" else "#262A2E"
            )
        ), object : DFModelBottom.Callback<DFModelBeanImpl> {
            override fun onItemClick(t: DFModelBeanImpl) {
                when (t.id) {
                    "小程序下单" -> {
                        showDFPartnership("小程序下单", model.cusId, model.cusName, false)
                    }

                    "邀请深度协同" -> {
                        // When deep collaboration already exists, a hint is shown instead of the
                        // invitation dialog.
                        if (model.isSupplyAndPurchaseCooperation()) {
                            DFIosStyleHint.showIKnow(supportFragmentManager, "已与该客户深度协同中")
                            return
                        }

                        showDFPartnership("深度协同", model.cusId, model.cusName, false)
                    }

                    "公众号通知" -> {
                        showDFPartnership("公众号通知", model.cusId, model.cusName, false)
                    }

                    "重启自助下单" -> {
                        netModifyCustomerCooperationStatus(model, position)
                    }
                }
            }
        })
        // Waits for the sheet to be laid out, then looks for the RecyclerView among the root's
        // children and anchors the invitation bubble on its first row. If there are zero or
        // several RecyclerViews, singleOrNull returns null and no bubble appears.
        bottom.view?.post {
            val firstItem = (bottom.view as ViewGroup)
                .children
                .filter { it is RecyclerView }
                .map { (it as RecyclerView)[0] }
                .singleOrNull() ?: return@post

            showInviteCooperationBubblePopu(firstItem)
        }
    }

    private fun showInviteCooperationBubblePopu(view: View) {
        // The bubble keeps showing until the user clicks it once. That click sets the local flag
        // to false, so it never appears again.
        if (!LocalTagManager.customerListShowInviteCooperationBubblePopu) return

        view.post {
            val context = view.context
            val popu = BubbleOptionHintPopup.create(context, "邀请客户使用小程序自主下单，默认客户\n第一个扫码建立合作的员工为「管理员」")
            popu.showAs(view, 1, 0, 0, 0)
            popu.setItemClick(object : BubbleOptionHintPopupCallback {
                override fun click(value: Any) {
                    LocalTagManager.customerListShowInviteCooperationBubblePopu = false
                }
            })
        }
    }

    /**
     * No request is made for a null model or an empty cusId. On success the row's model is set to
     * CONFIRMED in place, and only that adapter position is rebound.
     */
    private fun netModifyCustomerCooperationStatus(model: DistributorModel?, position: Int) {
        model ?: return
        if (model.cusId.isNullOrEmpty() == true) return

        showProgress()
        MiniProgramApi.modifyCustomerCooperationStatus(model.cusId, CustomerCooperationStatusEnum.CONFIRMED)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()

                showToast("重启成功，客户可继续使用小程序下单")

                model.cooperationStatus = CustomerCooperationStatusEnum.CONFIRMED.id
                mRv.adapter?.notifyItemChanged(position)
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    private fun showDFPartnership(type: String, cusId: String, cusName: String, isShowNoRemark: Boolean) {
        DFPartnership.showNow(supportFragmentManager, type, cusId, cusName, isShowNoRemark)
    }

    // 去清账
    fun gotoClearAccountActivity(cusModel: DistributorModel?) {
        // Stops when the clear-account permission is missing. A null model opens the screen with
        // an empty id and name.
        if (!MenuConfigManager.isMenuPermissions(
                supportFragmentManager,
                "@更多-客户管理-采购商清账"
            )
        )
            return

        val cusId = cusModel?.cusId ?: ""
        val cusName = cusModel?.showNameStr() ?: ""
        CustomerClearAccountListActivity.startActivityForResult(this@CustomerManagerListActivity, cusId, cusName)
    }

    //选择对账单日期
    fun showDatePickerWindow(customerModel: DistributorModel) {
        // The dialog starts with the range from DateUtil's month helpers. The left "重置" button
        // calls initDate on the dialog and returns false. The right button generates the statement
        // and returns true.
        DFDateSelect.show(supportFragmentManager,
            "选择对账单日期",
            DateUtil.getNextMonthFirstDay(DateUtil.YMD, -1),
            DateUtil.getNextMonthEndDay(DateUtil.YMD, -1),
            false, "重置", null,
            object : DFDateSelect.Callback {
                override fun leftClick(dfDateSelect: DFDateSelect): Boolean {
                    dfDateSelect.initDate()
                    return false
                }

                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    generateSettleBill(customerModel, startDateStr, endDateStr)
                    return true
                }
            })
    }

    /**
     * Asks the server to create a statement for the chosen range, then opens its detail. The
     * response's isSend picks which detail screen is used.
     */
    private fun generateSettleBill(customerModel: DistributorModel, startDateStr: String, endDateStr: String) {
        showProgress()
        SettlementApi.generateSettleBill(customerModel.cusId, startDateStr, endDateStr, object:
            OkHttpCallback<GenerateAccountStatementModel>() {
            override fun onResponse(code: Int, response: GenerateAccountStatementModel, id: Int) {
                dismissProgress()

                if (response.isSuccess()) {
                    gotoCustomerAccountStatementDetailActivity(response.isSend(), customerModel, response.settleBillId ?: "")
                    return
                }

                // When the server does not report success, its message is shown. Tapping the right
                // button still goes on to the detail with the same isSend and settleBillId.
                DFIosStyleHint.showNow(supportFragmentManager, response.msg ?: "", "取消", "我知道了",
                    object : DFIosStyleHint.Callback {
                        override fun rightClick() {
                            gotoCustomerAccountStatementDetailActivity(response.isSend(), customerModel, response.settleBillId ?: "")
                        }
                    })
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()

                showToast(errorMessage ?: "")
            }
        })
    }

    //跳转客户结算单详情
    fun gotoCustomerAccountStatementDetailActivity(clearModel: Boolean, customerModel: DistributorModel,  statementId: String){
        //清账结算单
        if (clearModel) {
            CustomerAccountStatementSendDimensionActivity.startActivity(this@CustomerManagerListActivity, customerModel.showNameStr(), customerModel.cusId, statementId)
        } else {
            CustomerAccountStatementOrderDimensionActivity.startActivity(this@CustomerManagerListActivity, customerModel.showNameStr(), customerModel.cusId, statementId)
        }
    }

    private fun initEt() {
        // skip(1) drops the value emitted at subscribe time, so opening the screen does not
        // trigger a search. After that, typing reloads the list 300 ms after the last keystroke,
        // without a full sync.
        mEtSearch.textChanges()
            .skip(1)
            .debounce(300, TimeUnit.MILLISECONDS)
            .autoDispose2MainE(this)
            .subscribe {
                getList(true)
            }
    }

    private fun initEvent() {
        mTopBackBtn.preventMultipointNo(this)
            .subscribe {
                finish()
            }

        mCustomerVerifyBtn.preventMultipointNo(this)
            .subscribe {
                val intent = Intent(this@CustomerManagerListActivity, PurchaserApplyActivity::class.java)
                startActivity(intent)
            }

        mMoreIv.preventMultipointNo(this)
            .subscribe {
                showMoreMenu()
            }

        mLlViewStatement.preventMultipoint(this)
            .subscribe {
                // The clear mode is needed first. If it is not known, getClearModelNet fetches it
                // and then opens the statement list itself.
                if (mClearModel == null) {
                    getClearModelNet(false, isGotoAccountStatementList = true)
                } else {
                    gotoCustomerAccountStatementListActivity()
                }
            }

        mLlAdd.preventMultipoint(this)
            .subscribe {
                // Request code 1 comes back through onActivityResult, which reloads the list on
                // RESULT_OK.
                AddCustomerActivity.startActivityForResult(
                     this@CustomerManagerListActivity,
                    1
                )
            }

        mLlLabel.preventMultipoint(this)
            .subscribe {
                // When VersionDetailManager returns true it has handled the tap for the locked
                // feature, and the label popup is not opened.
                if (VersionDetailManager.gotoVersionDetailActivity(this@CustomerManagerListActivity, "客户精细管理"))
                    return@subscribe

                showLabel()
            }

        mLlTime.preventMultipoint(this)
            .subscribe {
                showTimePop()
            }

        mLlFilter.preventMultipointNo(this)
            .subscribe {
                showFilterPop()
            }
        mLlSort.preventMultipoint(this)
            .subscribe {
                showSortPop()
            }

        //点击客户数欠款客户数
        mBottomLl.preventMultipoint(this)
            .subscribe {
                MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-客户管理-汇总数据")
            }

        // The question icon and the amount itself show the same explanation of the uncollected
        // total.
        mIvTotalUncollectedAmountQuestion.preventMultipoint(this)
            .subscribe {
                showDfClickHint("总未收金额", "累计欠款-账户余额")
            }
        mTvTotalUncollectedAmount.preventMultipoint(this)
            .subscribe {
                showDfClickHint("总未收金额", "累计欠款-账户余额")
            }
    }

    private fun showTimePop() {
        // The chosen option is saved, shown as the tab text, and the list reloads without a full
        // sync. On dismiss, the time tab is highlighted whenever the selected option's isDefault
        // is false.
        TopModelSingleSelectPop.create(this@CustomerManagerListActivity, mTimeShowList, mSelectTime, callback =  object :
            TopModelSingleSelectPopCallback {
            override fun callback(selectModel: TopModelSingleSelectPopModel) {
                mSelectTime = selectModel
                mTvTime.text = mSelectTime.des
                getList(true)
            }
        }).also { pop ->
            pop.addDimView(mRv)
            pop.addDimView(mBottomLl)
            pop.showAsDropDown(mTopV)
            pop.setOnDismissListener {
                mLlTime.isSelected = !mSelectTime.isDefault
            }
        }
    }

    /**
     * 跳转客户对账单列表页
     */
    private fun gotoCustomerAccountStatementListActivity(){
        CustomerAccountStatementListActivity.startActivity(supportFragmentManager)
    }

    private fun showMoreMenu() {
        // "同步客户" calls UserInfoManager.updateCustomerTs before it requests every customer page,
        // then reloads the list and shows a success toast. Any other entry opens the scanner.
        BubblePopup.create(this@CustomerManagerListActivity, arrayListOf("同步客户", "扫一扫"))
            .setItemClick(object : BubblePopupCallback {
                override fun click(name: String) {
                    when (name) {
                        "同步客户" -> {
                            showProgress()
                            // 同步客户
                            UserInfoManager.updateCustomerTs("")
                            CustomerApi.getAllPageCustomers(true, {}, {
                                if (isFinishing) return@getAllPageCustomers
                                getList(true)
                                ToastUtil.getInstance().showSuccess("同步成功")
                            }, {
                                if (isFinishing) return@getAllPageCustomers
                                dismissProgress()
                                ToastUtil.getInstance().showToast(it)
                            }).subscribe({}, {})
                        }

                        else -> {
                            CaptureActivity.startActivity(this@CustomerManagerListActivity, "CustomerManagerListActivity", "扫描采购单详情广告页的二维码")
                        }
                    }
                }
            }).showAs(mMoreIv, 2, 4, 0, -(5.dp2px()))
    }

    private fun showSortPop() {
        // The tab is highlighted while the popup is open. refreshSortLlSelected resets it on
        // dismiss, so it stays lit only for a sort other than the default.
        mLlSort.isSelected = true

        if (mSortPop == null) {
            mSortPop = CustomerSortPopu(this).also { pop ->
                pop.setOnSortCheckedListener { curType, _ ->
                    mSortEnum = curType

                    // The sort is saved so that the next visit restores it. isSearch true reloads
                    // with the new order and skips the full sync.
                    LocalTagManager.customerManagerListFilterSort = mSortEnum.type
                    getList(isSearch = true)
                }

                pop.setOnDismissListener {
                    refreshSortLlSelected()
                }
            }
        }

        mSortPop?.let { pop ->
            pop.addDimView(mRv)
            pop.addDimView(mBottomLl)
            pop.setOrderBy(mSortEnum, true)
            pop.showAsDropDown(mTopV)
        }
    }

    // 是否为非默认排序
    private fun refreshSortLlSelected() {
        mLlSort.isSelected = mSortEnum != CustomerSortEnum.DEFAULT
    }

    private fun showLabel() {
        // The first call loads the labels, puts "无标签" in front of them, fills mShowLabelList, and
        // then calls showLabel again to open the popup. Later calls open the popup straight away.
        // On error the list stays empty, so the next tap tries the load again.
        if (mShowLabelList.isEmpty()) {
            showProgress()
            CustomerApi.getUserCustomerLabels(UserInfoManager.getUId())
                .map {
                    val labels = mutableListOf<CustomerLabelModel>().apply {
                        add(CustomerLabelModel("", "无标签"))
                        addAll(it)
                    }
                    mShowLabelList.clear()
                    labels.forEach {
                        mShowLabelList.add(MulCheckModel(it.label, it, false))
                    }
                    mShowLabelList
                }
                .autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()
                    showLabel()
                }, {
                    dismissProgress()
                    showToast(it.message)
                })
            return
        }

        mLlLabel.isSelected = true

        MulCheckPopu(this).also { pop ->
            pop.setShowSearch(true)
            pop.setModels(mShowLabelList)
            pop.addDimView(mRv)
            pop.addDimView(mBottomLl)

            // The committed models replace the whole selection, and the list reloads without a
            // full sync. On dismiss, the tab stays lit only when at least one label is selected.
            pop.setOnCommitListener { models, _ ->
                @Suppress("UNCHECKED_CAST")
                val modesList = (models as? List<MulCheckModel>) ?: ArrayList()
                mSelectLabelList.run {
                    clear()
                    addAll(modesList)
                }

                getList(true)
            }

            pop.setOnDismissListener {
                mLlLabel.isSelected = mSelectLabelList.isNotEmpty()
            }

            pop.showAsDropDown(mTopV)

        }
    }

    private fun showFilterPop() {
        // The six groups are added only once. The popup shows them from mFilterList and keeps what
        // the user picks in mSelectFilterList.
        if (mFilterList.isEmpty()) {
            mFilterList.add(mLevelFilterModel)
            mFilterList.add(mArStatusFilterModel)
            mFilterList.add(mSalesmanFilterModel)
            mFilterList.add(mPartnershipFilterModel)
            mFilterList.add(mAppletsCooperateStatusFilterModel)
            mFilterList.add(mStatusFilterModel)
        }

        // While the level options are empty, they are loaded, turned into options (level as id,
        // description as name), and then showFilterPop runs again to open the popup.
        if (mLevelFilterModel.nextNode.isEmpty()) {
            showProgress()
            CustomerApi.getCustomerLevels()
                .map {
                    mLevelFilterModel.nextNode.apply {
                        clear()
                        it.forEach {
                            add(TopModelSelectPopModel(it.level, it.description, false))
                        }
                    }
                }
                .autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()
                    showFilterPop()
                }, {
                    dismissProgress()
                    showToast(it.message)
                })
            return
        }

        mLlFilter.isSelected = true
        val pop = TopModelFilterSelectPop.create(this, mFilterList, mSelectFilterList, object :
            TopModelSelectPopCallback {
            override fun callback(selectList: ArrayList<TopModelSelectPopModel>) {
                mLlFilter.isSelected = false
                // The popup's choices replace the whole selection, and then the list reloads
                // without a full sync.
                mSelectFilterList.run {
                    clear()
                    addAll(selectList)
                }

                getList(true)
            }
        })

        // The salesman group opens its own picker instead of showing options inline.
        pop.setOnSingleJumpClickListener {
            showSalesmanSelectDialog(pop, it)
        }

        pop.addDimView(mRv)
        pop.addDimView(mBottomLl)

        pop.showAsDropDown(mTopV)

        pop.setOnDismissListener {
            if (mSelectFilterList.isEmpty()) {
                mLlFilter.isSelected = true
            } else {
                mLlFilter.isSelected = false
                // The tab is lit when any group differs from its starting state: status other than
                // just "true", any salesman, level or arrears choice, or either two-option group
                // without both options. The first group that differs is enough to decide.
                for (model in mSelectFilterList) {
                    when (model.id) {
                        "状态" -> {
                            if (model.nextNode.size != 1 || model.nextNode[0].id != "true") {
                                mLlFilter.isSelected = true
                                break
                            }
                        }

                        "业务员", "客户等级", "欠款状态" -> {
                            if (model.nextNode.isNotEmpty()) {
                                mLlFilter.isSelected = true
                                break
                            }
                        }

                        "协同状态" -> {
                            if (model.nextNode.size != 2) {
                                mLlFilter.isSelected = true
                                break
                            }
                        }
                        "小程序合作状态" -> {
                            if (model.nextNode.size != 2) {
                                mLlFilter.isSelected = true
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads all users as choices. The one already in the group's option list is preselected.
     */
    private fun showSalesmanSelectDialog(pop: TopModelFilterSelectPop, oneModel: TopModelSelectPopModel) {
        showProgress()
        UserApi.getUsers()
            .map { users ->
                val list = ArrayList<DFModelBeanImpl>()
                users.forEach { user -> list.add(DFModelBeanImpl(user.name, user.id)) }
                val selected = list.firstOrNull { bean -> oneModel.nextNode.any { node -> node.id == bean.id } }
                Pair(list, selected)
            }
            .autoDispose2MainE(this@CustomerManagerListActivity)
            .subscribe({
                dismissProgress()

                DFSearchModelBottom.show(supportFragmentManager, "选择业务员", "输入业务员",
                    it.first, it.second, object : DFSearchModelBottom.Callback<DFModelBeanImpl> {
                        override fun onItemClick(t: DFModelBeanImpl) {
                            // Picking a user replaces the group's options with that single user,
                            // so getSelectedSalesManId always reads one id.
                            oneModel.nextNode.clear()
                            oneModel.nextNode.add(TopModelSelectPopModel(t.id, t.name, false))
                        }
                    })
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    private fun showDfClickHint(oneContextStr: String, twoContextStr:String) {
        DFIosStyleHint.showIKnow(supportFragmentManager, oneContextStr, twoContextStr)
    }

    companion object {
        @JvmStatic
        fun startActivity(activityOrFragment: Any?) {
            activityOrFragment ?: return

            val isActivityStart = activityOrFragment is BaseActivity
            val supportFragmentManager = if (isActivityStart) {
                (activityOrFragment as BaseActivity).supportFragmentManager
            } else {
                (activityOrFragment as Fragment).childFragmentManager
            }
            if (!MenuConfigManager.isMenuPermissions(
                    supportFragmentManager,
                    "@更多-客户管理-采购商查看"
                )
            )
                return

            val context: Context? = if (isActivityStart) {
                activityOrFragment as Context
            } else {
                (activityOrFragment as Fragment).context
            }

            if (context != null) {
                context.startActivity(Intent(context, CustomerManagerListActivity::class.java))
            }
        }
    }

}
