/*
 * Shows the supplier list with each supplier's payable amount, two totals and a letter index, and
 * opens the detail, clear-account, statement and add-supplier screens. getList loads the suppliers
 * from SupplierManager into mAllList, or reuses that cache when no refresh is asked for. doGetList
 * then filters the cache by payable status, enabled status and search text, sums the totals and
 * sorts the result. The success callback copies that result into mShowList, the list the adapter
 * reads. Filter popups, the search box, the sort popup, pull-to-refresh and any RESULT_OK return
 * all go back through getList, and the sort choice is saved to a preference that onCreate
 * restores.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding4.widget.textChanges
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP
import com.tortarel.JustErp.lib.style.view.LetterIndexView
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.parseBoolean
import com.tortarel.jht.basemodule.utils.kotlin.parseDouble
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.preference.PreferencesBy
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.SupplierManager
import com.tortarel.jht.midappfeaturesmodule.constant.SupplierSortEnum
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelMultipleSelectPop
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPop
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.utils.SortUtils
import com.tortarel.jht.smallmodule.BaseApplication
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.home.activity.AddSupplierActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

/**
 * 供应商管理
 */
class SupplierManagerListActivity : BaseActivity() {
    /**
     * The request code is not checked, so a RESULT_OK from any screen started for result forces a
     * fresh server load; other result codes leave the list as it is.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK != resultCode) return

        getList(true)
    }

    /**
     * The colour string passed in is ignored and the base overload is always called with true.
     */
    override fun initStatusBar(colorStr: String?) {
        super.initStatusBar(true)
    }

    private val mTopBackBtn by lazy { findViewById<ImageView>(R.id.top_back_iv) }
    private val mLlViewStatement by lazy { findViewById<TextView>(R.id.ll_view_statement) }
    private val mEtSearch by lazy { findViewById<CleanEditText>(R.id.et_search) }
    private val mLlAdd by lazy { findViewById<LinearLayout>(R.id.ll_add) }

    private val mLlArStatus by lazy { findViewById<LinearLayout>(R.id.ll_ar_status) }
    private val mLlStatus by lazy { findViewById<LinearLayout>(R.id.ll_status) }
    private val mTvStatus by lazy { findViewById<TextView>(R.id.tv_status) }

    private val mLlSort by lazy { findViewById<LinearLayout>(R.id.ll_sort) }

    private val mTopV by lazy { findViewById<View>(R.id.top_v) }

