/*
 * Shows a date-filtered, paged list of handover batches in one of three modes, chosen by the
 * "from" extra: handover, stall receipt or customer signature. onCreate sets up the views, the
 * date chips and the list, registers for RxBus events, then loads page 1. Choosing a date chip or
 * pulling to refresh reloads from page 1, and load-more appends the next page. All of these paths
 * go through netList, which shares mCurrentIndex, mSelectDateModel and mShowDataList. The mode
 * sets the title, whether the bottom bar shows, each row's status icon and which screen a row or
 * the bottom button opens.
 */
package com.tortarel.juhuotong.speed.ui.handover

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.event.HandoverBatchListEvent
import com.tortarel.jht.midappfeaturesmodule.model.model.TempModel
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverBatchListModel
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi
import com.tortarel.juhuotong.speed.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class HandoverBatchListActivity : BaseActivity() {

    /**
     * Falls back to HANDOVER when the extra is missing or is not a HandoverTypeEnum; the launchers
     * in the companion object always set it.
     */
    private val mFrom by lazy {
        intent.getSerializableExtra("from") as? HandoverTypeEnum
            ?: HandoverTypeEnum.HANDOVER
    }
    /**
     * Page number of the last requested page; netList resets it to 0 on refresh and then
     * increments it, so a refresh always requests page 1.
     */
    private var mCurrentIndex = 0

    private val mTimeRv by lazy { findViewById<RecyclerView>(R.id.time_rv) }
    private val mSrl by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }
    private val mContentRv by lazy { findViewById<RecyclerView>(R.id.content_rv) }
    private val mBottomLl by lazy { findViewById<LinearLayout>(R.id.bottom_ll) }
    private val mBottomEnsureTv by lazy { findViewById<TextView>(R.id.bottom_ensure_tv) }


    private val mTodayDate = TempModel("今天", "今天")
    private val mYesterdayDate = TempModel("昨天", "昨天")
    private val mLast7DaysDate = TempModel("近7天", "近7天")
    private val mLast30DaysDate = TempModel("近30天", "近30天")
    private val mCustomDayDate = TempModel("自定义", "自定义")
    /**
     * The order here is the order of the chips in the time list, and handleClickDateModel uses
     * indexOf on this list to find the previously selected chip's position.
     */
    private val mDateList = arrayListOf(
        mTodayDate,
        mYesterdayDate,
        mLast7DaysDate,
        mLast30DaysDate,
        mCustomDayDate,
    )
    /**
     * Starts on the today chip; netList derives the request's start and end dates from whichever
     * chip this holds.
     */
    private var mSelectDateModel = mTodayDate
    /**
     * Backing list for the content adapter; only netList's success callback changes it, then it
     * notifies the adapter.
     */
    private val mShowDataList = ArrayList<HandoverBatchListModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_handover_batch_list)
        initView()
        initEvent()
        initRv()
        initRxBus()
        // Runs last because the response handler uses mSrl and mContentRv, which must already be
        // set up.
        netList(true)
    }


    /**
     * "refresh" reloads page 1 with the currently selected range, "finish" closes the screen, any
     * other type is ignored, and errors go to an empty handler.
     */
    private fun initRxBus() {
        RxBus.get().register(
            HandoverBatchListEvent::class.java,
            this,
            { event ->
                when (event.type) {
                    "refresh" -> {
                        netList(true)
                    }

                    "finish" -> {
                        finish()
                    }
                }


            },
            { },
        )
    }


    private fun initRv() {
        initTimeRv()
        initContentRv()
    }

    private fun initContentRv() {
        // Load-more stays off until a response reports further pages.
        mSrl.setEnableLoadMore(false)
        // Blocks touches on the rows while a refresh or load is running.
        mSrl.setDisableContentWhenRefresh(true)
        mSrl.setDisableContentWhenLoading(true)
        mSrl.setOnRefreshListener { netList(true) }
        mSrl.setOnLoadMoreListener { netList(false) }

        mContentRv.addItemDecoration(UniversalItemDecoration(8.dp2px()))
        mContentRv.adapter = object : BaseRecyclerViewAdapter<HandoverBatchListModel>(
            R.layout.appm_item_handover_batch_list,
            mShowDataList,
        ) {
            override fun convert(holder: BaseViewHolder, t: HandoverBatchListModel, position: Int) {

                // The icon is hidden in HANDOVER mode; in the other two modes, any status that
                // matches neither of the first two strings, null included, shows the third icon.
                holder.getView<ImageView>(R.id.status_iv).let {
                    when (mFrom) {
                        HandoverTypeEnum.HANDOVER -> {
                            it.setNewVisibility(View.GONE)
                        }

                        HandoverTypeEnum.STALL_SIGNATURE -> {
                            it.setNewVisibility(View.VISIBLE)
                            it.setImageResource(
                                when (t.stallReceiveStatus) {
                                    "未收货" -> R.drawable.ic_handover_goods_not_received
                                    "部分收货" -> R.drawable.ic_handover_partial_receipt
                                    else -> R.drawable.ic_handover_all_goods_received
                                }
                            )
                        }

                        HandoverTypeEnum.CUSTOMER_SIGNATURE -> {
                            it.setNewVisibility(View.VISIBLE)
                            it.setImageResource(
                                when (t.customerReceiveStatus) {
                                    "未签收" -> R.drawable.ic_handover_no_sign
                                    "部分签收" -> R.drawable.ic_handover_partial_sign
                                    else -> R.drawable.ic_handover_all_sign
                                }
                            )
                        }
                    }
                }
                holder.getView<TextView>(R.id.batch_tv).text = t.batchNo
                holder.getView<TextView>(R.id.count_tv).text = t.packQty.formatNumber()

                // Row taps are debounced through preventMultipoint; a click subscription is made
                // each time a row is bound.
                holder.itemView.preventMultipoint(this@HandoverBatchListActivity)
                    .subscribe {
                        gotoBatchDetail(t)
                    }
            }
        }
    }

    /**
     * Opens a screen chosen by mode, passing a null batchNo or ghId as an empty string.
     */
    private fun gotoBatchDetail(t: HandoverBatchListModel) {
        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
                HandoverSearchActivity.startActivity4Handover(
                    this,
                    t.batchNo.orEmpty(),
                    t.ghId.orEmpty(),
                )
            }

            HandoverTypeEnum.STALL_SIGNATURE -> {
                HandoverBatchDetailsActivity.startActivity4DangKou(
                    this,
                    t.batchNo.orEmpty(),
                    t.ghId.orEmpty(),
                )
            }

            HandoverTypeEnum.CUSTOMER_SIGNATURE -> {
                HandoverBatchDetailsActivity.startActivity4CustomerSignature(
                    this,
                    t.batchNo.orEmpty(),
                    t.ghId.orEmpty(),
                )
            }
        }
    }

    private fun initTimeRv() {
        mTimeRv.addItemDecoration(UniversalItemDecoration(8.dp2px(), vertical = false))
        mTimeRv.adapter =
            object : BaseRecyclerViewAdapter<TempModel>(
                R.layout.appm_item_handover_batch_list_time,
                mDateList,
            ) {
                override fun convert(holder: BaseViewHolder, t: TempModel, position: Int) {
                    holder.getView<TextView>(R.id.time_tv).let {
                        it.text = t.des
                        // Highlights the chip only if it is the current selection.
                        it.isSelected = mSelectDateModel == t
                    }
                    holder.itemView.preventMultipoint(this@HandoverBatchListActivity)
                        .subscribe {
                            // The custom chip opens the range dialog and is applied only when that
                            // dialog is confirmed; the other chips take effect at once.
                            if (t == mCustomDayDate) {
                                showDFDate(t, position)
                            } else {
                                handleClickDateModel(t, position)
                            }

                        }
                }

                // Payload bind, reached through the notifyItemChanged calls in
                // handleClickDateModel; it rewrites the chip text and selected state, so a new
                // custom range label shows up.
                override fun convert(
                    holder: BaseViewHolder,
                    t: TempModel,
                    payloads: MutableList<Any>,
                ) {
                    super.convert(holder, t, payloads)
                    holder.getView<TextView>(R.id.time_tv).let {
                        it.text = t.des
                        it.isSelected = mSelectDateModel == t
                    }
                }
            }
    }

    private fun handleClickDateModel(t: TempModel, position: Int) {
        // The old index is read before the selection is replaced, so both the old and the new chip
        // are re-rendered. Tapping the selected chip again refreshes the same position twice and
        // still reloads.
        val preIndex = mDateList.indexOf(mSelectDateModel)
        mSelectDateModel = t
        mTimeRv.adapter?.notifyItemChanged(preIndex, "")
        mTimeRv.adapter?.notifyItemChanged(position, "")
        mTimeRv.smoothScrollToPosition(position)

        netList(true)
    }


    private fun showDFDate(t: TempModel, position: Int) {
        // On first open the dialog is prefilled with the 90 days ending today (−89 to 0). Later
        // opens reuse the range last confirmed and stored in model.
        val startDay = if (t.model == null) {
            DateUtil.getNextDay(DateUtil.YMD, -89)
        } else {
            (t.model as Pair<String, String>).first
        }
        val endDay = if (t.model == null) {
            DateUtil.getNextDay(DateUtil.YMD, 0)
        } else {
            (t.model as Pair<String, String>).second
        }
        DFDateSelect.show(
            supportFragmentManager, "", startDay, endDay,
            callback = object : DFDateSelect.Callback {
                override fun leftClick(select: DFDateSelect): Boolean {
                    return super.leftClick(select)
                }

                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    // A difference of more than 90 days is rejected with a toast, and false is
                    // returned before the chip's model is changed. For example, a gap of 91 is
                    // refused while a gap of 90 passes.
                    if (DateUtil.getDiscrepantDays(startDateStr, endDateStr) > 90) {
                        showToast("最多可查询90天的数据")
                        return false
                    }
                    // Stores the range on the custom chip for netList and the next dialog open,
                    // and relabels the chip as "start-end". Then it selects the chip and reloads.
                    t.model = Pair(startDateStr, endDateStr)
                    t.des = "$startDateStr-$endDateStr"
                    handleClickDateModel(t, position)
                    return super.rightClick(startDateStr, endDateStr)
                }
            }
        )
    }


    /**
     * With refresh true it requests page 1 and, on success, replaces the list; with false it
     * requests mCurrentIndex + 1 and appends.
     */
    private fun netList(refresh: Boolean) {
        if (refresh) {
            mCurrentIndex = 0
        }
        mCurrentIndex++
        showProgress()

        // Both bounds are inclusive days relative to today. For example, last 7 days is −6 to 0
        // and last 30 days is −29 to 0. The custom range can only be selected from rightClick
        // after its Pair has been stored, so its model is set by the time it is read here.
        val startDate = when (mSelectDateModel) {
            mTodayDate -> DateUtil.getNextDay(DateUtil.YMD, 0)
            mYesterdayDate -> DateUtil.getNextDay(DateUtil.YMD, -1)
            mLast7DaysDate -> DateUtil.getNextDay(DateUtil.YMD, -6)
            mLast30DaysDate -> DateUtil.getNextDay(DateUtil.YMD, -29)
            mCustomDayDate -> (mCustomDayDate.model as Pair<String, String>).first
            else -> ""
        }

        val endDate = when (mSelectDateModel) {
            mTodayDate -> DateUtil.getNextDay(DateUtil.YMD, 0)
            mYesterdayDate -> DateUtil.getNextDay(DateUtil.YMD, -1)
            mLast7DaysDate -> DateUtil.getNextDay(DateUtil.YMD, 0)
            mLast30DaysDate -> DateUtil.getNextDay(DateUtil.YMD, 0)
            mCustomDayDate -> (mCustomDayDate.model as Pair<String, String>).second
            else -> ""
        }

        // The request is bound to this activity through autoDispose2MainE, so the callbacks below
        // act on its views.
        HandoverApi.getGoodsHandList(startDate, endDate, mCurrentIndex)
            .autoDispose2MainE(this)
            .subscribe({ dataList ->
                dismissProgress()
                // Clearing happens only on success, so a failed refresh leaves the rows already
                // shown.
                if (refresh) {
                    mShowDataList.clear()
                }
                mShowDataList.addAll(dataList.data ?: arrayListOf())
                mContentRv.adapter?.notifyDataSetChanged()
                // Enables load-more only when the page info says pages remain after mCurrentIndex;
                // missing page info turns it off.
                mSrl.setEnableLoadMore(dataList.page?.hasNextPages(mCurrentIndex) ?: false)
                mSrl.closeHeaderOrFooter()
            }, {
                // the failed page was not loaded, so step the index back
                mCurrentIndex--
                dismissProgress()
                // Ends the header or footer animation on failure too, so the refresh layout does
                // not stay spinning.
                mSrl.closeHeaderOrFooter()
                // Shows the error's message.
                showToast(it.message)
            })
    }

    private fun initEvent() {
        mBottomEnsureTv.preventMultipoint(this)
            .subscribe {
                handleClickBottomEnsure()
            }
    }

    /**
     * In HANDOVER mode the button does nothing; the bar holding it is hidden there by initView.
     */
    private fun handleClickBottomEnsure() {
        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
            }

            HandoverTypeEnum.STALL_SIGNATURE -> {
                HandoverSearchActivity.startActivity4DangKou(this)
            }

            HandoverTypeEnum.CUSTOMER_SIGNATURE -> {
                finish()
            }
        }
    }

    /**
     * Sets the title and bottom bar per mode; it reads mFrom, so the intent extra must already be
     * present, which it is in onCreate.
     */
    private fun initView() {
        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
                initTitleLayout("全部批次")
                mBottomLl.setNewVisibility(View.GONE)
            }

            HandoverTypeEnum.STALL_SIGNATURE -> {
                initTitleLayout("档口收货")
                mBottomLl.setNewVisibility(View.VISIBLE)
            }

            HandoverTypeEnum.CUSTOMER_SIGNATURE -> {
                initTitleLayout("全部批次")
                mBottomLl.setNewVisibility(View.VISIBLE)
            }
        }
    }


    /**
     * Each launcher returns silently on a null context and shows a toast instead of opening when
     * MenuConfigManager.isShow denies its menu key. Otherwise it puts its mode under "from", which
     * mFrom reads.
     */
    companion object {
        @JvmStatic
        fun startActivity4Handover(context: Context?) {
            if (context == null) {
                return
            }
            if (!MenuConfigManager.isShow("@开单-货运交接")) {
                ToastUtil.getInstance().showToast("您没有货运交接的权限，可以联系管理员开通")
                return
            }
            val intent = Intent(context, HandoverBatchListActivity::class.java)
            intent.putExtra("from", HandoverTypeEnum.HANDOVER)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivity4DangKou(context: Context?) {
            if (context == null) {
                return
            }
            if (!MenuConfigManager.isShow("@开单-档口收货")) {
                ToastUtil.getInstance().showToast("您没有档口收货的权限，可以联系管理员开通")
                return
            }
            val intent = Intent(context, HandoverBatchListActivity::class.java)
            intent.putExtra("from", HandoverTypeEnum.STALL_SIGNATURE)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivity4CustomerSignature(context: Context?) {
            if (context == null) {
                return
            }
            if (!MenuConfigManager.isShow("@开单-客户签收")) {
                ToastUtil.getInstance().showToast("您没有客户签收的权限，可以联系管理员开通")
                return
            }

            val intent = Intent(context, HandoverBatchListActivity::class.java)
            intent.putExtra("from", HandoverTypeEnum.CUSTOMER_SIGNATURE)
            context.startActivity(intent)
        }
    }


}
