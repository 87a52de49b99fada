/*
 * Shows a paged, searchable and filterable list of customer account statements, and switches
 * between two statement kinds through the nullable flag mClearModel. onCreate wires the search
 * box, the hint, date and filter controls and the RecyclerView. Pull-to-refresh, load-more, hiding
 * the keyboard, a date or filter choice, a mode toggle and result 10010 all query through getList.
 * getList reads the search text, mSelectDateType, the custom date builders and mSelectFilterList,
 * then replaces or appends mShowList. The adapter renders straight from mShowList, so every change
 * to that list must be followed by the matching notify call.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelFilterSelectPop
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelSelectPopCallback
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelSelectPopModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AccountStatementListModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager
import com.tortarel.jht.midappfeaturesmodule.utils.KeyBoardListener
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 对账单
 */
class CustomerAccountStatementListActivity : BaseActivity() {

    /**
     * Set to true only by the close icon; changClearModelUi then hides the hint bar and returns
     * early, which also skips rebuilding mFilterList, so later mode toggles keep the filter groups
     * that were last built.
     */
    private var mIsCloseHint = false // 是否关闭提示

    /**
     * Kept so onDestroy can detach the keyboard listener registered in initEt.
     */
    private var mKeyBoardListener: KeyBoardListener? = null

    companion object {
        /**
         * Opens the screen from the current activity. It returns without navigating if there is no
         * current activity, if VersionDetailManager handles the "流水账单" entry (returns true), or if
         * the menu permission check fails. searchCusName travels as an extra and defaults to
         * empty.
         */
        fun startActivity(fm: androidx.fragment.app.FragmentManager, searchCusName: String = "") {
            val activity = ActivityUtils.getCurrentActivity() ?: return
            if (VersionDetailManager.gotoVersionDetailActivity(activity, "流水账单")) {
                return
            }
            if (!MenuConfigManager.isMenuPermissions(fm, "@更多-客户管理-对账单查看")) {
                return
            }
            val intent = Intent(activity, CustomerAccountStatementListActivity::class.java)
            intent.putExtra("searchCusName", searchCusName)
            activity.startActivity(intent)
        }
    }

    /**
     * Empty when the extra is absent; onCreate writes it into the search box so that queries
     * filter by this customer name.
     */
    private val mSearchCusName by lazy {
        intent.getStringExtra("searchCusName") ?: ""
    }

    private val mHintLl: LinearLayout by lazy {
        findViewById(R.id.hint_ll)
    }
    private val mHintTv: TextView by lazy {
        findViewById(R.id.hint_tv)
    }
    private val mHintCloseIv: ImageView by lazy {
        findViewById(R.id.hint_close_iv)
    }
    private val mHintClickTv: TextView by lazy {
        findViewById(R.id.hint_click_tv)
    }

    private val mSearchEt: CleanEditText by lazy {
        findViewById(R.id.search_et)
    }

    private val mDateLl: LinearLayout by lazy {
        findViewById(R.id.date_ll)
    }
    private val mDateTv: TextView by lazy {
        findViewById(R.id.date_tv)
    }
    /**
     * Holds one of the drop-menu labels and is sent to the API unchanged; "自定义" means the range in
     * mStartDateSb/mEndDateSb applies, and the default "近7天" also decides whether the date bar
     * stays highlighted.
     */
    private var mSelectDateType = "近7天" // 选择的时间类型

    private val mFilterLl: LinearLayout by lazy {
        findViewById(R.id.filter_ll)
    }

    private val mSrl: SmartRefreshLayout by lazy {
        findViewById(R.id.srl)
    }
    private val mRv: RecyclerView by lazy {
        findViewById(R.id.rv)
    }

    // 时间
    private val mStartDateSb = StringBuilder()
    /**
     * Both builders stay empty until a custom range is confirmed; they are sent with every query,
     * even when a preset date type is selected.
     */
    private val mEndDateSb = StringBuilder()