    private val mSrl by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }
    private val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val mLetterV by lazy { findViewById<LetterIndexView>(R.id.letter_v) }
    private val mLetterHintV by lazy { findViewById<TextView>(R.id.letter_hint_v) }

    private val mTvAllOpenCustomers by lazy { findViewById<TextView>(R.id.tv_all_open_customers) }
    private val mBottomLl by lazy { findViewById<LinearLayout>(R.id.bottom_ll) }
    private val mTvAllPrice by lazy { findViewById<TextView>(R.id.tv_all_price) }

    /**
     * Number of shown suppliers whose payable amount is non-zero; doGetList resets and recounts it
     * on every pass, and getList's success callback writes it to mTvAllOpenCustomers.
     */
    private var mAllOpenCustomers: Int = 0
    /**
     * Current sort choice. Its data is cast to SupplierSortEnum wherever it is read, so any model
     * stored here must carry such an enum or those casts throw.
     */
    private var mSortModel: TopModelSingleSelectPopModel = TopModelSingleSelectPopModel(SupplierSortEnum.DEFAULT.type.toString(), SupplierSortEnum.DEFAULT.tag, data = SupplierSortEnum.DEFAULT)
    /**
     * Decimal-string total of apAmount over the suppliers that pass the filters, rebuilt with
     * NumberUtils.add on every doGetList pass.
     */
    private var mAllPrice = "0"
    private val mAllList = arrayListOf<SupplierModel>()
    /**
     * The list instance the adapter was built with; it is only cleared and refilled in getList's
     * success callback, never reassigned.
     */
    private val mShowList = arrayListOf<SupplierModel>()

    /**
     * Payable-status options; doGetList compares their des text literally: "待付" matches a positive
     * amount, "待退" a negative one and "已结清" zero.
     */
    private val mShowArStatusList by lazy { arrayListOf<TopModelSingleSelectPopModel>().apply { add(TopModelSingleSelectPopModel("待付", "待付")); add(TopModelSingleSelectPopModel("待退", "待退")); add(TopModelSingleSelectPopModel("已结清", "已结清")) } }
    /**
     * An empty selection means no payable-status filtering at all.
     */
    private val mSelectArStatusList = arrayListOf<TopModelSingleSelectPopModel>()

    private val mShowStatusList by lazy { arrayListOf<TopModelSingleSelectPopModel>().apply { add(TopModelSingleSelectPopModel("启用", "启用", true)); add(TopModelSingleSelectPopModel("未启用", "未启用")) } }
    /**
     * Starts as "启用" only, so enabled suppliers are shown by default; doGetList filters only when
     * exactly one option is selected, so selecting both or neither shows every supplier.
     */
    private val mSelectStatusList = arrayListOf(TopModelSingleSelectPopModel("启用", "启用", true))

    /**
     * Saved sort type, read in onCreate through SupplierSortEnum.getType2Enum and written when the
     * user picks a sort in showSortPop.
     */
    private var supplierManagerListFilterSort by PreferencesBy(BaseApplication.getAppContext(), 1, { "" }, AbstractSP.JUST_SYSTEM_CONFIG)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_supplier_manager_list)

        // The saved sort is restored before the first load so that both the sort button highlight
        // and the first filter pass use it.
        val type2Enum = SupplierSortEnum.getType2Enum(supplierManagerListFilterSort)
        mSortModel = TopModelSingleSelectPopModel(type2Enum.type.toString(), type2Enum.tag, data = type2Enum)
        refreshSortLlSelected()

        // Listeners, the search stream and the adapter are all set up before the first getList, so
        // its result has an adapter to notify.
        initEvent()
        initEt()
        initRv()
        initLetter()
        getList(true)
    }

    /**
     * Filter-only changes call this with the default false and reuse mAllList, while onCreate,
     * pull-to-refresh and a RESULT_OK return pass true to refetch; an empty cache falls back to a
     * fetch either way.
     */
    private fun getList(isRefresh: Boolean = false) {
        showProgress()

        // Cached path: observeOn moves the following doGetList map onto a computation thread.
        val sourceMaybe = if (mAllList.isNotEmpty() && !isRefresh) {
            Maybe.just(mAllList).observeOn(Schedulers.computation())
        } else {
            // Server path: the cache is replaced under the activity's monitor. The map's own
            // value, the Boolean from addAll, is discarded by the next map, which reads mAllList
            // through doGetList.
            SupplierManager.getSupplierList(true).map { synchronized(this@SupplierManagerListActivity) { with(mAllList) { clear(); addAll(it) } } }
        }

        // doGetList sets mAllOpenCustomers and mAllPrice as a side effect, and the success
        // callback reads both only after that pass has returned its filtered list.
        sourceMaybe.map { doGetList() }.autoDispose2MainE(this).subscribe({ list ->
            dismissProgress()
            mSrl.closeHeaderOrFooter()

            mTvAllOpenCustomers.text = mAllOpenCustomers.toString()
            mTvAllPrice.text = mAllPrice.formatNumberPrice()
            // The letter index is shown only under the default sort; getFlagList may already have
            // made it visible during doGetList.
            mLetterV.setNewVisibility(if (mSortModel.data as SupplierSortEnum == SupplierSortEnum.DEFAULT) View.VISIBLE else View.GONE)

            // The list is refilled in place rather than reassigned because the adapter holds this
            // exact instance.
            mShowList.clear()
            mShowList.addAll(list)
            mRv.adapter?.notifyDataSetChanged()
            // Every reload jumps back to the first row, whether it came from a filter, a sort or a
            // refresh.
            scrollToPosition(0)
        }, { error ->
            dismissProgress()
            mSrl.closeHeaderOrFooter()
            DFIosStyleHint.showIKnow(supportFragmentManager, error.message)
        })
    }

    @Synchronized
    private fun doGetList(): ArrayList<SupplierModel> {
        val list = arrayListOf<SupplierModel>()
        // The loop iterates over a copy, so a later refetch replacing mAllList cannot change the
        // items in the middle of a pass.
        val serverList = arrayListOf<SupplierModel>().apply { addAll(mAllList) }

        // Totals are reset here so that each pass counts only suppliers that pass every filter.
        mAllOpenCustomers = 0
        mAllPrice = "0"
        for (item in serverList) {
            val itemPrice = item.apAmount.parseDouble()

            // 应收状态
            var isAr = true
            // Example: with only "待付" selected, apAmount "-5" is skipped because "待退" is not
            // selected, while "12.5" is kept.
            if (mSelectArStatusList.isNotEmpty()) {
                val selectList = mSelectArStatusList.map { it.des }
                if ((itemPrice == 0.0 && !selectList.contains("已结清")) || (itemPrice > 0.0 && !selectList.contains("待付")) || (itemPrice < 0.0 && !selectList.contains("待退"))) {
                    isAr = false
                }
            }
            if (!isAr) continue
            // 启用状态
            var isEnabled = true
            // Example: with only "启用" selected, any supplier whose enabled value parses to false
            // is skipped.
            if (mSelectStatusList.size == 1) {
                val selectDes = mSelectStatusList[0].des
                val itemEnabled = item.enabled.parseBoolean()
                if ((itemEnabled && selectDes == "未启用") || (!itemEnabled && selectDes == "启用")) {
                    isEnabled = false
                }
            }
            if (!isEnabled) continue

            // 按名称或者拼音搜索
            val filterString = mEtSearch.text.toString().lowercase()
            if (filterString.isNotEmpty() && !item.name.lowercase().contains(filterString) && !item.mnemonic.lowercase().contains(filterString)) {
                continue
            }

            // Suppliers are counted only after passing all filters; those with a zero amount are
            // still listed but do not add to the count.
            if (item.apAmount.parseDouble() != 0.0) {
                mAllOpenCustomers++
            }
            // Every listed supplier's amount goes through NumberUtils.add, negative "待退" amounts
            // included.
            mAllPrice = NumberUtils.add(mAllPrice, item.apAmount)
            list.add(item)
        }

        // Letters are collected only under the default sort, from the already filtered list,
        // before sorting; getFlagList sorts its letters itself, so list order does not matter
        // here.
        if (mSortModel.data as SupplierSortEnum == SupplierSortEnum.DEFAULT) {
            getFlagList(list)
        }
        // SortUtils.supplierSort is called for every sort mode, DEFAULT included.
        SortUtils.supplierSort(mSortModel.data as SupplierSortEnum, list)

        return list
    }

    // 生成字母排序
    private fun getFlagList(list: ArrayList<SupplierModel>) {
        // Collects distinct upper-cased flags, with null or empty flags collapsing to one empty
        // entry; for flags "a", "B", "A" and null the result is ["A", "B", ""], which sorting
        // turns into ["", "A", "B"].
        val nameList = arrayListOf<String>()
        list.forEach {
            when {
                it.flag.isNullOrEmpty() -> if (!nameList.contains("")) nameList.add("")
                else -> {
                    val str = it.flag.uppercase()
                    if (!nameList.contains(str)) nameList.add(str)
                }
            }
        }
        with(nameList) {
            sortWith { o1, o2 -> o1.compareTo(o2) }
            val array = toTypedArray()

            // This runs inside doGetList, which can be on a computation thread, so the letter view
            // is updated through runOnUiThread.
            runOnUiThread {
                mLetterV.setNewVisibility(View.VISIBLE)
                mLetterV.setLetters(array)
            }
        }
    }

    private fun initLetter() {
        mLetterV.setOnTouchingLetterChangedListener(object : LetterIndexView.OnTouchingLetterChangedListener {
            // Scrolls to the first shown supplier whose flag matches the touched letter, ignoring
            // case. The return leaves onHit from inside the inline forEachIndexed, so later
            // matches are ignored, and when nothing matches only the hint text changes.
            override fun onHit(s: String) {
                mLetterHintV.setNewVisibility(View.VISIBLE)
                mLetterHintV.text = s

                mShowList.forEachIndexed { index, info ->
                    if (s.equals(info.flag, true)) {
                        scrollToPosition(index)
                        return
                    }
                }
            }

            override fun onCancel() {
                mLetterHintV.setNewVisibility(View.GONE)
            }
        })
    }

    /**
     * An offset of 0 puts the item at the top edge; the cast requires the RecyclerView's layout
     * manager to be a LinearLayoutManager.
     */
    private fun scrollToPosition(position: Int) {
        (mRv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
    }

    private fun initRv() {
        mSrl.setOnRefreshListener {
            getList(true)
        }
        // The adapter is given mShowList itself, so the refills in getList followed by
        // notifyDataSetChanged are all it needs.
        mRv.adapter = object : BaseRecyclerViewAdapter<SupplierModel>(R.layout.appm_item_supplier_manager_list, mShowList) {
            override fun convert(helper: BaseViewHolder, item: SupplierModel, position: Int) {
                val topV = helper.getView<View>(R.id.top_v)
                helper.getView<TextView>(R.id.letter_tv).apply {
                    // Under the default sort, row 0 and every row whose flag differs from the row
                    // above, ignoring case, get a letter header, and the others get the top
                    // divider; for flags A, a, B the headers land on rows 0 and 2.
                    if (mSortModel.data as SupplierSortEnum == SupplierSortEnum.DEFAULT) {
                        when (position) {
                            0 -> {
                                topV.setNewVisibility(View.GONE)
                                this.setNewVisibility(View.VISIBLE)
                                this.text = item.flag?.uppercase() ?: ""
                            }
                            else -> {
                                if (mShowList[position - 1].flag.equals(item.flag, true)) {
                                    topV.setNewVisibility(View.VISIBLE)
                                    this.setNewVisibility(View.GONE)
                                } else {
                                    topV.setNewVisibility(View.GONE)
                                    this.setNewVisibility(View.VISIBLE)
                                    this.text = item.flag?.uppercase() ?: ""
                                }
                            }
                        }
                    } else {
                        topV.setNewVisibility(View.VISIBLE)
                        this.setNewVisibility(View.GONE)
                    }
                }

                helper.getView<ViewGroup>(R.id.content_v).apply {
                    // Right padding is 30dp under the default sort, when the letter index is
                    // shown, and 20dp otherwise.
                    setPadding(paddingLeft, paddingTop, if (mSortModel.data as SupplierSortEnum == SupplierSortEnum.DEFAULT) 30.dp2px() else 20.dp2px(), paddingBottom)
                }
                helper.getView<TextView>(R.id.tv_name).apply {
                    // Auto-size is turned off, the size reset to 18sp and auto-size turned back on
                    // after layout, so a recycled row does not keep a size shrunk for an earlier,
                    // longer name.
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
                    textSize = 18f
                    text = item.name
                    post { TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM) }
                }
                helper.getView<TextView>(R.id.tv_time).apply {
                    val lastDealDate = item.lastDealDate
                    text = if (!lastDealDate.isNullOrEmpty()) {
                        // Only the first 10 characters of lastDealDate are passed on, so the
                        // string must be at least that long or substring throws; 30 days shows
                        // "上次交易：30天前", and any value that is not 0, 1 or 2 to 365 falls to the
                        // one-year text.
                        when (val day = DateUtil.getDiscrepantDays(lastDealDate.substring(0, 10))) {
                            0 -> "上次交易：今天"
                            1 -> "上次交易：昨天"
                            in 2..365 -> "上次交易：${day}天前"
                            else -> "上次交易：1年前"
                        }
                    } else "上次交易：无交易"
                }

                val amount = item.apAmount
                // The sign of the amount compared with "0" picks both the label and its colour.
                val compareToDouble = NumberUtils.compareTo(amount, "0")
                helper.getView<TextView>(R.id.tv_price).apply {
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
                    textSize = 20f
                    when {
                        // The disabled check comes first, so a disabled supplier shows "已停用"
                        // whatever its balance.
                        !item.enabled.parseBoolean() -> {
                            text = "已停用"
                            setTextColor(Color.parseColor("#F95757"))
                        }

                        compareToDouble == 0 -> {
                            text = "已结清"
                            setTextColor(Color.parseColor("#D7DCE9"))
                        }

                        else -> {
                            text = amount.formatNumberPrice()
                            // Positive amounts are drawn in red and negative ones in dark grey.
                            setTextColor(Color.parseColor(if (compareToDouble > 0) "#FF5F5F" else "#262A2E"))
                        }
                    }
                    post { TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM) }
                }
                // 单行
                helper.itemView.preventMultipoint(this@SupplierManagerListActivity).subscribe {
                    // The detail screen is started for a result, so a RESULT_OK on return reloads
                    // the list through onActivityResult.
                    SupplierDetailActivity.startActivityForResult(this@SupplierManagerListActivity, item.supplierId, item.name)
                }
                // 结清
                helper.getView<View>(R.id.payment_tv).preventMultipoint(this@SupplierManagerListActivity).subscribe {
                    gotoClearAccountActivity(item)
                }
                // 对账单
                helper.getView<View>(R.id.reconciliation_tv).preventMultipoint(this@SupplierManagerListActivity).subscribe {
                    showDatePickerWindow(item)
                }
            }
        }
    }

    // 结清
    private fun gotoClearAccountActivity(item: SupplierModel) {
        // Both the permission check and the arrears-only check must pass before the clear-account
        // screen opens for a result.
        if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-客户管理-供应商清账")) return
        if (UserConfigManager.getIsOnlyUseArrears()) {
            DFIosStyleHint.showIKnow(supportFragmentManager, "此账号未绑定支付方式，请到【员工管理】绑定支付方式！")
            return
        }
        SupplierClearAccountListActivity.startActivityForResult(this, item.supplierId, item.name)
    }

    // 对账单
    private fun showDatePickerWindow(item: SupplierModel) {
        // 权限
        if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-供应商管理-生成对账单")) {
            return
        }
        // The picker defaults to the first and last day of the previous month (offset -1); the
        // left button resets the dates and returns false, and the right button starts generation
        // and returns true.
        DFDateSelect.show(
            supportFragmentManager, "选择对账单日期",
            DateUtil.getNextMonthFirstDay(DateUtil.YMD, -1), DateUtil.getNextMonthEndDay(DateUtil.YMD, -1),
            false, "重置",
            callback = object : DFDateSelect.Callback {
                override fun leftClick(dfDateSelect: DFDateSelect): Boolean {
                    dfDateSelect.initDate()
                    return false
                }

                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    // 生成对账单
                    generateSettleBill(item, startDateStr, endDateStr)
                    return true
                }
            }
        )
    }

    /**
     * On success this opens the statement detail. On a non-success response it shows the message,
     * and its confirm button still opens the detail with whatever settleBillId came back, or an
     * empty id. A request error only shows a toast.
     */
    private fun generateSettleBill(item: SupplierModel, startDateStr: String, endDateStr: String) {
        showProgress()
        SettlementApi.generateSupplierSettleBill(item.supplierId, startDateStr, endDateStr).autoDispose2MainE(this).subscribe({ data ->
            dismissProgress()

            if (data.isSuccess()) {
                gotoCustomerAccountStatementDetailActivity(item, data.settleBillId ?: "")
            } else {
                DFIosStyleHint.showNow(supportFragmentManager, data.msg ?: "", "取消", "我知道了", object : DFIosStyleHint.Callback {
                    override fun rightClick() {
                        gotoCustomerAccountStatementDetailActivity(item, data.settleBillId ?: "")
                    }
                })
            }
        }, { error ->
            dismissProgress()
            showToast(error.message ?: "")
        })
    }

    private fun gotoCustomerAccountStatementDetailActivity(item: SupplierModel, billId: String) {
        // Null names or supplier ids are passed on as empty strings.
        SupplierAccountStatementOrderDimensionActivity.startActivity(this@SupplierManagerListActivity, item.name ?: "", item.supplierId ?: "", billId)
    }

    private fun initEt() {
        // skip(1) drops the value textChanges emits on subscription, so setup does not start a
        // second load. The 300ms debounce merges a burst of typing into one getList pass over the
        // cached data.
        mEtSearch.textChanges().skip(1).debounce(300, TimeUnit.MILLISECONDS).autoDispose2MainE(this).subscribe { getList() }
    }

    private fun initEvent() {
        // Each button opens one screen or popup; add-supplier is started for a result, so a
        // RESULT_OK reloads the list.
        mTopBackBtn.preventMultipointNo(this).subscribe { finish() }
        mLlViewStatement.preventMultipoint(this).subscribe { gotoCustomerAccountStatementListActivity() }
        mLlAdd.preventMultipoint(this).subscribe { AddSupplierActivity.startActivityForResult(this@SupplierManagerListActivity) }
        mLlArStatus.preventMultipoint(this).subscribe { showArStatus() }
        mLlStatus.preventMultipoint(this).subscribe { showStatus() }
        mLlSort.preventMultipoint(this).subscribe { showSortPop() }
        (mTvAllOpenCustomers.parent as View).preventMultipoint(this).subscribe { showDfClickHint("未结清供应商", "待付+待退供应商之和") }
        (mTvAllPrice.parent as View).preventMultipoint(this).subscribe { showDfClickHint("总未付金额", "所有供应商未付金额之和") }
    }

    private fun showDfClickHint(oneContextStr: String, twoContextStr: String) {
        DFIosStyleHint.showIKnow(supportFragmentManager, oneContextStr, twoContextStr)
    }

    private fun gotoCustomerAccountStatementListActivity() {
        SupplierAccountStatementListActivity.startActivity(this)
    }

    private fun showSortPop() {
        // The sort button is highlighted while the popup is open, and dismissing it recomputes the
        // highlight in refreshSortLlSelected.
        mLlSort.isSelected = true
        TopModelSingleSelectPop.create(this, arrayListOf(
                TopModelSingleSelectPopModel(SupplierSortEnum.DEFAULT.type.toString(), SupplierSortEnum.DEFAULT.tag, data = SupplierSortEnum.DEFAULT),
                TopModelSingleSelectPopModel(SupplierSortEnum.AMOUNT_DOWN.type.toString(), SupplierSortEnum.AMOUNT_DOWN.tag, data = SupplierSortEnum.AMOUNT_DOWN),
                TopModelSingleSelectPopModel(SupplierSortEnum.AMOUNT_UP.type.toString(), SupplierSortEnum.AMOUNT_UP.tag, data = SupplierSortEnum.AMOUNT_UP),
                TopModelSingleSelectPopModel(SupplierSortEnum.DATE_TRADE_DOWN.type.toString(), SupplierSortEnum.DATE_TRADE_DOWN.tag, data = SupplierSortEnum.DATE_TRADE_DOWN),
                TopModelSingleSelectPopModel(SupplierSortEnum.DATE_TRADE_UP.type.toString(), SupplierSortEnum.DATE_TRADE_UP.tag, data = SupplierSortEnum.DATE_TRADE_UP),
        ), mSortModel) {
            // The choice is saved so the next onCreate restores it, then the cached data is
            // filtered and sorted again.
            mSortModel = it.also { supplierManagerListFilterSort = (it.data as SupplierSortEnum).type }
            getList()
        }.apply {
            addDimView(mRv)
            addDimView(mBottomLl)
            showAsDropDown(mTopV)
            setOnDismissListener { refreshSortLlSelected() }
        }
    }

    private fun refreshSortLlSelected() {
        // The button stays highlighted only while a non-default sort is active.
        mLlSort.isSelected = mSortModel.data as SupplierSortEnum != SupplierSortEnum.DEFAULT
    }

    private fun showArStatus() {
        mLlArStatus.isSelected = true
        // The popup gets the current selection list, and the callback refills that same instance
        // in place before filtering again.
        TopModelMultipleSelectPop.create(this, mShowArStatusList, mSelectArStatusList) {
            mSelectArStatusList.clear()
            mSelectArStatusList.addAll(it)
            getList()
        }.apply {
            addDimView(mRv)
            addDimView(mBottomLl)
            showAsDropDown(mTopV)
            // The button stays highlighted while any payable-status option is selected.
            setOnDismissListener { mLlArStatus.isSelected = mSelectArStatusList.isNotEmpty() }
        }
    }

    private fun showStatus() {
        mLlStatus.isSelected = true
        TopModelMultipleSelectPop.create(this, mShowStatusList, mSelectStatusList) {
            mSelectStatusList.clear()
            mSelectStatusList.addAll(it)
            getList()
        }.apply {
            addDimView(mRv)
            addDimView(mBottomLl)
            showAsDropDown(mTopV)
            setOnDismissListener {
                // The button stays highlighted unless the selection is exactly the default single
                // "启用"; the label joins the selected options with "、", or shows "状态" when none is
                // selected.
                mLlStatus.isSelected = mSelectStatusList.size != 1 || mSelectStatusList[0].des != "启用"
                mTvStatus.text = if (mSelectStatusList.isEmpty()) "状态" else mSelectStatusList.joinToString("、") { it.des }
            }
        }
    }

    companion object {
        /**
         * A null argument does nothing. The version gate is checked first, then the permission
         * check with the activity's fragment manager or the fragment's child fragment manager.
         * Anything that is not a BaseActivity is cast to Fragment, so callers must pass one of the
         * two. If a fragment has no context, nothing is started.
         */
        @JvmStatic
        fun startActivity(activityOrFragment: Any?) {
            if (activityOrFragment == null) return
            if (VersionDetailManager.gotoVersionDetailActivity(ActivityUtils.getCurrentActivity(), "供应商管理")) return
            val isBaseActivity = activityOrFragment is BaseActivity
            val supportFragmentManager = if (isBaseActivity) (activityOrFragment as BaseActivity).supportFragmentManager else (activityOrFragment as Fragment).childFragmentManager
            if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-客户管理-采购商查看")) {
                return
            }
            (if (isBaseActivity) activityOrFragment as Context? else (activityOrFragment as Fragment).context)?.let { context ->
                context.startActivity(Intent(context, SupplierManagerListActivity::class.java))
            }
        }
    }
}
