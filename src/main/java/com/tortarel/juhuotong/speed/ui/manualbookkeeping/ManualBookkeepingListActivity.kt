/*
 * Shows one month of manually recorded income and expense entries as a paged, pull-to-refresh
 * list, with three totals above it. onCreate sets the default month and the adapter in initView,
 * wires the controls in initEvent, then loads page 1 through netWork. Every request reads the same
 * shared filter state: fee type, status codes, begin and end dates, and the page index. Each
 * control that changes a filter updates that state and reloads from page 1. Load-more appends to
 * mShowList, which the adapter reads directly.
 */
package com.tortarel.juhuotong.speed.ui.manualbookkeeping

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSingleSelect
import com.tortarel.jht.midappfeaturesmodule.model.response.fee.SummaryPageFeeModel
import com.tortarel.jht.midappfeaturesmodule.netservice.fee.FeeApi
import com.tortarel.juhuotong.speed.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Month header, type tabs, status filter, totals and list all live in this one screen; the filter
 * dialog reads mFilterLl and the status lists.
 */
class ManualBookkeepingListActivity :BaseActivity(){
    companion object {
        @JvmStatic
        fun startActivity() {
            // Starts from whatever activity is current and does nothing when there is none, so the
            // caller needs no Context.
            val activity = ActivityUtils.getCurrentActivity() ?: return
            activity.startActivity(Intent(activity, ManualBookkeepingListActivity::class.java))
        }
    }

    private val mHintLl: LinearLayout by lazy { findViewById(R.id.hint_ll) }
    private val mHintCloseIv: ImageView by lazy { findViewById(R.id.hint_close_iv) }
    private val mHintTv: TextView by lazy { findViewById(R.id.hint_tv) }
    private val mHintClickTv: TextView by lazy { findViewById(R.id.hint_click_tv) }

    private val mRg: RadioGroup by lazy { findViewById(R.id.rg) }
    private val mDataLl: LinearLayout by lazy { findViewById(R.id.data_ll) }
    private val mDataTv: TextView by lazy { findViewById(R.id.data_tv) }
    /**
     * Its selected state marks that the status filter differs from the default set.
     */
    internal val mFilterLl: LinearLayout by lazy { findViewById(R.id.filter_ll) }
    private val mReceivableLl: LinearLayout by lazy { findViewById(R.id.receivable_ll) }
    private val mReceivableTv: TextView by lazy { findViewById(R.id.receivable_tv) }
    private val mActuallyReceivableLl: LinearLayout by lazy { findViewById(R.id.actually_receivable_ll) }
    private val mActuallyReceivableTv: TextView by lazy { findViewById(R.id.actually_receivable_tv) }
    private val mDueInTv: TextView by lazy { findViewById(R.id.due_in_tv) }
    private val mEnsureTv: TextView by lazy { findViewById(R.id.ensure_tv) }
    private val mSrl: SmartRefreshLayout by lazy { findViewById(R.id.srl) }
    private val mRv: RecyclerView by lazy { findViewById(R.id.rv) }