    // 数据处理相关
    private var mCurrentPage = 1 // 当前页
    /**
     * The adapter is built over this same list instance, so getList mutates it in place rather
     * than reassigning it.
     */
    private val mShowList = arrayListOf<AccountStatementListModel>() // 展示的集合
    /**
     * Filter group keyed "statuss"; each child pairs a server-side status value with the label
     * shown in the popup.
     */
    private val mStatusFilterModel = TopModelSelectPopModel(
        "statuss", "对账单状态", false, arrayListOf(
            TopModelSelectPopModel("WaitPush", "未推送", false),
            TopModelSelectPopModel("WaitConfirm", "待确认", false),
            TopModelSelectPopModel("Confirmed", "已确认", false),
            TopModelSelectPopModel("Rejected", "已驳回", false),
            TopModelSelectPopModel("Cancelled", "已作废", false)
        )
    )
    /**
     * Payment-status group keyed "payStatuss"; changClearModelUi offers it only outside the mode
     * where mClearModel is true.
     */
    private val mPayStatusFilterModel = TopModelSelectPopModel(
        "payStatuss", "付款状态", false, arrayListOf(
            TopModelSelectPopModel("Paid", "已收款", false),
            TopModelSelectPopModel("WaitPay", "未收款", false)
        )
    )
    /**
     * Groups offered by the filter popup, rebuilt by changClearModelUi whenever the hint is
     * visible.
     */
    private val mFilterList = arrayListOf<TopModelSelectPopModel>()
    /**
     * Current user selection, passed to the popup as its preselection and to every getList call;
     * it is replaced as a whole on each confirm.
     */
    private val mSelectFilterList = arrayListOf<TopModelSelectPopModel>()

    /**
     * Read once when the activity is constructed and may be null; the hint's action text toggles
     * it between true and false.
     */
    private var mClearModel: Boolean? = CustomerClearModelManager.getClearModel()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored, and among OK results only request code 10010
        // refreshes the list from page 1.
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        if (10010 == requestCode) {
            getList(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the keyboard listener so it does not outlive the activity.
        mKeyBoardListener?.removeListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_customer_account_statement_list)
        initTitleLayout("对账单记录")
        // Hides the title divider view from the shared title layout.
        findViewById<View>(R.id.line_title).setNewVisibility(View.GONE)

        mSearchEt.setText(mSearchCusName) // 传过来的客户名称就过滤
        initEt()

        initEvent()
        initRv()
        // Runs last so mFilterList holds its groups before the filter bar can be tapped.
        changClearModelUi()
    }

    private fun changClearModelUi() {
        if (mIsCloseHint) { // 隐藏说明
            mHintLl.setNewVisibility(View.GONE)
            return
        }
        mHintLl.setNewVisibility(View.VISIBLE)

        // Cleared first so repeated calls after a mode toggle do not add the same groups twice.
        mFilterList.clear()
        // Only an explicit true selects the first branch; null falls into the else branch, giving
        // the hint text and filters of the other mode.
        val hint = if (mClearModel == true) {
            mFilterList.add(mStatusFilterModel)
            "当前是发货对账单记录，点击右侧「去查看」，可查看销售对账单记录。"
        } else {
            mFilterList.add(mStatusFilterModel)
            mFilterList.add(mPayStatusFilterModel)
            "当前是销售对账单记录，点击右侧「去查看」，可查看发货对账单记录。"
        }
        mHintTv.text = hint
    }

