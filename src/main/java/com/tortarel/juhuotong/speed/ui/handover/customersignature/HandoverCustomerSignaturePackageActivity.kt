/*
 * Lists packages that a customer has not yet signed for, lets the user select some of them, and
 * sends a settle-and-sign request for the selected ones. The DrpModel from the intent is passed to
 * every list request. netList turns the chosen date chip into a date range, fetches pages into
 * mShowDataList and keeps the first page's response in mModel. The selection lives in mSelectLm,
 * keyed by ioId, and is read by the row binding, the all-select toggle and the submit button.
 * Submitting either asks for a plain confirmation or opens DFPackageSignature. Every successful
 * outcome reloads the list and sets mIsChangeStatus, which makes leaving the screen broadcast an
 * order refresh.
 */
package com.tortarel.juhuotong.speed.ui.handover.customersignature

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverCustomerSignTypeEnum
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.model.model.TempModel
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverCustomerSignPackageItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverCustomerSignPackageModel
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.handover.dialog.DFPackageSignature
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable

/**
 * 功能描述：未签收包裹
 */
class HandoverCustomerSignaturePackageActivity : BaseActivity() {

    /**
     * Read lazily from the "model" extra. It is null when the extra is missing or is another type,
     * and netList then returns without loading anything.
     */
    private val mPutModel by lazy {
        intent.getSerializableExtra("model") as? DrpModel
    }

    private val mTimeRv: RecyclerView by lazy { findViewById(R.id.time_rv) }
    private val mSrl: SmartRefreshLayout by lazy { findViewById(R.id.srl) }
    private val mRv: RecyclerView by lazy { findViewById(R.id.rv) }
    private val mBottomLl: LinearLayout by lazy { findViewById(R.id.bottom_ll) }
    private val mAllSelectLl: LinearLayout by lazy { findViewById(R.id.all_select_ll) }
    private val mAllSelectTv: TextView by lazy { findViewById(R.id.all_select_tv) }
    private val mBottomEnsureTv: TextView by lazy { findViewById(R.id.bottom_ensure_tv) }

    /**
     * The four date chips. Their order in mDateList is the order shown, and which object is
     * selected decides the date range that netList sends.
     */
    private val mTodayDate = TempModel("今天", "今天")
    private val mYesterdayDate = TempModel("昨天", "昨天")
    private val mLast7DaysDate = TempModel("近7天", "近7天")
    /**
     * After the date dialog is confirmed, this chip's model holds the chosen start and end dates
     * as a Pair, and its des shows that range.
     */
    val mCustomDayDate = TempModel("自定义", "自定义")

    private val mDateList = arrayListOf(mTodayDate, mYesterdayDate, mLast7DaysDate, mCustomDayDate)

    /**
     * Matched against the four chip objects to pick the range, so it must always hold one of the
     * entries of mDateList.
     */
    var mSelectDateModel: TempModel = mTodayDate

    /**
     * Replaced only on a refresh, so isInoutSettle comes from the first page's response. It
     * decides both the row labels and the flag copied into the submit model.
     */
    var mModel: HandoverCustomerSignPackageModel? = null

    /**
     * The one-based number of the last page requested. A refresh resets it to 0 before the
     * increment, so a refresh asks for page 1.
     */
    private var mCurrentIndex = 0
    /**
     * Set after a settle request succeeds or after the signature dialog reports a reload. It is
     * read only on back press.
     */
    private var mIsChangeStatus = false

    private val mShowDataList = arrayListOf<HandoverCustomerSignPackageItemModel>()

