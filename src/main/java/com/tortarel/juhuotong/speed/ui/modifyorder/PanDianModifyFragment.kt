/*
 * Edits an existing stocktaking order in place. Loading waits for a sticky PanDianModifyFEvent
 * that carries the order id. After that, netData pages the order detail through netPanDianDetail,
 * adds local cart SKUs that match the search text, resolves the SKUs and builds rows grouped by
 * item id. Those rows feed two maps (the base cache mIIdUiModelLhm and the shown-section map
 * mIIdShowUiModelLhm) and the flat adapter list mShowGoodList, which must all stay in the same
 * order. Scanned goods are merged into the cart around the visible row, and doCreatePanDian sends
 * changed and deleted SKUs with the OVERRIDE action. The billing order type is switched while the
 * fragment is active and restored in onDestroyView.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jakewharton.rxbinding4.widget.textChanges
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingAddTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DfBottomRemark
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopup
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopupCallback
import com.tortarel.jht.midappfeaturesmodule.model.request.PanDianItemRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PanDianRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.CommonSuccessActivity
import com.tortarel.juhuotong.speed.ui.PanDianScanActivity
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale

class PanDianModifyFragment : ModifyBaseFragment() {

    /**
     * Bottom-bar views come from the layout inflated in addBottom. Because they are lateinit,
     * reading one before initBottomViews runs throws UninitializedPropertyAccessException.
     */
    private lateinit var mGotoPanTv: TextView
    private lateinit var mRemarkTv: TextView
    private lateinit var mRemarkDot: TextView
    private lateinit var mPanYTv: TextView
    private lateinit var mPanKTv: TextView
    private lateinit var mPanQTv: TextView
    private lateinit var mPanHTv: TextView
    private lateinit var mPanV: LinearLayout
    /**
     * Set only in initRxBus, so it stays null when the user leaves through the clear-billing
     * dialog. onDestroyView unregisters it only when it is non-null.
     */
    private var mReceiver: BroadcastReceiver? = null

    /**
     * Order event from the sticky bus. netData returns at once while this is null, so search,
     * refresh and load-more do nothing until the event arrives.
     */
    private var mPutModel: PanDianModifyFEvent? = null
    /**
     * Item id to the rows currently shown for that item. addTemUiItem2UiCache stores a fresh
     * ArrayList per entry, so clearing a section here in doDelOther does not empty the list that
     * was passed in.
     */
    private val mIIdShowUiModelLhm: LinkedHashMap<String, ArrayList<ModifyOrderUiModel>> = LinkedHashMap()
    /**
     * Last page loaded for the unfiltered list. The value -1 means nothing has loaded unfiltered
     * yet, which sends a refresh down the first-load path. mTotalSize holds Int.MAX_VALUE until a
     * response sets the real page count.
     */
    private var mCurrentSize: Int = -1
    private var mTotalSize: Int = Int.MAX_VALUE
    /**
     * Page counters for search results, kept apart from the unfiltered counters so a search does
     * not disturb the unfiltered position.
     */
    private var mSearchCurrentSize = 1
    private var mSearchTotalSize: Int = Int.MAX_VALUE

    /**
     * Number of distinct item ids a load tries to collect. Below this number netPanDianDetail
     * keeps fetching further pages, and doDelOther asks for more.
     */
    private val pageSize: Int = 50
    /**
     * Read once when the instance is constructed. The broadcast receiver later forces STOCKTAKING,
     * and onDestroyView writes this value back.
     */
    private val mOldOrderType: OrderType = BillingDataManager.getInstance().orderType
    /**
     * Scroll anchor captured when a search starts: the visible row index, that row's item id, and
     * the search text. A non-empty mOldInputStr marks that an anchor is pending, and it is cleared
     * after the scroll is restored. doChangeGoodSort and doAddNewGood also reorder the cache
     * around mOldPositionIId.
     */
    private var mOldPosition: Int = 0
    private var mOldPositionIId: String = ""
    private var mOldInputStr: String = ""

    /**
     * Binds the bottom bar from the view inflated by addBottom, so it has to run before initView
     * subscribes to mRemarkTv and mGotoPanTv.
     */
    private fun initBottomViews(view : View) {
        mRemarkTv = view!!.findViewById(R.id.remark_tv)
        mRemarkDot = view!!.findViewById(R.id.remark_dot)
        mPanYTv = view!!.findViewById(R.id.pan_y_tv)
        mPanKTv = view!!.findViewById(R.id.pan_k_tv)
        mPanQTv = view!!.findViewById(R.id.pan_q_tv)
        mPanHTv = view!!.findViewById(R.id.pan_h_tv)
        mPanV = view!!.findViewById(R.id.pan_v)
        mGotoPanTv = view!!.findViewById(R.id.goto_pan_tv)
    }

    /**
     * Cancelled results are ignored. Only an OK result from the scan screen merges the picked
     * goods through handleAddNewGood.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == PanDianScanActivity.REQUEST_CODE) {
            //选择商品
            handleAddNewGood()
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //判断当前是否存在开单数据,存在弹出dialog,不存在继续加载数据
        val saleAllItems = BillingDataManager.getInstance().allSkuArray
        if (saleAllItems?.isNotEmpty() == true) {
            DFIosStyleHint.showNow(childFragmentManager, "开单界面将被清空？", "取消", "确定", object : DFIosStyleHint.Callback {
                override fun leftClick() {
                    activity?.finish()
                }

                override fun rightClick() {
                    initRxBus()
                }
            })
        } else {
            initRxBus()
        }
        initView()
    }

    /**
     * Removing the sticky event stops a later instance from receiving this order again. Restoring
     * the saved order type undoes the STOCKTAKING switch made by the receiver.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.get().removeStickyEvent(PanDianModifyFEvent::class.java)
        BillingDataManager.getInstance().orderType = mOldOrderType
        if (mReceiver != null) LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(mReceiver!!)
    }

    private fun initRxBus() {
        // Sends the clear-cache broadcast first. After that it registers a receiver that, on
        // ACTION_CLEAR_SEARCHPAGE, switches billing to STOCKTAKING and records the selected
        // warehouse in mOldWmsModel.
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE)
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                BillingDataManager.getInstance().orderType = OrderType.STOCKTAKING
                mOldWmsModel = WarehouseManager.getSelectWareHouseEntity()
            }
        }
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(mReceiver!!, IntentFilter(ActionConstant.ACTION_CLEAR_SEARCHPAGE))
        // The sticky registration delivers any pending event straight away, bound to the view
        // lifecycle. Each event replaces mPutModel and triggers a refresh load. An error shows a
        // dialog, and its confirm button finishes the activity unless it is already destroyed.
        RxBus.get().registerSticky(
            PanDianModifyFEvent::class.java,
            viewLifecycleOwner,
            { event ->
                mPutModel = event
                netData()
            },
            {
                DFIosStyleHint.showIKnow(
                    childFragmentManager,
                    "盘点单获取失败，请重试！",
                    callback = object : DFIosStyleHint.Callback {
                        override fun rightClick() {
                            activity?.let {
                                if (it.isDestroyed) return
                                it.finish()
                            }
                        }
                    })
            })
    }

    private fun initView() {
        activity?: return
        // The cast throws ClassCastException if the host is not ModifyOrderActivity. Turning off
        // automatic scan-gun focus leaves the search field usable, while losing focus on it hands
        // focus back to the scan field.
        val mActivity = activity as ModifyOrderActivity
        mActivity.mIsAutoRequestFocusPdaScanGunEt = false

        mOrderTypeTv.text = "盘点单"
        // The order type and both warehouse selectors are locked while editing. Tapping them only
        // shows a toast.
        mOrderTypeLl.preventMultipoint(viewLifecycleOwner).subscribe {
            showToast("请先完成该盘点单或取消修改")
        }
        mWmsTv.preventMultipoint(viewLifecycleOwner).subscribe {
            showToast("请先完成该盘点单或取消修改")
        }
        mWmsToTv.preventMultipoint(viewLifecycleOwner).subscribe {
            showToast("请先完成该盘点单或取消修改")
        }
        mMoreIv.preventMultipoint(viewLifecycleOwner).subscribe {
            context?: return@subscribe
            // The single menu entry leaves editing: it broadcasts a jump to billing and a new
            // stocktaking, opens MainActivity and finishes this activity.
            val popup = BubblePopup.create(requireContext(), arrayListOf("清空"))
            popup.setItemClick(object : BubblePopupCallback{
                override fun click(name: String) {
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLING)
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NEW_PAN_DIAN)
                    val intent = Intent(context, MainActivity::class.java)
                    startActivity(intent)
                    activity?.finish()
                }
            })
            popup.showAs(mMoreIv, 2, 4, 0, -5.dp2px())
        }

        mSearchLl.setNewVisibility(View.VISIBLE)
        mActivity.getPdaScanGunEtFocus()
        mSearchEt.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                mActivity.getPdaScanGunEtFocus()
            }
        }
        mSearchEt.textChanges().autoDispose2MainE(viewLifecycleOwner).subscribe {
            refreshEmptyUiStyle()
        }
        // The IME Done or Search action, or an Enter or Search key-down, starts a refresh load
        // with the current text. Returning true consumes the event.
        mSearchEt.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                event != null &&
                (event.keyCode == KeyEvent.KEYCODE_ENTER || event.keyCode == KeyEvent.KEYCODE_SEARCH) &&
                event.action == KeyEvent.ACTION_DOWN
            ) {
                netData()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        mSearchTv.preventMultipoint(this).subscribe {
            CommonUtils.closeKeyboard(context , mSearchEt)
            netData()
        }
        //仓库
        changeWmsTvTestSize("盘点单", "", StocktakingTypeEnum.WAREHOUSE.des)
        // Opening the billing picker from the empty view is allowed only when there is no search
        // text.
        mEmptyLl.preventMultipoint(viewLifecycleOwner).subscribe {
            if (mSearchEt.text.toString().isNotEmpty()) return@subscribe
            showBillingPageDialog()
        }
        // The remark sheet is pre-filled with the current remark, or with nothing when none is
        // set. Its callback stores the new remark and updates the dot.
        mRemarkTv.preventMultipoint(viewLifecycleOwner).subscribe {
            DfBottomRemark.show(
                childFragmentManager,
                mOrderRemark ?: "",
                callback = object : DfBottomRemark.Callback {
                    override fun callback(remarkStr: String) {
                        mOrderRemark = remarkStr
                        refreshRemarkUi()
                    }
                }
            )
        }
        mGotoPanTv.preventMultipoint(viewLifecycleOwner).subscribe {
            doCreatePanDian()
        }
    }

    private fun refreshEmptyUiStyle() {
        // The flag is true when the search text is empty. In that case the empty state shows the
        // search prompt; with text it shows the no-data message.
        val isSearch = 0 == mSearchEt.text.toString().length
        mEmptyIv.setImageResource(
            if (isSearch) R.drawable.vector_search_line
            else R.drawable.ic_empty
        )
        mEmptyTv.text = if (isSearch) "点击开始搜索选款" else "暂无数据"
    }

    @SuppressLint("CheckResult")
    private fun doCreatePanDian() {
        showProgress()
        val observable = Maybe.just("").observeOn(Schedulers.computation())
            .map {
                PanDianRequestModel().apply request@{
                    action = StocktakingAddTypeEnum.OVERRIDE.des
                    ioId = mPutModel?.id
                    remark = mOrderRemark
                    wmsCoId = mWmsModel?.wmsCoId
                    items = ArrayList<PanDianItemRequestModel>().apply {
                        val iterator = mGoodCarHm.values.iterator()
                        while (iterator.hasNext()) {
                            val skuIterator = iterator.next().values.iterator()
                            while (skuIterator.hasNext()) {
                                val skuCheckModel = skuIterator.next()
                                // The remark is looked up by item id, so every SKU of one item
                                // carries the same remark.
                                val remark = mGoodRemarkMap[skuCheckModel.iId] ?: ""
                                // An unchanged SKU is left out when its count equals initQty and
                                // it either has no ioiId or its remark equals the stored one. For
                                // example, initQty "5", count "5", ioiId set and the remark
                                // unchanged is skipped, while the same SKU with an edited remark
                                // is sent.
                                if (NumberUtils.compareTo(skuCheckModel.initQty, skuCheckModel.checkQtyStr) == 0
                                    && (skuCheckModel.ioiId.isNullOrEmpty() || remark == skuCheckModel.remark)
                                ) continue
                                val convertModel = PanDianItemRequestModel.convertModel(skuCheckModel).apply {
                                    ioId = this@request.ioId
                                    this.remark = remark
                                }
                                add(convertModel)
                            }
                        }
                        //移动到 del 中的
                        val deleteIterator = mDelGoodHm.values.iterator()
                        while (deleteIterator.hasNext()) {
                            val skuIterator = deleteIterator.next().values.iterator()
                            while (skuIterator.hasNext()) {
                                val skuDeleteModel = skuIterator.next()
                                add(
                                    PanDianItemRequestModel.convertModel(skuDeleteModel).apply {
                                        isDeleted = true
                                        ioId = this@request.ioId
                                    }
                                )
                            }
                        }
                    }
                }
            }
            .flatMap { InOutApi.saveStockInout(it) }
            .autoDispose2MainE(viewLifecycleOwner)
        // On success the response is tagged with OVERRIDE before the success screen gets it. The
        // activity then finishes with RESULT_OK.
        observable.subscribe({ response ->
            response.action = StocktakingAddTypeEnum.OVERRIDE.des
            dismissProgress()
            showToast("修改盘点成功")
            CommonSuccessActivity.startActivity(context, "盘点", mPutModel?.id ?: "", response)
            activity?.apply {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }, {
            dismissProgress()
            DFIosStyleHint.showIKnow(childFragmentManager, it.message)
        })
    }

    override fun refreshBottomUi() {
        // Counts SKUs across all cart items, not items. INVISIBLE hides the bar but keeps its
        // space in the layout.
        val goodCarCount = mGoodCarHm.values.map { it.values }.flatten().size
        if (goodCarCount == 0) {
            mBottomLl.setNewVisibility(View.INVISIBLE)
        } else {
            mBottomLl.setNewVisibility(View.VISIBLE)
        }
    }

    internal fun refreshRemarkUi() {
        // The dot shows only when a remark is set.
        mRemarkDot.setNewVisibility(if (mOrderRemark.isNullOrEmpty()) View.GONE else View.VISIBLE)
    }

    override fun notifyRange(iId: String) {
        // Rows of one item sit next to each other in mShowGoodList. The range therefore starts at
        // the index of the section's first row and covers the section's size.
        mIIdShowUiModelLhm[iId]?.apply {
            if (!this.isNullOrEmpty()) {
                val index = mShowGoodList.indexOf(this[0])
                mRv?.adapter?.notifyItemRangeChanged(index, this.size)
            }
        }
    }

    override fun initRv() {
        super.initRv()
        // Pull-to-refresh resets mCurrentSize to -1 so netData takes the first-load path and does
        // not rebuild from the cache. Load-more appends the next page.
        mSrl.setEnableRefresh(true)
        mSrl.setOnRefreshListener {
            mCurrentSize = -1
            netData(true)
        }
        mSrl.setOnLoadMoreListener { netData(false) }
    }

    override fun doDelOther(iId: String): Boolean {
        // Returns false when the item has no shown section. Otherwise its rows are notified as
        // removed and its list is cleared in place, so the key stays with an empty list.
        if (mIIdShowUiModelLhm[iId]?.also {
                notifyRemoved(it)
                it.clear()
            } == null) return false
        //盘点, 如果是key存在, 但是value为空集合, 那么不加到list中
        val temList = LinkedHashMap<String, ArrayList<ModifyOrderUiModel>>()
        // Only non-empty sections are counted. For example, with 50 sections and one just cleared,
        // 49 < 50 and the next page is requested to fill the gap.
        mIIdShowUiModelLhm.entries.iterator().forEach {
            if (!it.value.isNullOrEmpty()) {
                temList[it.key] = it.value
            }
        }
        if (temList.keys.size < pageSize) {
            netData(false)
        }
        return true
    }

    override fun doSearchGood() {
        showBillingPageDialog()
    }

    override fun doScanGood() {
        // The result comes back through onActivityResult.
        PanDianScanActivity.startActivityForResult(this, true)
    }

    private fun netData(isRefresh: Boolean = true) {
        // Nothing loads until the order event has been received.
        mPutModel?: return
        val searchStr = mSearchEt.text.toString()
        // The anchor is captured only on the change from no search to a search. If no row is
        // visible, index 0 is used.
        if (mOldInputStr.isEmpty() && searchStr.isNotEmpty()) {
            mOldPosition = findVisibleItemPosition()
            if (mOldPosition != -1) {
                mOldPositionIId = mShowGoodList[mOldPosition].iId
            } else {
                mOldPosition = 0
            }
            mOldInputStr = searchStr
        }
        val isSearch = 0 < searchStr.length
        // A refresh with search text restarts search paging at page 1 and turns load-more off
        // until the response says more pages exist.
        if (isRefresh) {
            if (isSearch) {
                mSearchCurrentSize = 1
                mSearchTotalSize = Integer.MAX_VALUE
                mSrl.setEnableLoadMore(false)
            } else {
                // This path handles refreshing back to the unfiltered list after unfiltered data
                // has already loaded. The pre-increment tests whether another page exists while
                // the cache holds at most pageSize items. For example, with mCurrentSize 2,
                // mTotalSize 5 and 40 cached items, the counter is restored to 2 and page 3 is
                // appended.
                if (mCurrentSize != -1) {
                    //刷新, 已经搜索过了
                    //1, 已请求的数据(检查是否重复)小于每页加载的数量
                    //2, 当前已加载的页码小于总页
                    if (++mCurrentSize <= mTotalSize && mIIdUiModelLhm.values.size <= pageSize) {
                        mCurrentSize--
                        netData(false)
                        return
                    }
                    //把mIIdUiModelLhm转为ArrayList的拷贝
                    mIIdShowUiModelLhm.clear()
                    mIIdUiModelLhm.entries.iterator().forEach { mIIdShowUiModelLhm[it.key] = ArrayList(it.value) }
                    mShowGoodList.clear()
                    mIIdUiModelLhm.values.iterator().forEach { mShowGoodList.addAll(it) }
                    mSrl.setEnableLoadMore(mCurrentSize < mTotalSize)
                    notifyAllData()
                    mCurrentSize--
                    mSrl.closeHeaderOrFooter()
                    // Scrolls back to where the user was before searching: the anchor item's first
                    // row if it still exists, otherwise the old index clamped to the last row.
                    if (0 < mOldInputStr.length) {
                        val mGotoSection =
                            mIIdShowUiModelLhm.getOrElse(mOldPositionIId) { arrayListOf() }!!
                        scrollToPosition(
                            if (mGotoSection.isNullOrEmpty()) {
                                if (mOldPosition <= mShowGoodList.size - 1) mOldPosition else mShowGoodList.size - 1
                            } else {
                                mShowGoodList.indexOf(mGotoSection[0])
                            }
                        )
                        mOldPosition = 0
                        mOldInputStr = ""
                    }
                    return
                } else {
                    // First unfiltered load: page 1, total unknown, and load-more off until the
                    // response enables it.
                    mCurrentSize = 1
                    mTotalSize =  Integer.MAX_VALUE
                    mSrl.setEnableLoadMore(false)
                }
            }
        } else if (isSearch) {
            // Load-more stops at the last page. Otherwise the active counter moves forward, and
            // the error handler rolls it back.
            if (mSearchCurrentSize >= mSearchTotalSize) return
            mSearchCurrentSize++
        } else {
            //已加载完毕直接返回
            if (mCurrentSize >= mTotalSize) return
            mCurrentSize++
        }
        showProgress()
        // netPanDianDetail fills this map with SKUs keyed by skuId, and getTemUiItemData later
        // turns them into rows.
        val temGoodCarHm = LinkedHashMap<String, SkuCheckModel>()
        val temObservable = netPanDianDetail(isSearch, temGoodCarHm)
            .flatMap { netIidSearchItemSkus(it) }
            .map { skuModels ->
                getTemUiItemData(skuModels, temGoodCarHm).apply {
                    // On refresh the shown caches are cleared only after the new data has been
                    // built, so a failed load leaves the old rows in place.
                    if (isRefresh) {
                        mIIdShowUiModelLhm.clear()
                        mShowGoodList.clear()
                    }
                }.let {
                    // The size before appending becomes the start index passed to notifyAddData.
                    // Sections already shown are not added again unless this is a refresh.
                    val originShowSize = mShowGoodList.size
                    it.apply {
                        val iterator = this.entries.iterator()
                        while (iterator.hasNext()) {
                            val entry = iterator.next()
                            val key = entry.key
                            val value = entry.value
                            //没有缓存, 或者是刷新
                            if (!mIIdShowUiModelLhm.containsKey(key) || isRefresh) {
                                mShowGoodList.addAll(value)
                            }
                        }
                    }
                    addTemUiItem2UiCache(it)
                    originShowSize
                }
            }.autoDispose2MainE(viewLifecycleOwner)
        temObservable.subscribe({ originShowSize ->
            dismissProgress()
            //确保有wareHouse
            if (mWmsTv.text.toString().isEmpty()) {
                changeWmsTvTestSize(
                    "盘点单",
                    mWmsModel?.wmsCoName ?: "",
                    StocktakingTypeEnum.WAREHOUSE.des
                )
            }
            refreshRemarkUi()

            mSrl.closeHeaderOrFooter()
            if (isRefresh) {
                notifyAllData()
            } else {
                notifyAddData(originShowSize)
            }
        }, {
            dismissProgress()
            mSrl.closeHeaderOrFooter()
            // Rolls back the page increment made for this load, unless it was page 1. For example,
            // a failed load of page 4 returns the counter to 3.
            if (isSearch && mSearchCurrentSize != 1) {
                mSearchCurrentSize--
            } else if (!isSearch && mCurrentSize != 1) {
                mCurrentSize--
            }
            DFIosStyleHint.showIKnow(childFragmentManager, it.message)
        })
    }

    @SuppressLint("CheckResult")
    override fun doChangeGoodSort(iId: String) {
        if (mOldPositionIId.isNotEmpty()) {
            if (mOldPositionIId == iId) return
            showProgress()
            Maybe.just(iId).map {
                val tem: LinkedHashMap<String, ArrayList<ModifyOrderUiModel>> = LinkedHashMap()
                val mDeleteSection = mIIdUiModelLhm[iId]
                val iterator = mIIdUiModelLhm.entries.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    val key = next.key
                    if (mOldPositionIId == key && mDeleteSection != null) {
                        tem[iId] = mDeleteSection
                    }
                    if (key != iId) {
                        tem[key] = next.value
                    }
                }
                mIIdUiModelLhm.clear()
                mIIdUiModelLhm.putAll(tem)
                mOldPositionIId = iId
            }.subscribeOn(Schedulers.computation()).autoDispose2MainE(viewLifecycleOwner).subscribe( {
                dismissProgress()
            }, {
                dismissProgress()
            })
        }
    }

    /**
     * Merges picked goods into the list in three steps. First, on the calling thread, it resolves
     * the anchor and merges quantities. Then, on the main thread, it removes the replaced rows.
     * Last, on the main thread, it builds and inserts the new rows. The SparseArray carries
     * the results between the steps: 0 is the anchor item id, 1 is its index, 2 is the replaced
     * ids and 3 is the SKUs to show.
     */
    @SuppressLint("CheckResult")
    override fun doAddNewGood(goodList: ArrayList<GoodsModel>): Maybe<Any> {
        return Maybe.just("").map {
            // This local shadows the field. It is the item of the first visible row, or an empty
            // id when no row is visible.
            val mOldPositionIId = findVisibleItemPosition().let {
                if (it == -1) {
                    ""
                } else {
                    mShowGoodList[it].iId
                }
            }
            // Index of the anchor item's first shown row, or 0 when the anchor is not cached.
            val skuIdIndex = mIIdUiModelLhm[mOldPositionIId]?.let {
                mShowGoodList.indexOf(it[0])
            } ?: 0
            val mSkuCheckModelList = ArrayList<SkuCheckModel>()
            val updateGoodIdList = ArrayList<String>()
            goodList.iterator().forEach {
                val iId = it.iId
                // A previously deleted item leaves the deletion set and all its incoming SKUs are
                // shown as new, with no merge against the cart.
                if (mDelGoodHm.containsKey(iId)) {
                    mDelGoodHm.remove(iId)
                    it.colorSkus?.forEach { colorSkus ->
                        mSkuCheckModelList.addAll(colorSkus.skus)
                    }
                    return@forEach
                }
                val skuCheckHm = mGoodCarHm[iId]
                // An item already in the cart is rebuilt from clones of its SKUs, and incoming
                // counts are added per skuId. For example, a cart count of "3" plus an incoming
                // "2" gives "5". Incoming SKUs with no cart match are added as they are, and a
                // matching SKU with an empty count leaves the clone unchanged.
                if (skuCheckHm != null) {
                    updateGoodIdList.add(iId)
                    val tem = LinkedHashMap<String, SkuCheckModel>()
                    val skuCheckHmIterator = skuCheckHm.keys.iterator()
                    while (skuCheckHmIterator.hasNext()) {
                        val skuId = skuCheckHmIterator.next()
                        val mItem = skuCheckHm[skuId] ?: continue
                        val clone = mItem.clone()
                        tem[skuId] = clone
                        mSkuCheckModelList.add(clone)
                    }
                    it.colorSkus?.forEach { colorSkus ->
                        if (null != colorSkus.skus) {
                            for (sku in colorSkus.skus) {
                                val pan = tem[sku.skuId]
                                if (pan != null && sku.checkQtyStr.isNotEmpty()) {
                                    pan.checkQtyStr = NumberUtils.add(pan.checkQtyStr, sku.checkQtyStr)
                                    continue
                                }
                                if (pan == null) {
                                    mSkuCheckModelList.add(sku)
                                }
                            }
                        }
                    }
                    // The old cart entry is dropped. Its ids go to step two so the old rows are
                    // removed before the merged rows are inserted.
                    mGoodCarHm.remove(iId)
                    return@forEach
                }
                it.colorSkus?.forEach { colorSkus ->
                    mSkuCheckModelList.addAll(colorSkus.skus)
                }
            }
            val bundle = SparseArray<Any>()
            bundle.put(0, mOldPositionIId)
            bundle.put(1, skuIdIndex)
            bundle.put(2, updateGoodIdList)
            bundle.put(3, mSkuCheckModelList)
            bundle
        }.observeOn(AndroidSchedulers.mainThread()).map {
            (it.get(2) as List<String>).forEach { iId ->
                //存在删除后重新添加
                mIIdShowUiModelLhm[iId]?.let { innerItem ->
                    notifyRemoved(innerItem, false)
                    mIIdShowUiModelLhm.remove(iId)
                }
                mIIdUiModelLhm.remove(iId)
            }
            it
        }.observeOn(AndroidSchedulers.mainThread()).map {
            val mOldPositionIId = it.get(0) as String
            var skuIdIndex = it.get(1) as Int
            val mSkuCheckModelList = it.get(3) as ArrayList<SkuCheckModel>
            val mInsideList = ArrayList<ModifyOrderUiModel>()
            getTemUiItemData(mSkuCheckModelList, LinkedHashMap()).values.forEach { item ->
                mInsideList.addAll(item)
            }
            val mGotoSection = mIIdShowUiModelLhm[mOldPositionIId]
            if (mGotoSection.isNullOrEmpty()) {
                // Without a shown anchor section, rows go in at the stored index, or at the end
                // when that index is the last row or beyond. For example, with 10 rows and index 9
                // the rows are appended at 10.
                if (skuIdIndex < mShowGoodList.size - 1) {
                    mShowGoodList.addAll(skuIdIndex, mInsideList)
                } else {
                    skuIdIndex = mShowGoodList.size
                    mShowGoodList.addAll(mInsideList)
                }
            } else {
                skuIdIndex = mShowGoodList.indexOf(mGotoSection[0])
                mShowGoodList.addAll(skuIdIndex, mInsideList)
            }
            // Regroups the shown map from the flat list so section order matches row order after
            // the insert.
            mIIdShowUiModelLhm.clear()
            mShowGoodList.forEach {
                (mIIdShowUiModelLhm[it.iId] ?: arrayListOf<ModifyOrderUiModel>().also { item ->
                    mIIdShowUiModelLhm[it.iId] = item
                }).add(it)
            }
            // With no search pending, the cache mirrors the shown list. During a search the shown
            // list is only a subset, so the new rows go into the full cache before the pre-search
            // anchor, or at mOldPosition. The anchor then moves to the first new item so leaving
            // the search scrolls to it.
            when (mOldInputStr.isEmpty()) {
                true -> {
                    mIIdUiModelLhm.clear()
                    mShowGoodList.forEach {
                        (mIIdUiModelLhm[it.iId] ?: arrayListOf<ModifyOrderUiModel>().also { item ->
                            mIIdUiModelLhm[it.iId] = item
                        }).add(it)
                    }
                }
                false -> {
                    val mShowMoveItem = ArrayList<ModifyOrderUiModel>()
                    mIIdUiModelLhm.values.forEach {
                        mShowMoveItem.addAll(it)
                    }
                    val mGotoSection = mIIdUiModelLhm[this.mOldPositionIId]
                    if (mGotoSection.isNullOrEmpty()) {
                        if (mOldPosition < mShowMoveItem.size - 1) {
                            mShowMoveItem.addAll(mOldPosition, mInsideList)
                        } else {
                            mShowMoveItem.addAll(mInsideList)
                        }
                    } else {
                        mShowMoveItem.addAll(mShowMoveItem.indexOf(mGotoSection[0]), mInsideList)
                    }
                    this.mOldPositionIId = mInsideList[0].iId
                    mIIdUiModelLhm.clear()
                    mShowMoveItem.forEach {
                        (mIIdUiModelLhm[it.iId] ?: arrayListOf<ModifyOrderUiModel>().also { item ->
                            mIIdUiModelLhm[it.iId] = item
                        }).add(it)
                    }
                }
            }
            // Passes the insertion index and row count to the last step, which notifies the
            // adapter and scrolls to the first new row.
            Pair(skuIdIndex, mInsideList.size)
        }.observeOn(AndroidSchedulers.mainThread()).map {
            notifyAddData(it.first, it.second)
            scrollToPosition(it.first)
        }
    }

    override fun addTemUiItem2UiCache(temHm: LinkedHashMap<String, ArrayList<ModifyOrderUiModel>>) {
        // Copies each list into the shown map, so the shown sections and the incoming lists can
        // change on their own.
        super.addTemUiItem2UiCache(temHm)
        val iterator = temHm.entries.iterator()
        while (iterator.hasNext()) {
            val nextEntry = iterator.next()
            mIIdShowUiModelLhm[nextEntry.key] = ArrayList(nextEntry.value)
        }
    }

    private fun netPanDianDetail(isSearch: Boolean, detailHm: LinkedHashMap<String, SkuCheckModel>): Maybe<List<String>> {
        // Fetches one page of the order detail with the active counter. It recurses until enough
        // distinct items have been collected or the pages run out.
        val searchStr = mSearchEt.text.toString()
        val observable: Maybe<List<String>> = InOutApi.loadStockInout(
            mPutModel!!.id,
            if (isSearch) mSearchCurrentSize else mCurrentSize,
            searchStr
        )
            .map { response ->
                if (mOrderRemark == null) {
                    mOrderRemark = response.data?.remark ?: ""
                }
                if (isSearch) {
                    // A missing page count becomes 0, which turns load-more off.
                    mSearchTotalSize = response.page?.pages ?: 0
                    mSrl.setEnableLoadMore(mSearchCurrentSize < mSearchTotalSize)
                } else {
                    mTotalSize = response.page?.pages ?: 0
                    mSrl.setEnableLoadMore(mCurrentSize < mTotalSize)
                }
                val data = response.data!!
                // The order's warehouse is applied only when none has been chosen yet.
                if (mWmsModel == null) {
                    updateWmsModel(WareHouseEntity(data.wmsCoId, data.wmsCoName))
                }
                // Local cart SKUs are merged only while the active counter is at page 1, so the
                // in-memory matches are added once per load and not again on later pages.
                if ((if (isSearch) mSearchCurrentSize else mCurrentSize) <= 1) {
                    // Matches the search text against the name, item id and skuId, ignoring case
                    // with the root locale.
                    searchStr.lowercase(Locale.ROOT).apply {
                        for (skuIdCountHms in mGoodCarHm.values) {
                            for (skuCheckModel in skuIdCountHms.values) {
                                if (
                                    skuCheckModel.name?.lowercase(Locale.ROOT)
                                        ?.contains(this) == true ||
                                    skuCheckModel.iId.lowercase(Locale.ROOT)
                                        .contains(this) ||
                                    skuCheckModel.skuId.lowercase(Locale.ROOT)
                                        .contains(this)
                                ) {
                                    detailHm[skuCheckModel.skuId] = skuCheckModel
                                }
                            }
                        }
                    }
                }
                // Items in the deletion set are skipped. Server SKUs overwrite cart matches with
                // the same skuId, but the LinkedHashMap keeps the position of the first insertion.
                data.products?.takeIf { it.isNotEmpty() }
                    .apply {
                        this?.iterator()?.forEach { items ->
                            items.items?.iterator()?.forEach {
                                if (mDelGoodHm.containsKey(it.iId)) {
                                    return@forEach
                                }
                                val inOutSkuModel = it.changeSkuCheckModel()
                                detailHm[inOutSkuModel.skuId] = inOutSkuModel
                            }
                        }
                    }
                detailHm
            }.flatMap {
                // Counts distinct item ids in everything collected so far, because detailHm is
                // shared across the recursive calls. For example, if page 1 gives 30 items, page 2
                // is fetched; if that brings the count to 55, the loading stops.
                val uniqueIId = HashSet<String>()
                it.values.filter { model ->
                    uniqueIId.add(model.iId)
                }.apply {
                    if (this.size < pageSize) {
                        if (isSearch) {
                            mSearchCurrentSize += 1
                            if (mSearchCurrentSize <= mSearchTotalSize) {
                                return@flatMap netPanDianDetail(isSearch, detailHm)
                            }
                        }
                        if (!isSearch) {
                            mCurrentSize += 1
                            if (mCurrentSize <= mTotalSize) {
                                return@flatMap netPanDianDetail(isSearch, detailHm)
                            }
                        }
                        // When the counter has moved past the last page, it is stepped back so it
                        // names the last page actually loaded.
                        if (isSearch) {
                            mSearchCurrentSize--
                        } else {
                            mCurrentSize--
                        }
                    }
                }
                Maybe.just(it)
            }.map {
                // Returns the distinct item ids in the order they were collected.
                detailHm.values.map { s -> s.iId }.distinct()
            }
        return observable
    }

    override fun addBottom(bottomLl : LinearLayout) {
        // Clears the container first so a repeated call does not stack bottom bars. It then binds
        // the views of the new layout.
        bottomLl.removeAllViews()
        val inflate = layoutInflater.inflate(R.layout.appm_f_modify_order_pandian_bottom,bottomLl,false)
        initBottomViews(inflate)
        bottomLl.addView(inflate)
    }

    companion object {
        fun newFragment() = PanDianModifyFragment()
    }
}
