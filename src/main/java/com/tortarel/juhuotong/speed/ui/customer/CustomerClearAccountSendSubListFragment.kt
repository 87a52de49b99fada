/*
 * Shows one tab of a customer's settlement list, either shipment documents or orders depending on
 * the "type" argument, with filters for period, debt status and shop, and keeps track of which
 * unsettled rows are chosen for collection and their summed outstanding amount. Filters come from
 * an explicit model, the "defaultModel" argument or JSON saved in LocalTagManager. Each filter
 * change calls getList(true), which pages through SettlementApi, rebuilds the selection and
 * reports results to the parent CustomerClearAccountSendListFragment through updateModel and
 * updateList. mList holds every loaded row and mShowList is what the adapter renders, either all
 * rows or only the selection. mSelectList, mSelectPriceSb and mIsNoOrderClearedCount must change
 * together, because changSelectStatus(false) derives the select-all box from them. RxBus events
 * carry filter models between instances of the same tab type and post a PAY event on the parent's
 * first load.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.isEqualsVisibility
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.event.CustomerClearAccountSendListFragmentEvent
import com.tortarel.jht.midappfeaturesmodule.event.CustomerClearAccountSendListFragmentEventTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListItemModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.CustomerClearAccountListModel
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity
import com.tortarel.juhuotong.speed.ui.home.activity.SentDetailActivity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

import timber.log.Timber

/**
 * Must be hosted as a child of CustomerClearAccountSendListFragment. pFragment casts to it
 * unconditionally, while getList and changSelectStatus use safe casts and skip the parent calls
 * when the cast fails.
 */
