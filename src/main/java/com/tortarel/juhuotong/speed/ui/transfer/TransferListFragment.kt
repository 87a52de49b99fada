/*
 * Shows a paged list of transfer orders, outgoing or incoming depending on the fromType argument,
 * and reloads it whenever a filter changes. The filter state lives in public fields that callers
 * read to build their choices and change through the update methods: search text, date range,
 * order status, own warehouse and linked warehouse. netList turns that state into a TransferApi
 * query and shows a loading dialog. When the query succeeds, netList either replaces or appends to
 * mShowList, which the adapter built in initRv renders. Tapping a row opens the detail screen for
 * a result, and a RESULT_OK return reloads from page 1.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ScreenUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelSelectPopModel
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.transfer.SearchAllocateOutModel
import com.tortarel.jht.midappfeaturesmodule.netservice.transfer.TransferApi
import com.tortarel.juhuotong.speed.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 调拨列表
 */
class TransferListFragment : BaseFragment() {
    companion object {
        //入参 调拨入
        const val TYPE_IN = 1

        //入参 调拨出
        const val TYPE_OUT = 2

        /**
         * Stores fromType under the "fromType" key, which mPutFromType reads back. Every branch
         * below compares only against TYPE_OUT, so any other value is handled as incoming.
         */
        fun newInstance(fromType: Int): TransferListFragment {
            val bundle = Bundle()
            bundle.putInt("fromType", fromType)
            val searchTransferFragment = TransferListFragment()
            searchTransferFragment.arguments = bundle
            return searchTransferFragment
        }
    }

    /**
     * Lazy, so the arguments are read on first use. It falls back to TYPE_OUT when there are no
     * arguments or no such key.
     */
    internal val mPutFromType by lazy {
        arguments?.getInt("fromType", TYPE_OUT) ?: TYPE_OUT
    }