    private fun initEt() {
        // Every keyboard hide, whatever its cause, closes the keyboard on mSearchEt and reloads
        // page 1 with the current search text.
        mKeyBoardListener =
            KeyBoardListener.setListener(this, object : KeyBoardListener.OnKeyBoardChangeListener {
                override fun keyBoardHide() {
                    CommonUtils.closeKeyboard(this@CustomerAccountStatementListActivity, mSearchEt)
                    getList(true)
                }

                override fun keyBoardShow() {
                }
            })
        // The search action only closes the keyboard; the query itself comes from keyboard-hide
        // above. Returning false leaves default editor handling in place.
        mSearchEt.setOnEditorActionListener { v: View?, actionId: Int, event: KeyEvent? ->
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                CommonUtils.closeKeyboard(this, mSearchEt)
            }
            false
        }
    }

    /**
     * true刷新
     * false加载更多
     */
    private fun getList(isRefresh: Boolean) {
        // Both the success and the error branches dismiss this progress indicator and close the
        // refresh header or footer.
        showProgress()
        // The page counter moves before the request is sent; on failure a load-more steps it back,
        // so the next attempt asks for the same page again.
        if (isRefresh) {
            mCurrentPage = 1
        } else {
            mCurrentPage += 1
        }
        // Trimmed, so input of only spaces searches with an empty key.
        val key = mSearchEt.text.toString().trim()
        val startDate = mStartDateSb.toString()
        val endDate = mEndDateSb.toString()
        SettlementApi.getSettleBills(
            mClearModel,
            mCurrentPage,
            key,
            mSelectDateType,
            startDate,
            endDate,
            mSelectFilterList
        ).autoDispose2MainE(this).subscribe({
            dismissProgress()
            mSrl.closeHeaderOrFooter()
            val page = it.page
            // Load-more is enabled only while page.hasNextPages(mCurrentPage) is true; a missing
            // page object disables it.
            mSrl.setEnableLoadMore(page?.hasNextPages(mCurrentPage) ?: false)
            // A null data field is treated as an empty page.
            val list = it.data ?: arrayListOf()
            if (isRefresh) {
                mShowList.clear()
                mShowList.addAll(list)
                mRv.adapter?.notifyDataSetChanged()
            } else {
                // An empty load-more page appends nothing; the progress and footer were already
                // closed above.
                if (list.isEmpty()) return@subscribe
                val existingItemCount = mShowList.size
                mShowList.addAll(list)
                // Example: with 20 rows shown and 10 arriving, this notifies an insert of 10 items
                // starting at position 20, covering rows 20 to 29.
                mRv.adapter?.notifyItemRangeInserted(existingItemCount, list.size)
                mRv.adapter?.notifyItemRangeChanged(existingItemCount, list.size)
            }
        }, {
            dismissProgress()
            mSrl.closeHeaderOrFooter()
            if (!isRefresh) {
                mCurrentPage -= 1
            }
        })
    }

    private fun initRv() {
        mSrl.setOnRefreshListener {
            getList(true)
        }
        mSrl.setOnLoadMoreListener {
            getList(false)
        }

        // 8dp gaps between rows, painted with a fixed light colour by the item decoration.
        val space = 8.dp2px()
        val decoration =
            UniversalItemDecoration(space, ColorDrawable(Color.parseColor("#F2F3F6")))
        mRv.addItemDecoration(decoration)

        // Row layout bound directly to mShowList, which getList keeps up to date.
        mRv.adapter =
            object : BaseRecyclerViewAdapter<AccountStatementListModel>(R.layout.appm_item_customer_account_statement_list,
                mShowList) {
                // The click listener is set again on every bind because holders are recycled.
                // isSend() chooses which of the two detail screens receives the customer name, id
                // and bill id, each defaulting to empty.
                override fun convert(holder: BaseViewHolder, t: AccountStatementListModel, position: Int) {
                    holder.itemView.setOnClickListener {
                        if (t.isSend()) {
                            CustomerAccountStatementSendDimensionActivity.startActivity(
                                this@CustomerAccountStatementListActivity,
                                t.cusName ?: "",
                                t.cusId ?: "",
                                t.settleBillId ?: ""
                            )
                        } else {
                            CustomerAccountStatementOrderDimensionActivity.startActivity(
                                this@CustomerAccountStatementListActivity,
                                t.cusName ?: "",
                                t.cusId ?: "",
                                t.settleBillId ?: ""
                            )
                        }
                    }

                    val statusTv = holder.getView<TextView>(R.id.status_tv)
                    statusTv.text = t.status
                    // Colour and background are chosen by matching the status label text; any
                    // unmatched status uses the same style as "已作废".
                    when (t.status) {
                        "未推送" -> {
                            statusTv.setTextColor(Color.parseColor("#F95757"))
                            statusTv.background =
                                statusTv.resources.getDrawable(R.drawable.account_statement_list_status_no_pushed)
                        }
                        "待确认" -> {
                            statusTv.setTextColor(Color.parseColor("#507CF7"))
                            statusTv.background =
                                statusTv.resources.getDrawable(R.drawable.account_statement_list_status_to_be_confirmed)
                        }
                        "已确认" -> {
                            statusTv.setTextColor(Color.parseColor("#646A82"))
                            statusTv.background =
                                statusTv.resources.getDrawable(R.drawable.account_statement_list_status_confirmed)
                        }
                        "已驳回" -> {
                            statusTv.setTextColor(Color.parseColor("#FF8408"))
                            statusTv.background =
                                statusTv.resources.getDrawable(R.drawable.account_statement_list_status_rejected)
                        }
                        "已作废" -> {
                            statusTv.setTextColor(Color.parseColor("#A7B4CC"))
                            statusTv.background =
                                statusTv.resources.getDrawable(R.drawable.account_statement_list_status_cancel)
                        }
                        else -> {
                            statusTv.setTextColor(Color.parseColor("#A7B4CC"))
                            statusTv.background =
                                statusTv.resources.getDrawable(R.drawable.account_statement_list_status_cancel)
                        }
                    }

                    holder.getView<TextView>(R.id.cus_name_tv).text = t.cusName

                    val dateTv = holder.getView<TextView>(R.id.date_tv)
                    // Hyphens in the creation time are shown as dots; a null time shows as empty.
                    dateTv.text = t.created?.replace("-", ".") ?: ""

                    val statementDateTv = holder.getView<TextView>(R.id.statement_date_tv)
                    // beginDate and endDate are dereferenced with !! and cut to their first ten
                    // characters, so each must be non-null and at least ten characters long; the
                    // hyphens in each part become dots.
                    statementDateTv.text = "${t.beginDate!!.subSequence(0, 10).toString().replace("-", ".")} - ${
                        t.endDate!!.subSequence(0, 10).toString().replace("-", ".")
                    }"

                    // Rows where isSend() is true show "--" in place of any amount.
                    if (t.isSend()) {
                        holder.getView<TextView>(R.id.ar_tv).text = "--"
                    } else {
                        // The sign of payAmount picks the prefix: positive gives "待收", negative
                        // gives "待退", zero gives "已结清". Example: payAmount "120" yields "待收 "
                        // followed by 120 formatted as a price.
                        val compareTo = NumberUtils.compareTo(t.payAmount, "0")
                        val payAmountText = StringBuilder()
                        if (compareTo > 0) {
                            payAmountText.append("待收 ${
                                t.payAmount.formatNumberPrice()
                            }")
                        } else if (compareTo < 0) {
                            payAmountText.append("待退 ${
                                t.payAmount.formatNumberPrice()
                            }")
                        } else {
                            payAmountText.append("已结清")
                        }

                        // A paid part is appended only when paidAmount is non-zero, and it shows
                        // paidAmount plus freeAmount. Example: paidAmount 50 and freeAmount 5
                        // yield "（已收 " followed by the formatted sum of 55.
                        val compareTo2 = NumberUtils.compareTo(t.paidAmount, "0")
                        if (compareTo2 > 0) {
                            payAmountText.append("（已收 ${
                                NumberUtils.add(t.paidAmount, t.freeAmount).formatNumberPrice()
                            }）")
                        } else if (compareTo2 < 0) {
                            payAmountText.append("（已退 ${
                                NumberUtils.add(t.paidAmount, t.freeAmount).formatNumberPrice()
                            }）")
                        }

                        holder.getView<TextView>(R.id.ar_tv).text = payAmountText.toString()
                    }
                }
            }
    }

    private fun initEvent() {
        // Closing the hint is one-way; once mIsCloseHint is set, changClearModelUi only hides the
        // bar.
        mHintCloseIv.preventMultipoint(this)
            .subscribe {
                mIsCloseHint = true
                changClearModelUi()
            }

        mHintClickTv.preventMultipointNo(this)
            .subscribe {
                // With no mode known yet, the click only re-reads the mode from
                // CustomerClearModelManager and sends no query; a later click then toggles it.
                if (mClearModel == null) {
                    mClearModel = CustomerClearModelManager.getClearModel()
                    return@subscribe
                }
                // Flips the mode, reloads page 1 under the new mode, then updates the hint text
                // and filter groups.
                mClearModel = !mClearModel!!
                getList(true)
                changClearModelUi()
            }

        mDateLl.preventMultipoint(this)
            .subscribe {
                showDatePop()
            }

        mFilterLl.preventMultipoint(this)
            .subscribe {
                showFilterPop()
            }
    }

    private fun showFilterPop() {
        // The filter bar stays selected while the popup is open and is reset both on confirm and
        // on dismiss.
        mFilterLl.isSelected = true
        TopModelFilterSelectPop.create(
            this,
            mFilterList,
            mSelectFilterList,
            object : TopModelSelectPopCallback {
                override fun callback(selectList: ArrayList<TopModelSelectPopModel>) {
                    mFilterLl.isSelected = false
                    // The popup's result replaces the previous selection entirely before the list
                    // reloads from page 1.
                    mSelectFilterList.clear()
                    mSelectFilterList.addAll(selectList)
                    getList(true)
                }
            }).apply {
            addDimView(mRv)
            showAsDropDown(mFilterLl)
            setOnDismissListener { mFilterLl.isSelected = false }
        }
    }

    private fun showDatePop() {
        mDateLl.isSelected = true
        val dropMenuPopu = DropMenuPopu(this)
        val hintList = arrayListOf("今天", "昨天", "近7天", "近30天", "自定义")
        dropMenuPopu.initItems(*hintList.toTypedArray())
        // Pre-checks the entry that matches the current date type.
        dropMenuPopu.setCheckItem(mSelectDateType)
        dropMenuPopu.addDimView(mRv)
        // Choosing "自定义" stores the type at once but leaves the label alone and does not query;
        // those happen only when the date picker is confirmed.
        dropMenuPopu.setOnItemClickListener { item, _ ->
            mSelectDateType = item
            if (mSelectDateType == "自定义") {
                showDateSelect()
            } else {
                mDateTv.text = item
                getList(true)
            }
        }
        dropMenuPopu.setOnDismissListener {
            // The date bar stays highlighted whenever the chosen type differs from the default
            // "近7天".
            mDateLl.isSelected = mSelectDateType != "近7天"
        }
        dropMenuPopu.addDimView(mRv)
        dropMenuPopu.showAsDropDown(mDateLl)
    }

    // 展示日期选择弹窗
    private fun showDateSelect() {
        // 初始化弹窗时间
        val startDate =
            if (mStartDateSb.isEmpty()) DateUtil.getNextDay(DateUtil.YMD, 0) else mStartDateSb.toString()
        // Without a stored custom range, both picker ends start at the date DateUtil.getNextDay
        // returns for offset 0.
        val endDate =
            if (mEndDateSb.isEmpty()) DateUtil.getNextDay(DateUtil.YMD, 0) else mEndDateSb.toString()
        DFDateSelect.show(
            supportFragmentManager, "", startDate, endDate, false, null, null,
            object : DFDateSelect.Callback {
                // Confirming stores the range, shows it as "start-end" with dots in place of
                // hyphens, and reloads page 1; the return value is left to the default callback
                // implementation.
                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    mStartDateSb.clear()
                    mStartDateSb.append(startDateStr)
                    mEndDateSb.clear()
                    mEndDateSb.append(endDateStr)
                    mDateTv.text = "${startDateStr.replace("-", ".")}-${
                        endDateStr.replace("-", ".")
                    }"
                    getList(true)
                    return super.rightClick(startDateStr, endDateStr)
                }
            })
    }
}