    /**
     * The adapter holds this same list object, so it is only ever cleared and refilled in place,
     * never reassigned.
     */
    private val mShowList: ArrayList<SummaryPageFeeModel> = ArrayList()
    /**
     * Status codes sent to the server; the filter callback compares against these to decide
     * whether the filter looks active.
     */
    internal val mDefaultStatusList = listOf("Creating", "Confirmed", "Approved")
    /**
     * A separate mutable copy, so the filter can change it while mDefaultStatusList keeps the
     * defaults.
     */
    internal val mStatusList = ArrayList(mDefaultStatusList)//状态筛选-默认草拟，已确认，已审核
    /**
     * One-based page number of the last requested page; it stays 0 until the first load sets it to
     * 1.
     */
    private var mCurrentIndex = 0
    /**
     * Begin and end dates must be dash-separated with the year first, because refreshData and
     * showDfData split and cut mBeginDate.
     */
    private var mBeginDate = ""
    private var mEndDate = ""
    /**
     * An empty value is what the "all" tab sets.
     */
    private var mFeeType = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK leaves the list as it is; RESULT_OK reloads from page 1
        // with the current filters.
        if (resultCode != RESULT_OK) return
        netWork()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_manual_bookkeeping_list)
        initTitleLayout("记账")
        mHintLl.setNewVisibility(View.VISIBLE)
        initView()
        initEvent()
        netWork()
    }
    /**
     * A refresh resets to page 1 and replaces the list and totals; load-more moves to the next
     * page and appends. The index changes before the request and is rolled back if it fails. For
     * example, with pages 1 and 2 loaded the index is 2; load-more sets it to 3, and on failure it
     * goes back to 2 so the next attempt asks for page 3 again.
     */
    private fun netWork(isRefresh: Boolean = true) {
        showProgress()
        if (isRefresh) {
            mCurrentIndex = 1
        } else {
            mCurrentIndex++
        }
        FeeApi.getSummaryPage(
            mFeeType,
            mStatusList,
            mBeginDate,
            mEndDate,
            mCurrentIndex
        )
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                mSrl.closeHeaderOrFooter()
                // Load-more stays enabled only while the page info reports pages after the current
                // one.
                mSrl.setEnableLoadMore(it.page?.hasNextPages(mCurrentIndex) == true)
                // With no data the indicators are already closed, so the list and totals stay
                // unchanged.
                val data = it.data ?: return@subscribe
                if (isRefresh) {
                    // Totals are updated only on refresh, so extra pages never change them.
                    mReceivableTv.text = data.expectPayee.formatNumberPrice()
                    mActuallyReceivableTv.text = data.actualPayee.formatNumberPrice()
                    mDueInTv.text = data.waitPayee.formatNumberPrice()
                    mShowList.clear()
                    mShowList.addAll(data.fees ?: ArrayList())
                    mRv.adapter?.notifyDataSetChanged()
                } else {
                    // Appended rows start after the existing ones: with 20 rows and 20 new fees,
                    // positions 20 to 39 are inserted.
                    val positionStart = mShowList.size
                    mShowList.addAll(data.fees ?: ArrayList())
                    mRv.adapter?.notifyItemRangeInserted(positionStart, data.fees?.size ?: 0)
                    mRv.adapter?.notifyItemRangeChanged(positionStart, data.fees?.size ?: 0)
                }
            }, {
                dismissProgress()
                mSrl.closeHeaderOrFooter()
                showToast(it.message)
                if (!isRefresh) {
                    mCurrentIndex--
                }
            })
    }
    private fun initEvent() {
        // Each tab sets the fee type and reloads from page 1; any other id is ignored.
        mRg.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.all_rb -> {
                    mFeeType = ""
                    netWork()
                }
                R.id.bill_receivable_rb -> {
                    mFeeType = "应收单"
                    netWork()
                }
                R.id.payables_rb -> {
                    mFeeType = "应付单"
                    netWork()
                }
                R.id.payment_order_rb -> {
                    mFeeType = "付款单"
                    netWork()
                }
                R.id.receipt_rb -> {
                    mFeeType = "收款单"
                    netWork()
                }
                else -> {}
            }
        }
        mDataLl.preventMultipoint(this).subscribe { showDfData() }
        mFilterLl.preventMultipoint(this).subscribe {
            DFManualBookkeepingListFilter.show(
                supportFragmentManager,
                mStatusList,
                object : DFManualBookkeepingListFilter.Callback {
                    override fun callBack(statusList: ArrayList<String>) {
                        // The filter counts as active unless the chosen set equals the defaults,
                        // checked by size plus containsAll. Picking two of the three defaults
                        // gives size 2 against 3, so it counts as active.
                        val selected = !(statusList.size == mDefaultStatusList.size && statusList.containsAll(
                            mDefaultStatusList
                        ))
                        mFilterLl.isSelected = selected
                        // Changed in place, so the list object given to the dialog and to later
                        // requests stays the same.
                        mStatusList.clear()
                        mStatusList.addAll(statusList)
                        netWork()
                    }
                })
        }
        mReceivableLl.preventMultipoint(this).subscribe {
            // Each total opens a hint that tells how the server computes it from approved
            // documents.
            DFIosStyleHint.showIKnow(supportFragmentManager, "应收", "「已审核」的应收单 减去「已审核」的应付单")
        }
        mActuallyReceivableLl.preventMultipoint(this).subscribe {
            DFIosStyleHint.showIKnow(supportFragmentManager, "实收", "「已审核」的收款单 减去「已审核」的付款单")
        }
        // Adding a record opens the entry screen; the list reloads when a RESULT_OK comes back.
        mEnsureTv.preventMultipoint(this).subscribe { DoManualRecordActivity.startActivity(this) }
    }
    private fun showDfData() {
        // The first seven characters of the begin date, for example the year and month of a
        // yyyy-MM-dd date, become the month preselected in the picker.
        val monthMin = mBeginDate.substring(0, 7)
        DFDateSingleSelect.show(
            supportFragmentManager,
            "时间",
            monthMin,
            callback = object : DFDateSingleSelect.Callback {
                override fun rightClick(dateStr: String): Boolean {
                    // The picked year-month string becomes the range from day 01 to the month's
                    // last day from DateUtil. The header is redrawn before the reload.
                    mBeginDate = "$dateStr-01"
                    val split = dateStr.split("-")
                    mEndDate =
                        "$dateStr-${DateUtil.getLastDayOfMonth(split[0].parseInt(), split[1].parseInt())}"
                    refreshData()
                    netWork()
                    return super.rightClick(dateStr)
                }
            })
    }
    private fun initView() {
        mHintCloseIv.setImageResource(R.drawable.icon_sound)
        mHintTv.text = "记账：用于记录无商品资料的收入和费用"
        mHintClickTv.setNewVisibility(View.GONE)
        // These must be set before refreshData runs, because refreshData splits mBeginDate and
        // reads its first two parts.
        mBeginDate = DateUtil.getNextMonthFirstDay(DateUtil.YMD, 0)
        mEndDate = DateUtil.getNextMonthEndDay(DateUtil.YMD, 0)
        refreshData()
        initRv()
    }
    /**
     * Draws the header as a bold 16dp year and month with 13dp unit characters between them, taken
     * from the first two dash-separated parts of mBeginDate.
     */
    private fun refreshData() {
        val split = mBeginDate.split("-")
        val year = split[0]
        val month = split[1]
        mDataTv.setMoreStyle(
            TextMoreStyle.builder(year).setTextSize(16.dp2px()).setTextStyle(Typeface.BOLD).build(),
            TextMoreStyle.builder("年").setTextSize(13.dp2px()).setTextStyle(-1).build(),
            TextMoreStyle.builder(month).setTextSize(16.dp2px()).setTextStyle(Typeface.BOLD)
                .build(),
            TextMoreStyle.builder("月").setTextSize(13.dp2px()).setTextStyle(-1).build()
        )
    }
    private fun initRv() {
        // Pull-to-refresh restarts at page 1; pulling up asks netWork for the next page.
        mSrl.setOnRefreshListener { netWork() }
        mSrl.setOnLoadMoreListener { netWork(false) }
        mRv.addItemDecoration(
            UniversalItemDecoration(
                1.dp2px(),
                ColorDrawable(Color.parseColor("#F2F3F6"))
            )
        )
        mRv.adapter =
            object : BaseRecyclerViewAdapter<SummaryPageFeeModel>(
                R.layout.appm_item_manual_bookkeeping_list,
                mShowList
            ) {
                override fun convert(
                    holder: BaseViewHolder,
                    t: SummaryPageFeeModel,
                    position: Int
                ) {
                    // The four known fee types get a short label and their own coloured oval; any
                    // other type shows its raw text on the blue oval.
                    run spi@{
                        val tv = holder.getView<TextView>(R.id.type_tv)
                        when (t.feeType) {
                            "应收单" -> {
                                tv.setBackgroundResource(R.drawable.oval_ffab57)
                                tv.text = "应收"
                            }
                            "应付单" -> {
                                tv.setBackgroundResource(R.drawable.oval_3fd2fb)
                                tv.text = "应付"
                            }
                            "付款单" -> {
                                tv.setBackgroundResource(R.drawable.oval_72da87)
                                tv.text = "付款"
                            }
                            "收款单" -> {
                                tv.setBackgroundResource(R.drawable.oval_ff866c)
                                tv.text = "收款"
                            }
                            else -> {
                                tv.setBackgroundResource(R.drawable.oval_blue)
                                tv.text = t.feeType
                            }
                        }
                    }
                    run dsi@{
                        val tv = holder.getView<TextView>(R.id.data_tv)
                        val feeDate = t.feeDate
                        // A null or empty fee date shows "--" and skips the parsing below.
                        if (feeDate.isNullOrEmpty()) {
                            tv.text = "--"
                            return@dsi
                        }
                        // The fee date is read as a date and a time split by a space; the first
                        // five characters of the time are kept. A day difference of 0 shows today
                        // and 1 shows yesterday. Otherwise substring(5) drops the leading five
                        // characters, so a yyyy-MM-dd date shows as MM-dd.
                        val split = feeDate.split(" ")
                        val time = split[1].substring(0, 5)
                        tv.text = when (DateUtil.getDiscrepantDays(split[0])) {
                            0 -> "今天 $time"
                            1 -> "昨天 $time"
                            else -> "${split[0].substring(5)} $time"
                        }
                    }
                    holder.getView<TextView>(R.id.price_tv).text =
                        t.amount.formatNumberPrice()
                    // The counterpart is shown as its type and name joined by a full-width colon.
                    holder.getView<TextView>(R.id.name_tv).text =
                        "${t.drpType}：${t.drpName}"
                    holder.getView<TextView>(R.id.remark_tv).text = t.faName
                    run resi@{
                        val tv = holder.getView<TextView>(R.id.status_tv)
                        // The status badge colour is chosen by the displayed status name; three
                        // names get orange, blue and green, and any other name falls back to the
                        // neutral line style.
                        tv.text = t.statusName
                        if (t.statusName == "草拟") {
                            tv.setTextColor(tv.resources.getColor(R.color.accent_orange))
                            tv.background =
                                tv.resources.getDrawable(R.drawable.rectangle_accentorange_t_2dr_05w)
                        } else if (t.statusName == "已确认") {
                            tv.setTextColor(tv.resources.getColor(R.color.accent_primary))
                            tv.background =
                                tv.resources.getDrawable(R.drawable.rectangle_accentblue_t_2dr_05w)
                        } else if (t.statusName == "已审核") {
                            tv.setTextColor(tv.resources.getColor(R.color.accent_green))
                            tv.background =
                                tv.resources.getDrawable(R.drawable.rectangle_accentgreen_t_2dr_05w)
                        } else {
                            tv.setTextColor(tv.resources.getColor(R.color.basic_one))
                            tv.background =
                                tv.resources.getDrawable(R.drawable.rectangle_lineone_t_2dr_05w)
                        }
                    }
                    holder.itemView.setOnClickListener {
                        // Rows without a fee id do not react to taps; the emptiness check runs
                        // before the non-null assertion on feeId.
                        if (StringUtil.isNotEmpty(t.feeId)) {
                            ManualRecordDetailActivity.startActivity(
                                this@ManualBookkeepingListActivity,
                                t.feeId!!,
                                t.feeType
                            )
                        }
                    }
                }
            }
    }
}