    /**
     * Uses requireView, so the first access must happen after onCreateView has returned. The first
     * use is in initRv, which runs from onViewCreated.
     */
    private val mSrl by lazy {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl)
    }

    private val mRv by lazy {
        requireView().findViewById<RecyclerView>(R.id.rv)
    }

    /**
     * The adapter shares this list by reference. netList changes it in place and then notifies the
     * adapter, so it must never be reassigned.
     */
    private val mShowList = mutableListOf<SearchAllocateOutModel>()

    /**
     * Holds the page number sent to the API. It is reset to 1 on refresh, raised before a
     * load-more request, and lowered again if that request fails.
     */
    private var mCurrentPagerSize = 1

    /**
     * Changed in place by updateSearchInput. That method does not reload, so new text only takes
     * effect on the next netList call.
     */
    val mSearchInputSb = StringBuilder()

    /**
     * netList picks the date range by comparing the selection against these five fields. A
     * selection that matches none of them falls to the else branches and sends empty start and end
     * strings.
     */
    val mTodayDate = TopModelSingleSelectPopModel("今天", "今天")
    val mYesterdayDate = TopModelSingleSelectPopModel("昨天", "昨天")
    val mLast7DaysDate = TopModelSingleSelectPopModel("近7天", "近7天", isDefault = true)
    val mLast30DaysDate = TopModelSingleSelectPopModel("近30天", "近30天")
    val mCustomDayDate = TopModelSingleSelectPopModel("自定义", "自定义")
    /**
     * Bounds of the custom range. They are read only when mCustomDayDate is selected and are sent
     * unchanged, without any checking here.
     */
    val mStartDateSb = StringBuilder()
    val mEndDateSb = StringBuilder()
    val mDateList = arrayListOf(mTodayDate, mYesterdayDate, mLast7DaysDate, mLast30DaysDate, mCustomDayDate)

    /**
     * Starts on the last-7-days choice, which also carries isDefault. The private setter means
     * changes go through updateDate, and updateDate also reloads.
     */
    var mSelectDateModel = mLast7DaysDate
        private set

    /**
     * The show list holds one root node whose children are the status options. netList reads only
     * the first element of the select list and sends its children's ids; an empty select list
     * sends an empty status filter.
     */
    val mShowOrderStatusList = arrayListOf<TopModelSelectPopModel>()
    val mSelectOrderStatusList = arrayListOf<TopModelSelectPopModel>()


    /**
     * Own and linked warehouse each have their own "all" model and selection. netList sends a
     * one-element list only when a selection's data is a WareHouseEntity, and null otherwise.
     */
    private val mAllWareHouseModel = TopModelSingleSelectPopModel("全部", "全部", isDefault = true)
    val mShowWareHouseList = arrayListOf(mAllWareHouseModel)
    var mSelectWareHouseModel = mAllWareHouseModel
        private set

    private val mAllLinkWareHouseModel = TopModelSingleSelectPopModel("全部", "全部", isDefault = true)
    val mShowLinkWareHouseList = arrayListOf(mAllLinkWareHouseModel)
    var mSelectLinkWareHouseModel = mAllLinkWareHouseModel
        private set

    /**
     * Unlike the other update methods, this one does not trigger a request.
     */
    fun updateSearchInput(searchStr: String) {
        mSearchInputSb.clear()
        mSearchInputSb.append(searchStr)
    }

    /**
     * Each setter reloads from page 1 at once, so callers need not call netList themselves.
     */
    fun updateDate(model: TopModelSingleSelectPopModel) {
        mSelectDateModel = model
        netList(true)
    }

    fun updateWarehouseModel(warehouseModel: TopModelSingleSelectPopModel) {
        mSelectWareHouseModel = warehouseModel
        netList(true)
    }

    fun updateLinkWarehouseModel(warehouseModel: TopModelSingleSelectPopModel) {
        mSelectLinkWareHouseModel = warehouseModel
        netList(true)
    }

    /**
     * Results from TransferDetailActivity, which the row click starts with this fragment, come
     * back here. Any OK result refreshes from page 1, whatever the requestCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            netList(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.appm_f_transfer_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both helpers run on every view creation. initShowStatusList clears its list first so the
        // status tree is not duplicated when the view is recreated.
        initShowStatusList()
        initRv()
    }


    /**
     * Outgoing orders get nine status options and incoming orders get four. Each option's id
     * equals its label, and those ids are what netList sends as the status filter.
     */
    private fun initShowStatusList() {
        mShowOrderStatusList.clear()
        val orderStatusChild = if (mPutFromType == TYPE_OUT) {
            arrayListOf(
                TopModelSelectPopModel("待发货", "待发货"),
                TopModelSelectPopModel("拣货中", "拣货中"),
                TopModelSelectPopModel("调拨中", "调拨中"),
                TopModelSelectPopModel("外部确认中", "外部确认中"),
                TopModelSelectPopModel("已完成", "已完成"),
                TopModelSelectPopModel("已取消", "已取消"),
                TopModelSelectPopModel("红冲", "红冲"),
                TopModelSelectPopModel("归档", "归档"),
                TopModelSelectPopModel("变更中", "变更中")
            )
        } else {
            arrayListOf(
                TopModelSelectPopModel("待收货", "待收货"),
                TopModelSelectPopModel("外部确认中", "外部确认中"),
                TopModelSelectPopModel("已完成", "已完成"),
                TopModelSelectPopModel("已取消", "已取消")
            )
        }
        // The options are wrapped under a single parent node because netList reads the chosen
        // statuses from the nextNode of the first selected entry.
        TopModelSelectPopModel("单据状态", "单据状态", nextNode = orderStatusChild).apply {
            mShowOrderStatusList.add(this)
        }
    }

    /**
     * Waits 500 ms before the first refresh. The timer is bound to viewLifecycleOwner and its
     * error handler is empty.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        Observable.timer(500, TimeUnit.MILLISECONDS).autoDispose2MainE(viewLifecycleOwner)
            .subscribe({ netList(true) }, { })
    }

    private fun initRv() {
        mSrl.apply {
            // Load-more starts disabled. After each successful response, netList turns it on or
            // off according to hasNextPages.
            setEnableLoadMore(false)
            setDisableContentWhenRefresh(true)
            setDisableContentWhenLoading(true)
            setOnRefreshListener { netList(true) }
            setOnLoadMoreListener { netList(false) }
        }

        // The anonymous adapter is built over mShowList itself, so the in-place changes in netList
        // show up once the adapter is notified.
        object :
            BaseRecyclerViewAdapter<SearchAllocateOutModel>(R.layout.appm_item_transfer_list, mShowList) {
            override fun convert(holder: BaseViewHolder, t: SearchAllocateOutModel, position: Int) {
                // The click subscription is made on every bind and tied to viewLifecycleOwner. A
                // null ioId is passed on as an empty string.
                holder.itemView.preventMultipoint(viewLifecycleOwner).subscribe {
                    TransferDetailActivity.startActivityForResult(
                        this@TransferListFragment,
                        t.ioId ?: "",
                        mPutFromType
                    )
                }

                holder.getView<TextView>(R.id.time_tv).text = t.created
                setStatusTv(holder.getView(R.id.status_tv), t)

                setTvTextStyle(holder, t)

                // Outgoing rows label the order id as the transfer number and hide the second
                // number. Incoming rows label the order id as the in number and show linkIoId as
                // the out number.
                holder.getView<TextView>(R.id.transfer_one_order_number_tv).apply {
                    text = if (TYPE_OUT == mPutFromType) {
                        "调拨单号：${t.ioId}"
                    } else {
                        "调入单号：${t.ioId}"
                    }
                }
                holder.getView<TextView>(R.id.transfer_two_order_number_tv).apply {
                    if (TYPE_OUT == mPutFromType) {
                        setNewVisibility(View.GONE)
                    } else {
                        setNewVisibility(View.VISIBLE)
                        text = "调出单号：${t.linkIoId}"
                    }
                }
                holder.getView<TextView>(R.id.create_person_tv).text = "创建人：${t.creatorName}"
                setNumber(holder, t)
            }

            /**
             * The requested quantity is always shown. For the four listed statuses, the
             * transferred quantity and its label are hidden and the text is cleared. Every other
             * status shows qty. Both branches set visibility, so a recycled row never keeps the
             * previous row's state.
             */
            private fun setNumber(holder: BaseViewHolder, t: SearchAllocateOutModel) {
                holder.getView<TextView>(R.id.apply_number_tv).text = t.rQty.formatNumber()
                val transferNumberStrTv = holder.getView<TextView>(R.id.transfer_number_str_tv)
                val transferNumberTv = holder.getView<TextView>(R.id.transfer_number_tv)
                when (t.status) {
                    "变更中",
                    "已取消",
                    "待发货",
                    "拣货中" -> {
                        transferNumberStrTv.setNewVisibility(View.GONE)
                        transferNumberTv.setNewVisibility(View.GONE)
                        transferNumberTv.text = ""
                    }
                    else -> {
                        transferNumberStrTv.setNewVisibility(View.VISIBLE)
                        transferNumberTv.setNewVisibility(View.VISIBLE)
                        transferNumberTv.text = t.qty.formatNumber()
                    }
                }
            }

            /**
             * Sizes the two warehouse names from the width left after 92dp. For example, at 3 px
             * per dp on a 1080px screen the available width is 1080 - 276 = 804. If both names
             * together measure under 804, both wrap their content. Otherwise half the width is
             * 402. If the first name measures 300, both still wrap. If the first is 500 and the
             * second is 300, the first takes the remaining space with weight 1 and width 0. If
             * both exceed 402, they split the row equally.
             */
            private fun setTvTextStyle(holder: BaseViewHolder, t: SearchAllocateOutModel) {
                val oneWarehouseTv = holder.getView<TextView>(R.id.one_warehouse_tv)
                val twoWarehouseTv = holder.getView<TextView>(R.id.two_warehouse_tv)
                // The measuring and the text both run on the main thread while the row is bound.
                // The layout params are changed before the text is set, so the widths are in place
                // by the next layout.
                Observable.just("").map {
                    val devicesWidthAll = ScreenUtils.getScreenWidth() - 92.dp2px()
                    // Null names become empty strings. Those strings are what gets measured and
                    // then shown, so the measurement matches the displayed text.
                    val oneWarehouseText = t.warehouse ?: ""
                    val twoWarehouseText = t.linkWarehouse ?: ""
                    if ((oneWarehouseTv.paint.measureText(oneWarehouseText + twoWarehouseText)) < (devicesWidthAll)) {
                        //一行完全可以容纳
                        (oneWarehouseTv.layoutParams as LinearLayout.LayoutParams).apply {
                            weight = 0F
                            width = (ViewGroup.LayoutParams.WRAP_CONTENT)
                        }
                        (twoWarehouseTv.layoutParams as LinearLayout.LayoutParams).apply {
                            weight = 0F
                            width = (ViewGroup.LayoutParams.WRAP_CONTENT)
                        }
                    } else {
                        //一行不够
                        val devicesWidth = devicesWidthAll / 2
                        val oneWarehouseMeasureTextWidth = oneWarehouseTv.paint.measureText(oneWarehouseText)
                        val twoWarehouseMeasureTextWidth = oneWarehouseTv.paint.measureText(twoWarehouseText)
                        if (oneWarehouseMeasureTextWidth < devicesWidth) {
                            //oneWarehouseTv一行可以放下
                            (oneWarehouseTv.layoutParams as LinearLayout.LayoutParams).apply {
                                weight = 0F
                                width = (ViewGroup.LayoutParams.WRAP_CONTENT)
                            }
                            (twoWarehouseTv.layoutParams as LinearLayout.LayoutParams).apply {
                                weight = 0F
                                width = (ViewGroup.LayoutParams.WRAP_CONTENT)
                            }
                        } else if (twoWarehouseMeasureTextWidth < devicesWidth) {
                            //twoWarehouseTv一行可以放下
                            (oneWarehouseTv.layoutParams as LinearLayout.LayoutParams).apply {
                                weight = 1F
                                width = 0
                            }
                            (twoWarehouseTv.layoutParams as LinearLayout.LayoutParams).apply {
                                weight = 0F
                                width = (ViewGroup.LayoutParams.WRAP_CONTENT)
                            }
                        } else {
                            //一行都放不下
                            (oneWarehouseTv.layoutParams as LinearLayout.LayoutParams).apply {
                                weight = 1F
                                width = 0
                            }
                            (twoWarehouseTv.layoutParams as LinearLayout.LayoutParams).apply {
                                weight = 1F
                                width = 0
                            }
                        }
                    }
                    oneWarehouseText to twoWarehouseText
                }.subscribe {
                    oneWarehouseTv.text = it.first
                    twoWarehouseTv.text = it.second
                }

            }

            /**
             * Four statuses get their own background and colour. Any other status shows its raw
             * text with the default style. Each branch sets text, background and colour, so a
             * recycled row keeps no old style.
             */
            private fun setStatusTv(view: TextView, t: SearchAllocateOutModel) {
                when (t.status) {
                    "待发货" -> {
                        view.text = "待发货"
                        view.setBackgroundResource(R.drawable.bg_status_red)
                        view.setTextColor(view.resources.getColor(R.color.accent_red))
                    }
                    "待收货" -> {
                        view.text = "待收货"
                        view.setBackgroundResource(R.drawable.bg_status_orange)
                        view.setTextColor(view.resources.getColor(R.color.accent_orange))
                    }
                    "拣货中" -> {
                        view.text = "拣货中"
                        view.setBackgroundResource(R.drawable.bg_status_blue)
                        view.setTextColor(view.resources.getColor(R.color.accent_primary))
                    }
                    "调拨中" -> {
                        view.text = "调拨中"
                        view.setBackgroundResource(R.drawable.bg_status_green)
                        view.setTextColor(view.resources.getColor(R.color.accent_green))
                    }
                    else -> {
                        view.text = t.status
                        view.setBackgroundResource(R.drawable.bg_status_default)
                        view.setTextColor(view.resources.getColor(R.color.basic_one))
                    }
                }
            }

        }.apply {
            mRv.adapter = this
        }

    }

    /**
     * Returns without a request when the fragment has no activity. The page counter is changed
     * before the request, so the response handlers can undo it on failure.
     */
    fun netList(isRefresh: Boolean) {
        activity ?: return
        if (isRefresh) {
            mCurrentPagerSize = 1
        } else {
            mCurrentPagerSize++
        }

        DialogJst.startLoading(activity)

        // Both dates are offsets from today in YMD form, built by DateUtil.getNextDay. Today gives
        // 0 to 0 and yesterday gives -1 to -1. Last 7 days gives -6 to 0, which is seven days
        // inclusive, and last 30 days gives -29 to 0. The custom choice uses the two
        // StringBuilders.
        val startTime = when (mSelectDateModel) {
            mTodayDate -> {
                DateUtil.getNextDay(DateUtil.YMD, 0)
            }
            mYesterdayDate -> {
                DateUtil.getNextDay(DateUtil.YMD, -1)
            }
            mLast7DaysDate -> {
                DateUtil.getNextDay(DateUtil.YMD, -6)
            }
            mLast30DaysDate -> {
                DateUtil.getNextDay(DateUtil.YMD, -29)
            }
            mCustomDayDate -> {
                mStartDateSb.toString()
            }
            else -> ""
        }
        val endTime = when (mSelectDateModel) {
            mTodayDate -> {
                DateUtil.getNextDay(DateUtil.YMD, 0)
            }
            mYesterdayDate -> {
                DateUtil.getNextDay(DateUtil.YMD, -1)
            }
            mLast7DaysDate -> {
                DateUtil.getNextDay(DateUtil.YMD, 0)
            }
            mLast30DaysDate -> {
                DateUtil.getNextDay(DateUtil.YMD, 0)
            }
            mCustomDayDate -> {
                mEndDateSb.toString()
            }
            else -> ""
        }


        // Gives null when the selection is an "all" model or any other model whose data is not a
        // WareHouseEntity.
        val firstWarehouses = when (mSelectWareHouseModel.data) {
            is WareHouseEntity -> {
                listOf(mSelectWareHouseModel.data as WareHouseEntity)
            }
            else -> {
                null
            }
        }

        val linkWarehouses = when (mSelectLinkWareHouseModel.data) {
            is WareHouseEntity -> {
                listOf(mSelectLinkWareHouseModel.data as WareHouseEntity)
            }
            else -> {
                null
            }
        }

        // The two warehouse slots swap with direction. Outgoing sends its own warehouse first and
        // the linked one second; incoming puts the linked selection in the first slot and its own
        // in the second. The direction label list always has exactly one entry.
        TransferApi.searchAllocateOut(
            mCurrentPagerSize,
            startTime!!,
            endTime!!,
            listOf(if (mPutFromType == TYPE_OUT) "调拨出" else "调拨入"),
            when {
                // With nothing selected, the request carries an empty status list rather than
                // null.
                mSelectOrderStatusList.isEmpty() -> {
                    listOf()
                }
                else -> {
                    mSelectOrderStatusList[0].nextNode.map { it.id }
                }
            },
            if (mPutFromType == TYPE_OUT)
                firstWarehouses
            else
                linkWarehouses,
            if (mPutFromType == TYPE_OUT)
                linkWarehouses
            else
                firstWarehouses,
            mSearchInputSb.toString()
        ).autoDispose2MainE(this).subscribe({
            // The loading dialog and the header or footer are closed first, on both success and
            // error, so the screen is never left blocked.
            DialogJst.stopLoading()
            mSrl.closeHeaderOrFooter()
            // A refresh replaces the whole list. A load-more appends and notifies only the new
            // range: with 20 rows and 20 new ones, range is 20 and the count is 40 - 20 = 20.
            if (isRefresh) {
                mShowList.clear()
                mShowList.addAll(it.data!!)
                mRv.adapter?.notifyDataSetChanged()
            } else {
                val range = mShowList.size
                mShowList.addAll(it.data!!)
                mRv.adapter?.notifyItemRangeInserted(range, mShowList.size - range)
                mRv.adapter?.notifyItemRangeChanged(range, mShowList.size - range)
            }
            // Load-more stays on only while the page info reports more pages. A response without
            // page info turns it off.
            mSrl.setEnableLoadMore(it.page?.hasNextPages(it.data) ?: false)

        }, {
            DialogJst.stopLoading()
            mSrl.closeHeaderOrFooter()
            ToastUtil.getInstance().showToast(it.message)
            // Only a failed load-more rolls the page number back, so the next attempt asks for the
            // same page again. A refresh already starts from 1.
            if (!isRefresh) {
                --mCurrentPagerSize
            }
        })

    }

}