    /**
     * An insertion-ordered selection keyed by ioId. Rows that share an ioId share one entry, so
     * comparing its size with mShowDataList to detect "all selected" assumes the ioIds are
     * distinct.
     */
    val mSelectLm = linkedMapOf<String, HandoverCustomerSignPackageItemModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_handover_customer_signautre_package)
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Broadcasts only when something changed during this visit, so the previous
                    // screen reloads its orders only then.
                    if (mIsChangeStatus) {
                        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH)
                    }
                    finish()
                }
            }
        )
        // Routes the title back button through the dispatcher, so it runs the same callback as the
        // system back action.
        findViewById<View>(R.id.top_back_btn).preventMultipoint(this).subscribe {
            onBackPressedDispatcher.onBackPressed()
        }
        initTitleLayout("未签收包裹")
        initEvent()
        initRv()
        netList(true)
    }

    private fun initEvent() {
        mBottomEnsureTv.preventMultipoint(this).subscribe {
            // Nothing happens until the first page response has been stored in mModel.
            mModel?.let {
                if (mSelectLm.isEmpty()) {
                    showToast("请先选择包裹！")
                } else {
                    val oIds = arrayListOf<String>()
                    val ioIds = arrayListOf<String>()
                    val items = arrayListOf<HandoverCustomerSignPackageItemModel>()
                    var totalWaitCount = 0
                    var totalWaitPayAmount = ""
                    // For each selected row, the outstanding amount is payAmount minus paidAmount.
                    // Only rows with a non-zero difference are counted and summed. For example,
                    // rows at 100/60 and 50/50 give a count of 1 and a total of 40.
                    mSelectLm.entries.forEach {
                        val value = it.value
                        val oId = value.oId
                        if (!oId.isNullOrEmpty()) {
                            oIds.add(oId)
                        }
                        val ioId = value.ioId
                        if (!ioId.isNullOrEmpty()) {
                            ioIds.add(ioId)
                        }
                        items.add(value)
                        val subValue = NumberUtils.sub(value.payAmount, value.paidAmount)
                        if (NumberUtils.compareTo(subValue, "0") != 0) {
                            totalWaitCount++
                            totalWaitPayAmount = NumberUtils.add(totalWaitPayAmount, subValue)
                        }
                    }
                    // The single total fills two constructor slots, and isInoutSettle is copied
                    // from the page response held in mModel.
                    val putModel = HandoverCustomerSignPackageModel(
                        oIds,
                        ioIds,
                        totalWaitPayAmount,
                        totalWaitPayAmount,
                        it.isInoutSettle,
                        totalWaitCount.toString(),
                        items
                    )
                    // When the relevant total compares equal to zero, a plain confirmation dialog
                    // is enough. Otherwise the aggregate model goes to DFPackageSignature.
                    if (NumberUtils.compareTo(
                            if (putModel.isInoutSettle == true) {
                                putModel.totalInoutWaitAmount
                            } else {
                                putModel.totalOrderWaitAmount
                            }, "0"
                        ) == 0
                    ) {
                        showDFEnsure()
                    } else {
                        showDFPackageSignature(putModel)
                    }
                }
            }
        }
        mAllSelectLl.preventMultipointNo(this).subscribe {
            doClickAllSelect()
        }
    }

    private fun doClickAllSelect() {
        // 已全选时取消全选，否则全选
        val isAllSelected = mShowDataList.size == mSelectLm.size
        mSelectLm.clear()
        if (!isAllSelected) {
            mShowDataList.forEach {
                mSelectLm[it.ioId!!] = it
            }
        }
        mRv.adapter?.notifyDataSetChanged()
        refreshSelectUI()
    }

    fun refreshSelectUI() {
        // The box shows as checked only when the selection is non-empty, so an empty list never
        // shows it as checked.
        mAllSelectLl.isSelected =
            mSelectLm.isNotEmpty() && mShowDataList.size == mSelectLm.size
        mAllSelectTv.text = "已选：" + mSelectLm.size
    }

    //结算签收
    private fun showDFPackageSignature(model: HandoverCustomerSignPackageModel) {
        // Both the page response and the intent model are required. The intent model supplies the
        // value and text passed to the dialog.
        if (mModel == null || mPutModel == null) {
            return
        }
        DFPackageSignature.showNow(
            supportFragmentManager,
            model,
            mPutModel!!.value,
            mPutModel!!.text,
            object : DFPackageSignature.Callback {
                override fun callback(isRequest: Boolean) {
                    // true asks this screen to send the settle request for the selected rows.
                    // false only reloads page one and marks the screen as changed.
                    if (isRequest) {
                        netPackageSignature(HandoverCustomerSignTypeEnum.SETTLE)
                    } else {
                        netList(true)
                        mIsChangeStatus = true
                    }
                }
            }
        )
    }

    private fun showDFEnsure() {
        DFIosStyleHint.showNow(
            supportFragmentManager,
            "所有已选订单已全部结清，确认全部签收？",
            "取消",
            "确认",
            object : DFIosStyleHint.Callback {
                override fun leftClick() {
                    super.leftClick()
                }

                // Only the right button sends the request. The left button keeps the default
                // behaviour.
                override fun rightClick() {
                    netPackageSignature(HandoverCustomerSignTypeEnum.SETTLE)
                }
            }
        )
    }


    private fun netPackageSignature(
        status: HandoverCustomerSignTypeEnum,
    ) {
        // Sends the keys of mSelectLm, which are the selected rows' ioIds in the order they were
        // selected. The reload after success clears the selection, because netList(true) resets
        // mSelectLm.
        if (mSelectLm.isEmpty()) {
            return
        }
        showProgress()
        HandoverApi.setPackageSignature(
            ArrayList(mSelectLm.keys),
            status
        ).autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                showToast("结算签收完成")
                mIsChangeStatus = true
                netList(true)
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    private fun initRv() {
        initTimeRv()
        initContentRv()
    }

    private fun initContentRv() {
        mSrl.setOnRefreshListener {
            netList(true)
        }
        mSrl.setOnLoadMoreListener {
            netList(false)
        }
        // Row binding reads mModel and mSelectLm live, so a notify after either one changes is
        // enough to redraw the rows with the new state.
        mRv.addItemDecoration(UniversalItemDecoration(8.dp2px()))
        mRv.adapter = object : BaseRecyclerViewAdapter<HandoverCustomerSignPackageItemModel>(
            R.layout.appm_item_handover_customer_signautre_package,
            mShowDataList
        ) {
            override fun convert(
                holder: BaseViewHolder,
                t: HandoverCustomerSignPackageItemModel,
                position: Int
            ) {
                // When the response flag is true, rows are labelled and numbered by ioId.
                // Otherwise they are labelled and numbered by oId.
                val isPackageSignature = mModel?.isInoutSettle == true
                holder.getView<View>(R.id.select_item_iv).apply {
                    isSelected = mSelectLm.containsKey(t.ioId)
                    // A click toggles this row's entry, then redraws only this row and the
                    // counter. The position is the one captured when the row was bound.
                    this.preventMultipoint(this@HandoverCustomerSignaturePackageActivity)
                        .subscribe {
                            if (mSelectLm.containsKey(t.ioId)) {
                                mSelectLm.remove(t.ioId)
                            } else {
                                mSelectLm[t.ioId!!] = t
                            }
                            mRv.adapter?.notifyItemChanged(position)
                            refreshSelectUI()
                        }
                }
                holder.getView<TextView>(R.id.order_number_str_tv).text =
                    if (isPackageSignature) "出库单号：" else "订单号："
                holder.getView<TextView>(R.id.order_number_tv).text =
                    if (isPackageSignature) t.ioId else t.oId
                val ordStatusTv = holder.getView<TextView>(R.id.order_status_tv)
                // Equal pay and paid amounts mark a row as settled. Any difference, in either
                // direction, shows the red unsettled style.
                if (NumberUtils.compareTo(t.payAmount, t.paidAmount) == 0) {
                    ordStatusTv.background =
                        ordStatusTv.resources.getDrawable(R.drawable.rectangle_linetwo_2dp)
                    ordStatusTv.setTextColor(ordStatusTv.resources.getColor(R.color.basic_two))
                    ordStatusTv.text = "已结清"
                } else {
                    ordStatusTv.background =
                        ordStatusTv.resources.getDrawable(R.drawable.rectangle_accentred_2dr)
                    ordStatusTv.setTextColor(Color.WHITE)
                    ordStatusTv.text = "未结清"
                }
                holder.getView<TextView>(R.id.number_tv).text = t.ioQty.formatNumber()
                val batchNoStrTv = holder.getView<TextView>(R.id.batch_str_tv)
                val batchNoTv = holder.getView<TextView>(R.id.batch_tv)
                // Both the label and the value are hidden when the field is null or empty, so a
                // reused holder never shows the previous row's batch.
                if (!t.batchNo.isNullOrEmpty()) {
                    batchNoStrTv.setNewVisibility(View.VISIBLE)
                    batchNoTv.setNewVisibility(View.VISIBLE)
                    batchNoTv.text = t.batchNo
                } else {
                    batchNoStrTv.setNewVisibility(View.GONE)
                    batchNoTv.setNewVisibility(View.GONE)
                }
                val lIdStrTv = holder.getView<TextView>(R.id.lid_str_tv)
                val lIdTv = holder.getView<TextView>(R.id.lid_tv)
                // Same show/hide rule as the batch fields, applied to lId.
                if (!t.lId.isNullOrEmpty()) {
                    lIdStrTv.setNewVisibility(View.VISIBLE)
                    lIdTv.setNewVisibility(View.VISIBLE)
                    lIdTv.text = t.lId
                } else {
                    lIdStrTv.setNewVisibility(View.GONE)
                    lIdTv.setNewVisibility(View.GONE)
                }
            }
        }

    }


    private fun initTimeRv() {
        mTimeRv.addItemDecoration(UniversalItemDecoration(8.dp2px(), vertical = false))
        mTimeRv.adapter = object : BaseRecyclerViewAdapter<TempModel>(
            R.layout.appm_item_handover_batch_list_time,
            mDateList
        ) {
            override fun convert(
                holder: BaseViewHolder,
                t: TempModel,
                position: Int
            ) {
                holder.getView<TextView>(R.id.time_tv).apply {
                    text = t.des
                    // The selected state follows whichever chip object mSelectDateModel currently
                    // holds.
                    isSelected = mSelectDateModel == t
                }
                holder.itemView.preventMultipoint(this@HandoverCustomerSignaturePackageActivity)
                    .subscribe {
                        // The custom chip opens the date dialog first. It becomes selected only
                        // after a range is confirmed.
                        if (t == mCustomDayDate) {
                            showDFDate(t, position)
                        } else {
                            handleClickDateModel(t, position)
                        }
                    }
            }

            // The payload bind that handleClickDateModel triggers with notifyItemChanged(…, "").
            // It refreshes only the text and selected state and does not register a new click
            // handler.
            override fun convert(
                holder: BaseViewHolder,
                t: TempModel,
                payloads: MutableList<Any>
            ) {
                super.convert(holder, t, payloads)
                holder.getView<TextView>(R.id.time_tv).apply {
                    text = t.des
                    isSelected = mSelectDateModel == t
                }
            }
        }
    }

    fun showDFDate(t: TempModel, position: Int) {
        // On first open the custom chip has no model, so the dialog is pre-filled with 89 days ago
        // through today. Later opens are pre-filled with the last confirmed range.
        val startDate = if (t.model == null) DateUtil.getNextDay(
            DateUtil.YMD,
            -89
        ) else (t.model as Pair<String, String>).first
        val endDate = if (t.model == null) DateUtil.getNextDay(
            DateUtil.YMD,
            0
        ) else (t.model as Pair<String, String>).second
        DFDateSelect.show(
            this@HandoverCustomerSignaturePackageActivity.supportFragmentManager,
            "",
            startDate,
            endDate,
            callback = object : DFDateSelect.Callback {
                override fun leftClick(select: DFDateSelect): Boolean {
                    return super.leftClick(select)
                }

                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    val discrepantDays =
                        DateUtil.getDiscrepantDays(startDateStr, endDateStr)
                    // Ranges whose getDiscrepantDays value is above 7 are rejected by returning
                    // false, which leaves the chip, its range and the current list unchanged. For
                    // example, a result of 8 is rejected and a result of 7 is accepted.
                    if (discrepantDays > 7) {
                        showToast("最多可查询7天的数据")
                        return false
                    }
                    // The Pair is stored before handleClickDateModel runs, because netList casts
                    // mCustomDayDate.model to read the range.
                    t.model = Pair(startDateStr, endDateStr)
                    t.des = "$startDateStr-$endDateStr"
                    handleClickDateModel(t, position)
                    return super.rightClick(startDateStr, endDateStr)
                }
            })
    }

    fun handleClickDateModel(t: TempModel, position: Int) {
        // The old index is taken before reassignment, so both the previously selected chip and the
        // new one are rebound. When they are the same chip, it is simply rebound twice.
        val selectIndex = mDateList.indexOf(mSelectDateModel)
        mSelectDateModel = t
        mTimeRv.adapter?.notifyItemChanged(selectIndex, "")
        mTimeRv.adapter?.notifyItemChanged(position, "")
        mTimeRv.smoothScrollToPosition(position)
        netList(true)
    }

    /**
     * isRefresh true starts again from page 1 and clears the selection. false appends the next
     * page. Results replace or extend mShowDataList only when the request succeeds.
     */
    private fun netList(isRefresh: Boolean) {
        mPutModel ?: return
        if (isRefresh) {
            mCurrentIndex = 0
            mSelectLm.clear()
            refreshSelectUI()
        }
        mCurrentIndex++
        showProgress()
        // Today and yesterday use the same day for both ends. The last 7 days run from six days
        // back to today, which is 7 calendar days inclusive. Custom reads the confirmed Pair.
        val startDateStr =
            if (mSelectDateModel == mTodayDate) {
                DateUtil.getNextDay(DateUtil.YMD, 0)
            } else if (mSelectDateModel == mYesterdayDate) {
                DateUtil.getNextDay(DateUtil.YMD, -1)
            } else if (mSelectDateModel == mLast7DaysDate) {
                DateUtil.getNextDay(DateUtil.YMD, -6)
            } else if (mSelectDateModel == mCustomDayDate) {
                (mCustomDayDate.model as Pair<String, String>).first
            } else {
                ""
            }

        val endDateStr =
            if (mSelectDateModel == mTodayDate) {
                DateUtil.getNextDay(DateUtil.YMD, 0)
            } else if (mSelectDateModel == mYesterdayDate) {
                DateUtil.getNextDay(DateUtil.YMD, -1)
            } else if (mSelectDateModel == mLast7DaysDate) {
                DateUtil.getNextDay(DateUtil.YMD, 0)
            } else if (mSelectDateModel == mCustomDayDate) {
                (mCustomDayDate.model as Pair<String, String>).second
            } else {
                ""
            }
        HandoverApi.getUnCustomerSignList(
            mPutModel!!.value,
            startDateStr,
            endDateStr,
            mCurrentIndex
        ).autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // Clearing waits for the response, so the old rows stay visible while a refresh is
                // loading.
                if (isRefresh) {
                    mShowDataList.clear()
                }
                if (isRefresh) {
                    mModel = it.data
                }
                val dataListCopy = it.data?.items ?: arrayListOf()
                /**
                 * 加载更多时，若当前已全选，新加载的数据也继续选中
                 */
                if (mShowDataList.isNotEmpty() && mShowDataList.size == mSelectLm.size) {
                    dataListCopy.forEach {
                        mSelectLm[it.ioId!!] = it
                        mShowDataList.add(it)
                    }
                    refreshSelectUI()
                } else {
                    mShowDataList.addAll(dataListCopy)
                }
                // The bottom bar with the all-select control and the submit button is shown only
                // while there are rows.
                mBottomLl.setNewVisibility(if (mShowDataList.isNotEmpty()) View.VISIBLE else View.GONE)
                mRv.adapter?.notifyDataSetChanged()
                // Load-more stays enabled only while the response's page info reports more pages
                // after mCurrentIndex. Missing page info disables it.
                mSrl.setEnableLoadMore(
                    it.page?.hasNextPages(mCurrentIndex) ?: false
                )
                mSrl.closeHeaderOrFooter()
            }, {
                // Undoes the page increment, so the next load-more asks for the same page again.
                mCurrentIndex--
                dismissProgress()
                mSrl.closeHeaderOrFooter()
                showToast(it.message)
            })
    }

    companion object {
        fun startActivityForResult(
            content: Context,
            cusModel: DrpModel,
        ) {
            Intent(content, HandoverCustomerSignaturePackageActivity::class.java).apply {
                // Stored under "model", the key that mPutModel reads.
                putExtra("model", cusModel as Serializable)
                content.startActivity(this)
            }
        }
    }
}