class CustomerClearAccountSendSubListFragment : BaseFragment() {
    companion object {
        /**
         * Value of "type" for the shipment-document tab. isSendType compares against it, and the
         * request, the row mapping and the document-number column all branch on it.
         */
        const val INDEX_SEND: Int = 0
        /**
         * Value of "type" for the order tab, whose rows are loaded through
         * getDrpPlusOrderSettleList.
         */
        const val INDEX_ORDER: Int = 1

        /**
         * Packs the arguments into the bundle. A "from" of 1 enables row selection and the
         * select-all box, while 2 hides both. A non-null defaultModel takes precedence over the
         * saved filter JSON in initDefaultUi.
         */
        fun newInstance(
            type: Int,
            from: Int,
            cusId: String,
            cusName: String,
            defaultModel: CustomerClearAccountListModel? = null
        ): CustomerClearAccountSendSubListFragment {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("from", from)
            bundle.putString("cusId", cusId)
            bundle.putString("cusName", cusName)
            // The key is left out when the model is null, so initDefaultUi falls through to the
            // saved filter JSON.
            if (defaultModel != null) {
                bundle.putParcelable(
                    "defaultModel", defaultModel
                )
            }
            val fragment = CustomerClearAccountSendSubListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 当前场景
     * 0发货单收款 1去订单收款
     */
    private val mPutType by lazy { arguments?.getInt("type") ?: 0 }

    /**
     * 入口
     * 1客商清账发货单收款 2去订单收款
     */
    private val mFrom by lazy { arguments?.getInt("from", 1) }

    /**
     * 客商id
     */
    private val mCusId by lazy { arguments?.getString("cusId") ?: "" }

    /**
     * 客商名字
     */
    private val mCusName by lazy { arguments?.getString("cusName") ?: "" }


    /**
     * 默认门店列表筛选
     */
    private var mDefaultModel: CustomerClearAccountListModel? = null

    /**
     * 首次加载
     */
    private var isFirstLoad = true


    /**
     * 门店筛选列表
     */
    private val mShopList = ArrayList<DFModelBeanImpl>()

    /**
     * 欠款筛选列表
     */
    private val mDebtList =
        ArrayList<DFCustomerClearAccountListFilter.DebtStatus>()
            .apply { addAll(DFCustomerClearAccountListFilter.sDefaultDebtList) }


    /**
     * 全部状态清账筛选ll
     */
    private val mFilterLl: LinearLayout by lazy { requireView().findViewById(R.id.filter_ll) }

    /**
     * 时间周期ll
     */
    private val mTimeLl: LinearLayout by lazy { requireView().findViewById(R.id.time_ll) }

    /**
     * 时间周期tv
     */
    private val mDateTv: TextView by lazy { requireView().findViewById(R.id.date_tv) }

    /**
     * 全选清账ll
     */
    private val mAllCheckLl: LinearLayout by lazy { requireView().findViewById(R.id.all_check_ll) }

    /**
     * 列表
     */
    internal val mRv: RecyclerView by lazy { requireView().findViewById(R.id.rv) }

    /**
     * 列表数据
     */
    internal val mList = ArrayList<CustomerClearAccountListItemModel>()

    /**
     * 展示数据
     */
    internal val mShowList = ArrayList<CustomerClearAccountListItemModel>()

    /**
     * 单据总数
     */
    internal var mAllCount = 0

    /**
     * 选中数据
     */
    internal val mSelectList = ArrayList<CustomerClearAccountListItemModel>()

    /**
     * 未结清筛选时间
     */
    private var mStartTimeP: Pair<String, String> = Pair("", "")

    /**
     * 未结清筛选时间
     */
    private var mEndTimeP: Pair<String, String> = Pair("", "")

    /**
     * 选中价格
     */
    internal val mSelectPriceSb = StringBuilder("")

    /**
     * 未结清数量
     */
    internal var mIsNoOrderClearedCount = 0

    /**
     * 默认创建筛选Model
     */
    fun createDefaultFilterModel(): CustomerClearAccountListModel {
        // Packs the live period pairs, debt statuses and shops into one model. It is used for
        // saving filters as JSON in showDfFilter and for the broadcast in onDestroyView; the
        // fourth list is always passed empty.
        return CustomerClearAccountListModel(
            mStartTimeP,
            mEndTimeP,
            mDebtList,
            ArrayList(),
            mShopList
        )
    }


    /**
     * Lazy first load: the list is requested only the first time the fragment becomes visible, and
     * only on the shipment tab. Later show and hide changes do nothing, and the order tab is not
     * loaded from here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Timber.tag("123===")
            .d("====onHiddenChanged == " + "====onHiddenChanged == " + hidden + "===" + mPutType)
        if (hidden) {
            return
        }
        if (!isFirstLoad) {
            return
        }
        // The flag is cleared before the request, so a failed first load is not repeated on the
        // next show.
        isFirstLoad = false

        if (mPutType == INDEX_SEND) {
            getList(true)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.appm_f_customer_clear_account_send_sub_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRxBus()

        // Entry 2 is view-only: the select-all box is hidden here, and the adapter hides each
        // row's checkbox.
        if (mFrom == 2) {
            mAllCheckLl.setNewVisibility(View.GONE)
        }


        // Runs while mSelectList is still empty, so the box is computed as unselected and an empty
        // selection goes to the parent. The next line then forces the box on, so the first refresh
        // selects every unsettled row.
        changSelectStatus(false)

        /**
         *  默认全选
         */
        mAllCheckLl.isSelected = true
        initEvent()

        initRv()
        // Passing null makes initDefaultUi fall back to the "defaultModel" argument or the saved
        // JSON for this tab.
        initDefaultUi(null)
    }

    /**
     * Handles filter models broadcast for this tab's type. On REFRESH_DEFAULT_FILTER_UI it applies
     * the model, which also sets mDefaultModel and the period, then reloads from page one. Events
     * for the other tab and other refresh types are ignored, and the error callback does nothing.
     */
    private fun initRxBus() {
        RxBus.get().register(
            CustomerClearAccountSendListFragmentEvent::class.java,
            viewLifecycleOwner,
            {
                if (it.type == mPutType) {
                    when (it.refreshType) {
                        CustomerClearAccountSendListFragmentEventTypeEnum.REFRESH_DEFAULT_FILTER_UI -> {
                            // A missing model ends handling of this event without touching the
                            // filters.
                            val model = it.model as CustomerClearAccountListModel? ?: return@register
                            initDefaultUi(model)
                            getList(true)
                        }
                        else -> {}
                    }
                }
            }, {})
    }


    /**
     * When the fragment was opened from entry 1 with a default model, the current filters are
     * broadcast as REFRESH_DEFAULT_FILTER_UI for the same type. This includes any changes made
     * here, so a listening instance of that tab can adopt them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mFrom == 1 && mDefaultModel != null) {
            RxBus.get().post(
                CustomerClearAccountSendListFragmentEvent(
                    mPutType,
                    CustomerClearAccountSendListFragmentEventTypeEnum.REFRESH_DEFAULT_FILTER_UI,
                    createDefaultFilterModel()
                )
            )
        }
    }


    /**
     * 初始化Ui
     */
    private fun initDefaultUi(defaultModel: CustomerClearAccountListModel?) {
        // Sources are tried in order: the explicit parameter, then the "defaultModel" bundle
        // entry, then the saved JSON for this tab. mDefaultModel records only the first two, and
        // that decides below whether times are applied.
        var model = defaultModel
        if (model == null) {
            model = arguments?.getParcelable("defaultModel")
        }

        mDefaultModel = model

        if (model == null) {
            model = try {
                val filterJson = if (mPutType == INDEX_SEND) {
                    LocalTagManager.customerClearAccountSendListFragmentFilter
                } else {
                    LocalTagManager.customerClearAccountSendOrderListFragmentFilter
                }

                // A blank saved string counts as no saved filter, so the field defaults stay in
                // place.
                if (filterJson.isBlank()) {
                    null
                } else {
                    GsonFactory.getSingletonGson()
                        .fromJson(
                            filterJson,
                            CustomerClearAccountListModel::class.java
                        )?.also { fmodel ->

                            val shopListTmp = fmodel.shopList
                            // Saved shops are matched against ShopGroupManager's current shop list
                            // by id and rebuilt from the live shop data; unmatched ids are
                            // dropped. Example: saved ids A and B, with only A still present,
                            // gives a shopList of just A.
                            if (!shopListTmp.isNullOrEmpty()) {
                                fmodel.shopList =
                                    ArrayList(ShopGroupManager.getInstance().shopList.filter {
                                        shopListTmp.any { modelBeanImpl -> it.shopId == modelBeanImpl.id }
                                    }.map { DFModelBeanImpl(it.shopName, it.shopId, model = it) })
                            }
                        }
                }
            } catch (t: Throwable) {
                // Any parse or lookup failure is handled like having no saved filter.
                null
            }
        }

        // With no model from any source, the filters keep their defaults and refreshFilterUi is
        // not run.
        if (model == null) {
            return
        }

        // Times come only from an explicit default model. Saved JSON restores shops and debt
        // statuses but leaves the period empty until the first refresh fills it from beginDate.
        if (mDefaultModel != null) {
            mStartTimeP = model.startTime
            mEndTimeP = model.endTime
            updateDateUi()
        }

        // mShopList and mDebtList are vals, so their contents are replaced in place. showDfFilter
        // passes these same list objects to the dialog.
        mShopList.clear()
        mShopList.addAll(model.shopList)

        mDebtList.clear()
        mDebtList.addAll(model.debtList)

        refreshFilterUi()
    }


    /**
     * 初始化按钮事件
     */
    private fun initEvent() {
        // Binds the period and filter rows to their dialogs; every click stream here is bound to
        // viewLifecycleOwner.
        mTimeLl.preventMultipoint(viewLifecycleOwner).subscribe {
            showDFDate()
        }

        mFilterLl.preventMultipoint(viewLifecycleOwner).subscribe {
            showDfFilter()
        }


        // A tap on the select-all row goes through changSelectStatus(true), which rebuilds the
        // selection from the shown rows.
        mAllCheckLl.preventMultipointNo(viewLifecycleOwner).subscribe {
            changSelectStatus(true)
        }
    }

    /**
     * 总父Fragment
     */
    val pFragment: CustomerClearAccountSendListFragment
        get() = parentFragment as CustomerClearAccountSendListFragment

    /**
     * 获取列表
     * 发货单结清/未结清
     */
    fun getList(isRefresh: Boolean, isResetSelect: Boolean = false) {
        // Returns without a request or page change unless isPreparedView holds. The host must be a
        // BaseActivity, because the progress dialog is shown through it.
        if (!isPreparedView) {
            return
        }

        val activity = activity as BaseActivity? ?: return

        // Selection is cleared and visible checkboxes repainted before the request is sent.
        if (isResetSelect) {
            mSelectList.clear()
            mRv.adapter?.notifyItemRangeChanged(0, mShowList.size)
        }

        activity.showProgress()

        // mRequestCurrent, which starts at 1, is the page number sent to the API, and its old
        // value is kept for rollback. Example: on page 3 a load-more asks for 4; if that fails the
        // handler restores 3, so the next attempt asks for 4 again.
        val previousCurrent = mRequestCurrent
        if (isRefresh) {
            mRequestCurrent = 1
        } else {
            ++mRequestCurrent
        }

        // Builds the debt keys for the request. The shipment tab maps SETTLED, WAITPAY and
        // RETURNPAY to "PayOff", "PayAr" and "PayAp" and adds nothing for any other status. The
        // order tab sends each status key unchanged.
        Observable.just("").map {
            val debtList = ArrayList<String>()
            mDebtList.forEach {
                if (isSendType()) {
                    when (it) {
                        DFCustomerClearAccountListFilter.DebtStatus.SETTLED -> {
                            debtList.add("PayOff")
                        }

                        DFCustomerClearAccountListFilter.DebtStatus.WAITPAY -> {
                            debtList.add("PayAr")
                        }

                        DFCustomerClearAccountListFilter.DebtStatus.RETURNPAY -> {
                            debtList.add("PayAp")
                        }
                    }
                } else {
                    debtList.add(it.key)
                }
            }

            val showList = ArrayList<String>()
            // Every selected shop id is sent to the list request.
            mShopList.forEach {
                showList.add(it.id)
            }

            // First element is the debt keys, second the shop ids, both passed to the
            // SettlementApi call below.
            Pair(debtList, showList)
        }.flatMap { pair ->
            val jhtDate = DateUtil.getJhtDate(mStartTimeP, mEndTimeP)

            // DateUtil.getJhtDate turns the label/date pairs into the start and end values. Both
            // APIs receive the same page, customer id, debt keys and shop ids.
            if (isSendType()) {
                // 收款结算单
                SettlementApi.getInOutSettles(
                    mRequestCurrent,
                    mCusId,
                    jhtDate.first,
                    jhtDate.second,
                    pair.first,
                    pair.second
                )
            } else {
                SettlementApi.getDrpPlusOrderSettleList(
                    mRequestCurrent,
                    mCusId,
                    jhtDate.first,
                    jhtDate.second,
                    pair.first,
                    pair.second
                )
            }
        }.observeOn(AndroidSchedulers.mainThread()).map {
            // This step runs after observeOn(mainThread), so reading mAllCheckLl and changing the
            // selection fields happen on the UI thread.
            val list = ArrayList<CustomerClearAccountListItemModel>()
            if (isSendType()) {
                // 如果初始欠款id不为空则添加
                val initArInfo = it.data!!.initArInfo
                // The initial-debt record is added only on a refresh, before any other row, so it
                // can only appear first on page one.
                if (isRefresh) {
                    if (initArInfo != null) {
                        val oId = initArInfo.oId
                        if (!oId.isNullOrEmpty()) {
                            // The "初始欠款" type is how the adapter, mAllCount and the click handlers
                            // recognise this row; orderDate is copied into ioDateText.
                            initArInfo.type = "初始欠款"
                            initArInfo.ioDateText = initArInfo.orderDate
                            // The record is kept only when the sign of its waitAmount matches a
                            // chosen debt status: zero needs SETTLED, positive needs WAITPAY and
                            // negative needs RETURNPAY. Example: a waitAmount of "-20" appears
                            // only when RETURNPAY is in mDebtList.
                            val compare = NumberUtils.compareTo(initArInfo.waitAmount, "0")
                            if (compare == 0 && mDebtList.contains(DFCustomerClearAccountListFilter.DebtStatus.SETTLED)) {
                                list.add(initArInfo)
                            } else if (compare > 0 && mDebtList.contains(DFCustomerClearAccountListFilter.DebtStatus.WAITPAY)) {
                                list.add(initArInfo)
                            } else if (compare < 0 && mDebtList.contains(DFCustomerClearAccountListFilter.DebtStatus.RETURNPAY)) {
                                list.add(initArInfo)
                            }
                        }
                    }
                }
                // Missing inouts or datas count as an empty page. A null data makes the !! throw
                // inside map, so the error handler runs instead.
                list.addAll(it.data!!.inouts ?: ArrayList())
            } else {
                list.addAll(it.data!!.datas ?: ArrayList())
            }

            // 更新全部结清状态
            // 选中数据是否在已结清
            if (isRefresh) {
                // On a refresh, the unsettled count and the selection are rebuilt from this page
                // alone.
                mIsNoOrderClearedCount = 0

                val newList = ArrayList<CustomerClearAccountListItemModel>()
                // With select-all on, every unsettled row of the fresh page is selected. Otherwise
                // only rows whose oId matches an earlier selection and that are still unsettled
                // remain selected. Example: selection X and Y, with X still unsettled and Y now
                // settled, leaves only X.
                if (mAllCheckLl.isSelected) {
                    list.forEach { listItemModel ->
                        if (!isOrderCleared(listItemModel)) {
                            newList.add(listItemModel)
                            ++mIsNoOrderClearedCount
                        }
                    }
                } else {
                    mSelectList.forEach { selectListItemModel ->
                        for (listItemModel in list) {
                            if (listItemModel.oId == selectListItemModel.oId && !isOrderCleared(listItemModel)) {
                                newList.add(listItemModel)
                                break
                            }
                        }
                    }
                    // In the partial case the count still covers every unsettled row on the page.
                    // changSelectStatus(false) therefore turns select-all on only if all of them
                    // are chosen.
                    list.forEach { listItemModel ->
                        if (!isOrderCleared(listItemModel)) {
                            ++mIsNoOrderClearedCount
                        }
                    }
                }

                // The total is recomputed from scratch: each waitAmount and the buffer's current
                // text go through NumberUtils.add, and the result is written back.
                mSelectList.clear()
                mSelectPriceSb.clear()
                if (newList.isNotEmpty()) {
                    newList.forEach { listItemModel ->
                        val price = NumberUtils.add(
                            mSelectPriceSb.toString(),
                            listItemModel.waitAmount
                        )
                        mSelectPriceSb.clear()
                        mSelectPriceSb.append(price)
                        mSelectList.add(listItemModel)
                    }
                }

                // 时间赋值
                if (mStartTimeP.first.isEmpty()) {
                    // If no period is set yet, the first ten characters of beginDate become a
                    // custom start, and DateUtil.getNextDay with offset 0 gives the end. A
                    // beginDate shorter than ten characters makes subSequence throw, and the start
                    // then falls back to getNextDay with offset -29.
                    if (!it.data?.beginDate.isNullOrEmpty()) {
                        val themeDay = try {
                            it.data?.beginDate?.subSequence(0, 10)
                        } catch (e: Exception) {
                            DateUtil.getNextDay(DateUtil.YMD, -29)
                        }
                        mStartTimeP = Pair("自定义", "$themeDay")

                        val endDay = DateUtil.getNextDay(DateUtil.YMD, 0)
                        mEndTimeP = Pair("自定义", endDay)
                    }
                }
            } else {
                // On load-more, settled rows are skipped. Each unsettled row raises the count and,
                // while select-all is on, joins the selection and the running total, keeping the
                // earlier selection.
                list.forEach { listItemModel ->
                    if (isOrderCleared(listItemModel)) {
                        return@forEach
                    }
                    ++mIsNoOrderClearedCount
                    if (mAllCheckLl.isSelected) { // 全选
                        mSelectList.add(listItemModel)

                        // 计算已选择金额
                        val price = NumberUtils.add(
                            mSelectPriceSb.toString(),
                            listItemModel.waitAmount
                        )
                        mSelectPriceSb.clear()
                        mSelectPriceSb.append(price)
                    }
                }
            }

            // Passes the built rows together with the raw response, so the subscriber can read
            // page and data.
            Pair(list, it)
        }.autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                // Success handler: progress is dismissed first, then the refresh and load-more
                // branches split.
                activity.dismissProgress()
                val list = it.first
                val page = it.second.page
                val model = it.second.data!!
                val fragment = parentFragment as? CustomerClearAccountSendListFragment
                if (isRefresh) {
                    // On a refresh the total is the server's page count, plus one when an
                    // initial-debt row is first. Example: a count of 12 with that row gives 13; a
                    // null page gives 0, or 1 with the row.
                    mAllCount = if (isSendType()
                        && list.isNotEmpty()
                        && list.first().type == "初始欠款"
                    ) {
                        // 第一条数据为初始欠款时 数量加1
                        (page?.count ?: 0) + 1
                    } else {
                        page?.count ?: 0
                    }

                    updateDateUi()

                    mList.clear()
                    mList.addAll(list)

                    mShowList.clear()
                    // Follows the parent's only-selected switch: shown rows are either the new
                    // selection or every loaded row.
                    if (pFragment.mOnlyShowSelectSc.isChecked) {
                        mShowList.addAll(mSelectList)
                    } else {
                        mShowList.addAll(mList)
                    }
                    mRv.adapter?.notifyDataSetChanged()
                    // The parent receives the response, whether another page exists according to
                    // hasNextPages for the current page, and the total. changSelectStatus(false)
                    // then recomputes the box and sends mSelectList up through updateList.
                    fragment?.updateModel(
                        mPutType, isRefresh, model, page?.hasNextPages(mRequestCurrent) ?: false,
                        mAllCount
                    )
                    changSelectStatus(false)
                    // On the parent's first load a PAY event with type -1 is posted. Its payload
                    // is 2 for the order tab or a shipment tab whose drpPlusOrderCount is above
                    // zero, and 1 otherwise. Example: a shipment tab with drpPlusOrderCount 3
                    // posts 2.
                    if (fragment != null && fragment.isFirstLoad) {
                        if (mPutType == INDEX_SEND
                            && model.drpPlusOrderCount > 0
                        ) {
                            RxBus.get().post(
                                CustomerClearAccountSendListFragmentEvent(
                                    -1,
                                    CustomerClearAccountSendListFragmentEventTypeEnum.PAY,
                                    2
                                )
                            )
                        } else {
                            RxBus.get().post(
                                CustomerClearAccountSendListFragmentEvent(
                                    -1,
                                    CustomerClearAccountSendListFragmentEventTypeEnum.PAY,
                                    if (mPutType == INDEX_SEND) 1 else 2
                                )
                            )
                        }
                    }

                    return@subscribe
                }

                // Load-more branch: inserted positions are counted from mList's size before
                // appending.
                val oldCount = mList.size

                mList.addAll(list)
                mShowList.addAll(list)

                mRv.adapter?.notifyItemRangeInserted(oldCount, mList.size - oldCount)
                mRv.adapter?.notifyItemRangeChanged(oldCount, mList.size - oldCount)
                fragment?.updateModel(
                    mPutType, isRefresh, model, page?.hasNextPages(mRequestCurrent) ?: false,
                    mAllCount
                )
                changSelectStatus(false)
            }, {
                // 失败
                mRequestCurrent = previousCurrent

                // Error branch: the page number has been rolled back, and the parent is told the
                // load failed with a null model, no next page and a count of 0. The error message
                // is then shown as a toast.
                activity.dismissProgress()
                val fragment = parentFragment as? CustomerClearAccountSendListFragment
                fragment?.updateModel(mPutType, isRefresh, null, false, 0)
                ToastUtil.getInstance().showToast(it.message ?: "")

                // On a failed first load, only the order tab posts a PAY event with payload 2; a
                // failed shipment tab posts nothing.
                if (fragment != null && fragment.isFirstLoad && mPutType == INDEX_ORDER) {
                    RxBus.get().post(
                        CustomerClearAccountSendListFragmentEvent(
                            -1,
                            CustomerClearAccountSendListFragmentEventTypeEnum.PAY,
                            2
                        )
                    )
                }
            })
    }


    /**
     * 单据是否已结清
     * true 是
     * false 否
     */
    internal fun isOrderCleared(t: CustomerClearAccountListItemModel): Boolean {
        // A document counts as settled when NumberUtils finds its waitAmount equal to "0";
        // positive and negative amounts both count as unsettled.
        return NumberUtils.compareTo(t.waitAmount, "0") == 0
    }


    /**
     * 是发货单类型
     * true 发货单
     * false 订单
     */
    internal fun isSendType(): Boolean {
        return mPutType == INDEX_SEND
    }

    /**
     * 切换全选状态
     */
    internal fun changSelectStatus(isClickAll: Boolean) {
        // A click toggles the box, except that an empty shown list always turns it off. The
        // selection is then rebuilt from mShowList, not mList.
        if (isClickAll) {
            mAllCheckLl.isSelected = !(mShowList.isEmpty() || mAllCheckLl.isSelected)
            mSelectList.clear()
            mSelectPriceSb.clear()

            // Settled rows are counted instead of selected, and a hint names mAllCount and that
            // number. Example: 10 shown rows with 3 settled selects 7, and the hint reports 3.
            if (mAllCheckLl.isSelected) {
                var alreadyCleared = 0
                mShowList.forEach {
                    if (isOrderCleared(it)) {
                        ++alreadyCleared
                    } else {
                        mSelectList.add(it)

                        // 计算已选择金额
                        val price = NumberUtils.add(
                            mSelectPriceSb.toString(),
                            it.waitAmount
                        )
                        mSelectPriceSb.clear()
                        mSelectPriceSb.append(price)
                    }
                }

                if (alreadyCleared != 0) {
                    showDfHint("共${mAllCount}单，其中${alreadyCleared}单已付款无需收款。")
                }
            }
            // The "" payload sends each visible row to the payload convert overload, which
            // repaints only the checkbox.
            mRv.adapter?.notifyItemRangeChanged(0, mShowList.size, "")
        } else {
            // Without a click, the box is on only when the selection is non-empty and its size
            // equals the unsettled count. Example: 5 unsettled rows with 5 selected turns it on; 4
            // selected or none turns it off.
            mAllCheckLl.isSelected =
                !(mSelectList.isEmpty() || mIsNoOrderClearedCount != mSelectList.size)
        }

        // Every call, click or not, ends by sending the current selection to the parent.
        val fragment = parentFragment as? CustomerClearAccountSendListFragment
        fragment?.updateList(mPutType, mSelectList)
    }


    /**
     * 更新日期Ui
     */
    internal fun updateDateUi() {
        // A preset period shows its label. A "自定义" period shows both dates with "-" replaced by
        // ".", joined by " - ". An empty label shows as empty text.
        mDateTv.text = if (mStartTimeP.first != "自定义") {
            mStartTimeP.first
        } else {
            "${(mStartTimeP.second).replace("-", ".")} - ${(mEndTimeP.second).replace("-", ".")}"
        }
    }


    /**
     * 当前页
     */
    internal var mRequestCurrent = 1
    /**
     * The adapter renders mShowList directly, so each change to that list is followed by a notify
     * call; a 1dp divider separates the rows.
     */
    private fun initRv() {
        mRv.addItemDecoration(
            UniversalItemDecoration(
                1.dp2px(),
                ColorDrawable(Color.parseColor("#F2F3F6"))
            )
        )
        mRv.adapter =
            object : BaseRecyclerViewAdapter<CustomerClearAccountListItemModel>(
                R.layout.appm_item_customer_clear_account_send_list, mShowList
            ) {
                // Payload rebind: only the checkbox state is refreshed from mSelectList.
                override fun convert(
                    holder: BaseViewHolder,
                    t: CustomerClearAccountListItemModel,
                    payloads: MutableList<Any>
                ) {
                    holder.getView<ImageView>(R.id.select_iv).isSelected =
                        mSelectList.contains(t)
                }

                // Full bind. When selection is enabled (entry 1), a tap on an unsettled row
                // toggles it in mSelectList, adjusts the running total with NumberUtils.sub or
                // add, and recomputes the select-all box. Tapping a settled row only shows a
                // toast.
                override fun convert(
                    holder: BaseViewHolder,
                    t: CustomerClearAccountListItemModel,
                    position: Int
                ) {
                    val isCanSelect = mFrom == 1
                    // 单选
                    holder.itemView.preventMultipointNo(viewLifecycleOwner).subscribe {
                        if (!isCanSelect) {
                            return@subscribe
                        }
                        run {
                            if (isOrderCleared(t)) {
                                ToastUtil.getInstance().showToast("订单已付款，无需收款")
                                return@subscribe
                            }
                            val selectIv = holder.getView<ImageView>(R.id.select_iv)
                            selectIv.isSelected = if (mSelectList.contains(t)) {
                                mSelectList.remove(t)

                                // 计算已选择金额
                                val price = NumberUtils.sub(
                                    mSelectPriceSb.toString(),
                                    t.waitAmount
                                )
                                mSelectPriceSb.clear()
                                mSelectPriceSb.append(price)

                                false
                            } else {
                                mSelectList.add(t)


                                // 计算已选择金额
                                val price = NumberUtils.add(
                                    mSelectPriceSb.toString(),
                                    t.waitAmount
                                )
                                mSelectPriceSb.clear()
                                mSelectPriceSb.append(price)

                                true
                            }

                            changSelectStatus(false)
                        }
                    }
                    // Settled rows get the disabled checkbox drawable; other rows use the blue
                    // selector, whose state follows mSelectList.
                    val selectIv = holder.getView<ImageView>(R.id.select_iv)
                    if (isCanSelect) {
                        selectIv.setNewVisibility(View.VISIBLE)
                        selectIv.background = if (isOrderCleared(t)) {
                            selectIv.resources.getDrawable(R.drawable.ic_checkbox_gou_no_enable)
                        } else {
                            selectIv.resources.getDrawable(R.drawable.selector_checkbox_blue)
                        }
                        selectIv.isSelected = mSelectList.contains(t)
                    } else {
                        selectIv.setNewVisibility(View.GONE)
                    }

                    // Initial-debt rows show the name label and hide the document number, the
                    // detail link and the time.
                    val isBeginArStatus = (t.type == "初始欠款")
                    // 名字
                    val name = holder.getView<TextView>(R.id.name_str_tv)
                    name.preventMultipoint(viewLifecycleOwner).subscribe {
                        if (!isBeginArStatus) {
                            return@subscribe
                        }
                        ToastUtil.getInstance().showToast("该单据为初始欠款")
                    }

                    if (isBeginArStatus) {
                        name.setNewVisibility(View.VISIBLE)
                        name.text = "初始欠款"
                    } else {
                        name.setNewVisibility(View.GONE)
                    }

                    // 点击跳转详情
                    holder.getView<View>(R.id.order_number_str_tv)
                        .setNewVisibility(if (isBeginArStatus) View.GONE else View.VISIBLE)
                    val orderNumberLl = holder.getView<LinearLayout>(R.id.order_number_ll)
                    // Opens SentDetailActivity with ioId on the shipment tab or
                    // OrderDetailActivity with oId on the order tab; the tap does nothing on an
                    // initial-debt row.
                    orderNumberLl.preventMultipoint(viewLifecycleOwner).subscribe {
                        if (isBeginArStatus) {
                            return@subscribe
                        }

                        if (isSendType()) {
                            SentDetailActivity.startActivityForResult(this@CustomerClearAccountSendSubListFragment, t.ioId)
                        } else {
                            OrderDetailActivity.startActivityForResult(this@CustomerClearAccountSendSubListFragment, t.oId)
                        }
                    }
                    orderNumberLl.setNewVisibility(if (isBeginArStatus) View.GONE else View.VISIBLE)


                    // 单据号
                    holder.getView<TextView>(R.id.order_number_tv).text =
                        if (isSendType()) {
                            t.ioId
                        } else {
                            t.oId
                        }

                    // 单据出库时间
                    val time = holder.getView<TextView>(R.id.time_tv)

                    if (isBeginArStatus) {
                        time.setNewVisibility(View.GONE)
                    } else {
                        time.setNewVisibility(View.VISIBLE)
                        // Shows ioDateText for shipments or sendDate for orders, followed by the
                        // creator name in full-width brackets when one is present.
                        time.text =
                            ((if (isSendType()) t.ioDateText else t.sendDate)) + if (t.creatorName.isNullOrEmpty()) {
                                ""
                            } else {
                                "${t.creatorName.let { "（${t.creatorName}）" }}"
                            }
                    }

                    // 价格
                    val priceTv = holder.getView<TextView>(R.id.price_tv)
                    // On an initial-debt row the price is anchored to the name label, because the
                    // number and time views are hidden there; otherwise it spans the number label
                    // to the time.
                    val layoutParams = priceTv.layoutParams as ConstraintLayout.LayoutParams
                    if (isBeginArStatus) {
                        layoutParams.topToTop = R.id.name_str_tv
                        layoutParams.bottomToBottom = R.id.name_str_tv
                    } else {
                        layoutParams.topToTop = R.id.order_number_str_tv
                        layoutParams.bottomToBottom = R.id.time_tv
                    }

                    // Settled rows show "已结清" with the unselected style; other rows show the
                    // formatted waitAmount with the selected style.
                    if (isOrderCleared(t)) {
                        priceTv.text = "已结清"
                        priceTv.isSelected = false
                    } else {
                        priceTv.isSelected = true
                        priceTv.text = t.waitAmount.formatNumberPrice()
                    }


                    // 备注
                    val remarkTv = holder.getView<TextView>(R.id.remark_tv)
                    if (t.remark.isNullOrEmpty()) {
                        remarkTv.setNewVisibility(View.GONE)
                    } else {
                        remarkTv.setNewVisibility(View.VISIBLE)
                        remarkTv.text = "备注：${t.remark}"
                    }
                }
            }
    }

    /**
     * 发货单弹窗门店筛选
     */
    private fun showDfFilter() {
        // Opens the shop/debt filter with the current lists; the third argument is null, and the
        // returned sent-status list is ignored. The callback replaces the filters, refreshes the
        // background, reloads page one and saves the whole filter model as JSON under this tab's
        // LocalTagManager key.
        DFCustomerClearAccountListFilter.show(
            childFragmentManager,
            mShopList,
            mDebtList,
            null,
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
                    refreshFilterUi()

                    getList(true)

                    // The saved JSON also holds the period pairs, but initDefaultUi applies times
                    // only from an explicit default model.
                    if (mPutType == INDEX_SEND) {
                        LocalTagManager.customerClearAccountSendListFragmentFilter = (
                            GsonFactory.getSingletonGson().toJson(createDefaultFilterModel())
                        )
                    } else {
                        LocalTagManager.customerClearAccountSendOrderListFragmentFilter = (
                            GsonFactory.getSingletonGson().toJson(createDefaultFilterModel())
                        )
                    }
                }
            })
    }

    /**
     * 刷新筛选ui
     */
    private fun refreshFilterUi() {
        // The plain background is used only for exactly WAITPAY plus RETURNPAY, without SETTLED
        // and with no shop chosen. Any other combination gets the highlighted rectangle drawable.
        if (mDebtList.size == 2 && mShopList.isEmpty() &&
            !mDebtList.contains(DFCustomerClearAccountListFilter.DebtStatus.SETTLED) &&
            mDebtList.contains(DFCustomerClearAccountListFilter.DebtStatus.WAITPAY) &&
            mDebtList.contains(DFCustomerClearAccountListFilter.DebtStatus.RETURNPAY)
        ) {
            mFilterLl.setBackgroundColor(Color.TRANSPARENT)
        } else {
            mFilterLl.background =
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.rectangle_ecf1fe_2dr,
                    null
                )
        }
    }

    /**
     * 显示时间选择弹窗
     */
    private fun showDFDate() {
        // Lists the periods from DateUtil.getJhtDateStr, each label used as both name and id, and
        // preselects the current label, or "自定义" when none is set.
        DFModelBottom.show(
            childFragmentManager, "选择时间",
            ArrayList(DateUtil.getJhtDateStr().map { DFModelBeanImpl(it, it) }),
            DFModelBeanImpl(
                mStartTimeP.first.let { if (it.isEmpty()) "自定义" else it },
                mStartTimeP.first.let { if (it.isEmpty()) "自定义" else it }),
            object : DFModelBottom.Callback<DFModelBeanImpl> {
                override fun onItemClick(t: DFModelBeanImpl) {
                    // The custom entry opens the date-range picker instead. A preset stores its
                    // label in both pairs with empty dates, then reloads page one.
                    if (t.id == "自定义") {
                        showDatePickerWindow()
                        return
                    }
                    mStartTimeP = Pair(t.id, "")
                    mEndTimeP = Pair(t.id, "")
                    updateDateUi()
                    getList(true)
                }
            })
    }


    /**
     * 开始时间、结束时间
     */
    private fun showDatePickerWindow() {
        // The picker opens on the current custom dates. Confirming stores both dates as "自定义"
        // pairs, updates the label and reloads, then returns the default rightClick result.
        DFDateSelect.show(
            childFragmentManager,
            startTime = mStartTimeP.second,
            endTime = mEndTimeP.second,
            callback = object : DFDateSelect.Callback {
                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    mStartTimeP = Pair("自定义", startDateStr)
                    mEndTimeP = Pair("自定义", endDateStr)
                    updateDateUi()
                    getList(true)
                    return super.rightClick(startDateStr, endDateStr)
                }
            }
        )
    }

    /**
     * 显示弹窗提示
     */
    private fun showDfHint(hintStr: String) {
        DFIosStyleHint.showIKnow(
            childFragmentManager,
            hintStr
        )
    }

    /**
     * 切换全部与选择中数据展示
     */
    fun changShowData() {
        // Switches the rendered rows between every loaded row and only the selection, following
        // the parent's switch. The select-all box shows only while the parent's mSelectPayRl is
        // visible; in only-selected mode it becomes INVISIBLE, so it keeps its space.
        mShowList.clear()
        if (pFragment.mOnlyShowSelectSc.isChecked) {
            mShowList.addAll(mSelectList)
            mAllCheckLl.setNewVisibility(if (pFragment.mSelectPayRl.isEqualsVisibility(View.VISIBLE)) View.INVISIBLE else View.GONE)
        } else {
            mShowList.addAll(mList)
            mAllCheckLl.setNewVisibility(if (pFragment.mSelectPayRl.isEqualsVisibility(View.VISIBLE)) View.VISIBLE else View.GONE)
        }

        // The list contents are replaced wholesale, so a full dataset notify is used.
        mRv.adapter?.notifyDataSetChanged()
    }
}
