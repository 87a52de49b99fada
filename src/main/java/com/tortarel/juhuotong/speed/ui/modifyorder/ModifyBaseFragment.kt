/*
 * Provides the shared order-editing screen: it inflates one fixed layout, wires search,
 * camera-scan and scan-gun entry, and shows every item id (iid) as a block of grid rows in a
 * single RecyclerView. Incoming SKU lists pass through getTemUiItemData, which fills the cart map
 * mGoodCarHm, the color and SKU-to-color lookups and per-iid row lists; subclasses then merge
 * those rows into mIIdUiModelLhm and mShowGoodList and call the notify helpers. Quantities and
 * prices are edited in BillingSkusDialog and written back by index into the cached color lists,
 * whose real SKUs are the same objects the cart holds. Remarks and new goods travel through
 * BillingDataManager's global collections, which clearGlobalGood empties.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.view.MTextView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.utils.ScreenUtils
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.preference.preferencesE
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.rv.w.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DfBottomRemark
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.umengeventenum.USelectGoodModeEnum
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillTopTextView
import com.tortarel.juhuotong.speed.ui.home.popu.BillingPageDialog
import com.tortarel.juhuotong.speed.ui.home.popu.BillingSkusDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * 该类包含所有选款批量界面ui的初始化，ui点击事件，标题，尺码，颜色ui的初始化，做一个大的基本封装，子元素根据需要进行扩展
 */
abstract class ModifyBaseFragment : BaseFragment() {
    private var qty_type_key by preferencesE("固定数量")
    /**
     * Quantity written into a SKU cell when that cell is tapped in createTypeSku. It is read
     * through the preferencesE delegate and defaults to "1".
     */
    internal var fixed_qty_key by preferencesE("1")

    protected lateinit var mRootView: View
    /**
     * Set only through updateWmsModel, which also updates WarehouseManager's selection. While it
     * is null, scan-gun lookups send an empty wmsCoId and netIidSearchSkuId returns without doing
     * anything.
     */
    protected var mWmsModel: WareHouseEntity? = null
        private set
    protected var mOldWmsModel: WareHouseEntity? = null//进入页面时选中的仓库，退出时恢复
    protected var mOrderRemark: String? = null //订单备注
    protected lateinit var mEmptyLl: LinearLayout
    protected lateinit var mEmptyTv: TextView
    protected lateinit var mOrderTypeLl: LinearLayout
    protected lateinit var mDiaoboArrowIv: ImageView
    protected lateinit var mOrderTypeTv: TextView
    protected lateinit var mMoreIv: ImageView
    protected lateinit var mScanGunEt: EditText
    protected lateinit var mScanGoodLl: LinearLayout
    protected lateinit var mSearchLl: LinearLayout
    protected lateinit var mSearchTv: TextView
    protected lateinit var mSearchEt: CleanEditText
    protected lateinit var mEmptyIv: ImageView
    protected lateinit var mRv: RecyclerView
    protected lateinit var mModifyHintLl: LinearLayout
    protected lateinit var mModifyHintTv: TextView
    protected lateinit var mModifyHintBt: MTextView
    protected lateinit var mSrl: SmartRefreshLayout
    protected lateinit var mBottomLl: LinearLayout
    protected lateinit var mSearchGoodLl: LinearLayout
    protected var mSearchGoodBillingPageDialog: BillingPageDialog? = null//正在显示时重复使用
    protected lateinit var mCustomerTv: BillTopTextView
    protected lateinit var mWmsTv: BillTopTextView
    protected lateinit var mWmsToTv: BillTopTextView
    /**
     * doShowList adds entries to this map. doDel copies an iid's SKUs into mDelGoodHm and then
     * clears the inner map but leaves it under its key.
     */
    protected val mGoodCarHm = HashMap<String, LinkedHashMap<String, SkuCheckModel>>() // 购物车 key:iid 内层key:skuid
    /**
     * On each delete of an iid, doDel replaces this iid's map contents with the cart's SKUs as
     * they were at that moment, overwriting any earlier copy.
     */
    protected val mDelGoodHm = HashMap<String, HashMap<String, SkuCheckModel>>()  //被删除的sku key:iid 内层key:skuid
    /**
     * Filled by getTemUiItemData. The title row's tap handler and the result of netIidSearchSkuId
     * both pass this list to showSkuDialog as the target that committed dialog values are written
     * into by color and SKU index.
     */
    internal val mIIdColorHm = HashMap<String, ArrayList<ColorSkusModel>>()  //key iid 该款的颜色列表
    /**
     * The Int is the color's position within that iid's list in mIIdColorHm. Placeholder SKUs
     * built in getTemUiItemData are registered under their synthetic skuId as well.
     */
    internal val mSkuIdColorIndexHm = HashMap<String, Pair<ColorSkusModel, Int>>()  //key skuid 储存sku和颜色的索引对应关系
    /**
     * doShowList reuses a non-empty list found here instead of rebuilding that iid's rows. doDel
     * empties the list in place, so an empty list makes the next build create fresh rows.
     */
    protected val mIIdUiModelLhm =
        LinkedHashMap<String, ArrayList<ModifyOrderUiModel>>()  //key iid 储存每款的ui
    /**
     * initRv passes this list by reference to the adapter, so rows appear only after this list is
     * mutated and a notify helper is called. notifyRange and notifyRemoved find an iid's block
     * here with indexOf on its first row.
     */
    protected val mShowGoodList = ArrayList<ModifyOrderUiModel>()  //当前显示的ui
    /**
     * Cleared in both onViewCreated and onDestroyView. doShowList fills it from override data only
     * when the iid has no entry yet, and handleAddNewGood and dialog commits merge in
     * BillingDataManager's remark map.
     */
    internal val mGoodRemarkMap = HashMap<String, String>()  //key： iid 备注


    /**
     * 添加底部栏
     */
    abstract fun addBottom(bottomLl: LinearLayout)


    /**
     * 底部的刷新
     */
    protected open fun refreshBottomUi() {

    }

    /**
     * 按款搜索选款
     */
    protected abstract fun doSearchGood()


    /**
     * 扫码选款
     */
    protected abstract fun doScanGood()

    /**
     * 把新增的商品加进单据
     */
    protected abstract fun doAddNewGood(goodList: ArrayList<GoodsModel>): Maybe<Any>

    /**
     * Called only after an edit-mode dialog commit, and only while the search box holds text. The
     * default does nothing.
     */
    protected open fun doChangeGoodSort(iId: String) {
    }

    /*
       删除一款之后的额外处理
       返回 true 表示不用再移除列表ui，false 需要移除
     */
    protected open fun doDelOther(iId: String): Boolean {
        return false
    }

    /**
     * Binds every lateinit view from the inflated layout, so it must run before addBottom and
     * before any other use of these fields. The warehouse view's right icon depends on
     * UserConfigManager.getVersionIsSupper: a triangle sized 5x19 when true, a lock sized 14x14
     * otherwise.
     */
    private fun initViews(view: View) {
        mScanGunEt = view.findViewById(R.id.scan_gun_et)
        mOrderTypeTv = view.findViewById(R.id.order_type_tv)
        mOrderTypeLl = view.findViewById(R.id.order_type_ll)
        mSearchGoodLl = view.findViewById(R.id.search_good_ll)
        mScanGoodLl = view.findViewById(R.id.scan_good_ll)
        mMoreIv = view.findViewById(R.id.more_iv)
        mCustomerTv = view.findViewById(R.id.customer_tv)
        mWmsTv = view.findViewById(R.id.wms_tv)
        mDiaoboArrowIv = view.findViewById(R.id.diaobo_arrow_iv)
        mWmsToTv = view.findViewById(R.id.wms_to_tv)
        mModifyHintTv = view.findViewById(R.id.modify_hint_tv)
        mModifyHintBt = view.findViewById(R.id.modify_hint_bt)
        mModifyHintLl = view.findViewById(R.id.modify_hint_ll)
        mSearchLl = view.findViewById(R.id.search_ll)
        mSearchEt = view.findViewById(R.id.search_et)
        mSearchTv = view.findViewById(R.id.search_tv)
        mRv = view.findViewById(R.id.rv)
        mSrl = view.findViewById(R.id.srl)
        mBottomLl = view.findViewById(R.id.bottom_ll)
        mEmptyLl = view.findViewById(R.id.empty_ll)
        mEmptyIv = view.findViewById(R.id.empty_iv)
        mEmptyTv = view.findViewById(R.id.empty_tv)
        ViewUtil.setRightBtnImg(mCustomerTv, 0, 0, 5, 19)
        if (UserConfigManager.getVersionIsSupper()) {
            ViewUtil.setRightBtnImg(mWmsTv, resources.getDrawable(R.drawable.icon_trangle), 0, 0, 5, 19)
        } else {
            ViewUtil.setRightBtnImg(mWmsTv, resources.getDrawable(R.drawable.icon_lock), 0, 0, 14, 14)
        }
        ViewUtil.setRightBtnImg(mWmsToTv, 0, 0, 5, 19)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The order is inflate, bind, then addBottom, so a subclass receives mBottomLl only after
        // it has been bound.
        mRootView = inflater.inflate(R.layout.appm_f_modify_order, container, false)
        initViews(mRootView)
        addBottom(mBottomLl)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Remarks from an earlier view are dropped, and the current global warehouse is captured
        // before a subclass can change it through updateWmsModel.
        mGoodRemarkMap.clear()
        mOldWmsModel = WarehouseManager.getSelectWareHouseEntity()
        initEvent()
        // initRv sets the adapter. Until it runs, the notify helpers find mRv.adapter null and
        // only refresh the empty view and the bottom bar.
        initRv()
        doScanGunEt()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK result with request code 910 and a "text" extra is handled. That text
        // is treated as an iid and searched in the billing dialog, and it is dropped when that
        // dialog is not showing.
        if (resultCode != Activity.RESULT_OK) return
        if (910 == requestCode && data != null) {
            data.getStringExtra("text")?.let {
                searchBillingPageDialog(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mGoodRemarkMap.clear()
        // Restores the warehouse captured in onViewCreated, undoing any selection made through
        // updateWmsModel on this screen.
        WarehouseManager.updateSelectWareHouse(mOldWmsModel)
    }

    /**
     * Setting the field and the global selection together keeps the two in step until
     * onDestroyView restores the old selection.
     */
    protected fun updateWmsModel(wmsModel: WareHouseEntity?) {
        mWmsModel = wmsModel
        WarehouseManager.updateSelectWareHouse(wmsModel)
    }

    /**
     * Full refresh in a fixed order: the empty placeholder first, then every adapter row, then the
     * subclass's bottom bar.
     */
    protected fun notifyAllData() {
        refreshEmptyUi()
        mRv.adapter?.notifyDataSetChanged()
        refreshBottomUi()
    }

    protected open fun notifyRange(iId: String) {
        // Rebinds only this iid's contiguous block. Example: the title row sits at position 10 and
        // the iid has 8 rows, so positions 10 to 17 are rebound and the title's total quantity is
        // recomputed. An iid with no rows refreshes nothing, including the bottom bar.
        val uiModelList = mIIdUiModelLhm[iId]
        if (!uiModelList.isNullOrEmpty()) {
            val indexOf = mShowGoodList.indexOf(uiModelList[0])
            mRv.adapter?.notifyItemRangeChanged(indexOf, uiModelList.size)
            refreshBottomUi()
        }
    }

    /**
     * Inserts count rows at positionStart and then rebinds every row, so rows whose binding
     * depends on position are redrawn. The default count equals the whole list, which fits a first
     * fill starting at 0.
     */
    protected fun notifyAddData(positionStart: Int, count: Int = mShowGoodList.size) {
        refreshEmptyUi()
        mRv.adapter?.notifyItemRangeInserted(positionStart, count)
        mRv.adapter?.notifyItemRangeChanged(0, mShowGoodList.size)
        refreshBottomUi()
    }

    protected fun notifyRemoved(
        iIdUiModelList: ArrayList<ModifyOrderUiModel>,
        isRefreshOtherUi: Boolean = true
    ) {
        // Rows are removed here, not by the caller. The start index is taken before removal.
        // Example: an iid's 6 rows at positions 4 to 9 produce notifyItemRangeRemoved(4, 6), and
        // the rest of the list is rebound after that. This assumes the rows form one contiguous
        // run.
        if (iIdUiModelList.isEmpty()) return
        val firstUiModel = iIdUiModelList[0]
        val size = iIdUiModelList.size
        val indexOf = mShowGoodList.indexOf(firstUiModel)
        mShowGoodList.removeAll(iIdUiModelList.toSet())
        mRv.adapter?.notifyItemRangeRemoved(indexOf, size)
        mRv.adapter?.notifyItemRangeChanged(0, mShowGoodList.size)
        // Passing false lets a caller remove several blocks in a row and refresh the empty view
        // and the bottom bar only once.
        if (isRefreshOtherUi) {
            refreshEmptyUi()
            refreshBottomUi()
        }
    }

    private fun refreshEmptyUi() {
        if (mShowGoodList.isEmpty()) {
            mEmptyLl.setNewVisibility(View.VISIBLE)
        } else {
            mEmptyLl.setNewVisibility(View.GONE)
        }
    }


    /**
     * 初始化 rv
     */
    protected open fun initRv() {
        // The grid has 2000 spans. A sized line fills exactly one grid line with a 300-span label
        // plus cells of 1700/count spans. Example: 4 sizes give 300 + 4*425 = 2000. With 3 sizes
        // integer division gives 300 + 3*566 = 1998, leaving 2 spans unused.
        val manager = GridLayoutManager(context, 2000)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // An empty list or an out-of-range position takes the full width of 2000 spans.
                return if (mShowGoodList.isEmpty()) {
                    2000
                } else if (position >= mShowGoodList.size) {
                    2000
                } else {
                    mShowGoodList[position].spanSize
                }
            }
        }
        mRv.layoutManager = manager
        // With no item animator, the frequent notifyItemRangeChanged calls rebind rows without
        // change animations.
        mRv.itemAnimator = null
        mRv.adapter = ModifyItemAdapter(this, ModifyItemTypeSupport(), mShowGoodList, NoDataTypeEnum.NULL)
    }


    /**
     * 获取第一个显示的index
     */
    protected fun findVisibleItemPosition(): Int {
        // Returns RecyclerView's NO_POSITION (-1) when nothing is visible. scrollToPosition
        // ignores that value.
        return (mRv.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
    }

    /**
     * 滑动到指定position 直接滚动到顶部
     */
    protected fun scrollToPosition(gotoPosition: Int) {
        // Negative positions are ignored, so a -1 from indexOf or findVisibleItemPosition can be
        // passed straight in. An offset of 0 puts the item at the top of the list.
        if (gotoPosition < 0) return
        (mRv.layoutManager as GridLayoutManager).scrollToPositionWithOffset(gotoPosition, 0)
    }


    private fun initEvent() {
        // Every handler is throttled by preventMultipoint and tied to viewLifecycleOwner. The hint
        // button closes the activity.
        mModifyHintBt.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                activity?.finish()
            }
        mSearchGoodLl.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                // Search stops silently when the menu permission is missing. For the scan entry
                // below, the analytics event is sent before the permission check.
                if (!MenuConfigManager.isMenuPermissions(
                        childFragmentManager,
                        "@选款-按款搜"
                    )
                ) return@subscribe
                doSearchGood()
            }

        mScanGoodLl.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                UMengEvent.selectGoodMode(USelectGoodModeEnum.SCAN_CODE)
                if (!MenuConfigManager.isMenuPermissions(
                        childFragmentManager,
                        "@选款-扫描开单"
                    )
                ) return@subscribe
                doScanGood()
            }

    }

    private fun doScanGunEt() {
        // Submits on IME done or search, or on an Enter or Search key-down event. The listener
        // returns true for every action, so all editor actions count as handled, including those
        // that do not submit.
        mScanGunEt.setOnEditorActionListener { _, i, event ->
            if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_SEARCH || (event != null && (event.keyCode == KeyEvent.KEYCODE_ENTER || event.keyCode == KeyEvent.KEYCODE_SEARCH) && event.action == KeyEvent.ACTION_DOWN)) {
                doMyScanGunEt()
            }
            true
        }
    }

    private fun doMyScanGunEt() {
        UMengEvent.selectGoodMode(USelectGoodModeEnum.SCAN_GUN)
        if (!MenuConfigManager.isMenuPermissions(
                childFragmentManager,
                "@选款-扫描开单"
            )
        ) {
            // The field is emptied even when permission is denied, so the next scan does not
            // append to stale text.
            mScanGunEt.setText("")
            return
        }
        // The text is read and the field cleared before the request is sent, so a scan arriving
        // during the request starts in an empty field.
        val qrContent = mScanGunEt.text.toString()
        mScanGunEt.setText("")
        if (qrContent.isEmpty()) {
            showToast("请扫描有效码")
            return
        }
        showProgress()
        // The scanned content is sent as a single-element SKU id list with the current warehouse's
        // ids.
        ItemApi.getSkuBySkuId(
            arrayListOf(qrContent),
            mWmsModel?.wmsCoId ?: "",
            mWmsModel?.whId,
            "",
            "",
            true
        ).map {
            // The response is discarded here. On success, handleAddNewGood acts only if
            // BillingDataManager.goodsArray is non-empty at that point.
            true
        }.autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                handleAddNewGood()
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    /**
     * 每款的标题行
     */
    internal fun createTypeTitle(
        t: ModifyOrderUiModel,
        holder: BaseViewHolder,
        iId: String,
        getA: ModifyOrderActivity
    ) {
        // A title row's data is the iid's color list from createTitleItemUi or
        // createTitleMoreColorItemUi. In the multi-color sized case that list is filled after the
        // title row is created, but it is the same instance, so it is complete by the time the row
        // is bound.
        @Suppress("UNCHECKED_CAST")
        val colorList = t.data as ArrayList<ColorSkusModel>
        holder.getView<View>(R.id.content).preventMultipoint(viewLifecycleOwner).subscribe {
            // The same list is both displayed and written back into, and position 0 puts the
            // dialog in edit mode.
            showSkuDialog(iId, colorList, colorList, getA, 0)
        }
        holder.getView<View>(R.id.goto_detail_v)
            .preventMultipoint(viewLifecycleOwner)
            .subscribe {
                // Reloads the full SKU set from the network, so the dialog also lists sizes that
                // are not yet in the order.
                netIidSearchSkuId(iId, colorList, getA)
            }
        // The first color supplies the picture and the name shown for the whole item.
        holder.getView<ImageView>(R.id.good_iv)
            .glideIntoAsBitmapPath(this@ModifyBaseFragment, colorList[0].pic, 2.dp2px())
        // For a single-SKU item, its propertiesValue follows the iid after two spaces. Example:
        // iid "A100" and SKU "Red;M" show "A100  Red;M".
        @Suppress("UNCHECKED_CAST")
        holder.getView<TextView>(R.id.i_id_tv).text =
            "$iId  ${if (t.isOnlySku) (t.data as ArrayList<ColorSkusModel>)[0].skus[0].propertiesValue else ""}"
        holder.getView<TextView>(R.id.tv_name).text = colorList[0].name
        // The total is the sum of every SKU's checkQtyStr, parsed as an int, across all colors.
        // Example: colors holding 2, 3 and 5 show 10.
        var tempQTY = 0
        for (colorItem in colorList) {
            tempQTY += colorItem.skus.sumOf {
                it.checkQtyStr.parseInt()
            }
        }
        holder.getView<TextView>(R.id.qty_tv)
            .text = tempQTY.toString().formatNumber()
        //盘点单的价格隐藏
        if (getA.mPutType == "盘点单") {
            // INVISIBLE keeps the space these views take, so the row layout stays the same for
            // this order type.
            holder.getView<View>(R.id.price_ll).setNewVisibility(View.INVISIBLE)
            holder.getView<View>(R.id.all_price_tv).setNewVisibility(View.INVISIBLE)
        }
        val mRemarkTv = holder.getView<TextView>(R.id.remark_tv)
        // remarkStr is captured at bind time, so a tap opens the remark sheet with the value known
        // when the row was last bound.
        val remarkStr = mGoodRemarkMap[iId]
        val isEmpty = remarkStr.isNullOrEmpty()
        mRemarkTv.apply {
            setBackgroundColor(Color.parseColor(if (isEmpty) "#8F78FF" else "#20CD69"))
            text = if (isEmpty) "备注" else "已备注"
            preventMultipoint(viewLifecycleOwner).subscribe {
                showIidRemark(this, iId, remarkStr)
            }
        }
        // Deletion goes through a confirmation dialog first, in showDel.
        holder.getView<View>(R.id.del_tv)
            .preventMultipoint(viewLifecycleOwner).subscribe {
                showDel(iId)
            }

    }

    /**
     * A null iid does nothing. Only the right-hand button triggers doDel.
     */
    private fun showDel(iId: String?) {
        iId ?: return
        DFIosStyleHint.showNow(childFragmentManager,
            "确认删除？",
            "取消",
            "确认",
            object : DFIosStyleHint.Callback {
                override fun rightClick() {
                    doDel(iId)
                }
            })
    }

    /**
     * The cart's SKUs are first copied into mDelGoodHm, replacing any earlier copy for this iid,
     * and only then is the cart entry cleared. When the iid has no cached rows, the method returns
     * after clearing the cart.
     */
    private fun doDel(iId: String) {
        //删除时把购物车里的数据移进删除数据hm中
        val mCurrentGoodHm = mGoodCarHm[iId]
        if (mCurrentGoodHm != null) {
            val mCurrentDelGoodHm = mDelGoodHm[iId] ?: HashMap<String, SkuCheckModel>().apply {
                mDelGoodHm[iId] = this
            }
            mCurrentDelGoodHm.clear()
            mCurrentDelGoodHm.putAll(mCurrentGoodHm)
            mDelGoodHm[iId] = mCurrentDelGoodHm
        }
        mCurrentGoodHm?.clear()
        val mCurrentUiModelList = mIIdUiModelLhm[iId] ?: return
        // The copy is needed because the cached list is cleared next, while notifyRemoved still
        // needs these rows to find and remove them in mShowGoodList.
        val removedUiModelList = ArrayList(mCurrentUiModelList)
        mCurrentUiModelList.clear()
        // A subclass that returns true takes over the list update, and notifyRemoved is then
        // skipped.
        if (!doDelOther(iId)) {
            notifyRemoved(removedUiModelList)
        }

    }

    private fun showIidRemark(tv: TextView, iId: String?, remarkStr: String?) {
        iId ?: return
        // The current remark is preloaded into the bottom sheet. The callback receives the remark
        // view, this fragment and the iid.
        DfBottomRemark.show(childFragmentManager, remarkStr, callback = IidRemarkCallback(tv, this, iId))
    }

    /**
     * 只有颜色的标题行
     */
    internal fun createTypeTitleOnlyColor(
        t: ModifyOrderUiModel,
        holder: BaseViewHolder,
        iId: String,
        getA: ModifyOrderActivity
    ) {
        // Binds the normal title first, then fills color_rv with one chip for every SKU across all
        // colors. Only the color text is shown, although the picture and price are also packed
        // into each Triple.
        createTypeTitle(t, holder, iId, getA)
        holder.getView<RecyclerView>(R.id.color_rv)
            .adapter = object :
            BaseQuickAdapter<Triple<String, String, String>, BaseViewHolder>(R.layout.add_good_color_item) {
            override fun convert(holder: BaseViewHolder, item: Triple<String, String, String>) {
                val colorStr = item.first
                holder.setText(R.id.color_tv, colorStr)
                // Any chip opens the same edit-mode dialog at color position 0, whichever chip was
                // tapped.
                holder.itemView.setOnClickListener {
                    @Suppress("UNCHECKED_CAST")
                    showSkuDialog(
                        iId,
                        t.data as ArrayList<ColorSkusModel>,
                        t.data as ArrayList<ColorSkusModel>,
                        getA,
                        0
                    )
                }
            }
        }.apply {
            @Suppress("UNCHECKED_CAST")
            val colorList = t.data as ArrayList<ColorSkusModel>
            setList(colorList.flatMap { it.skus }.map {
                Triple(it.color ?: "", it.pic ?: "", it.price ?: "")
            })
        }

    }

    /**
     * sku数量格子
     */
    internal fun createTypeSku(
        t: ModifyOrderUiModel,
        holder: BaseViewHolder,
        iId: String,
        getA: ModifyOrderActivity
    ) {
        val skuTv = holder.getView<TextView>(R.id.sku_tv)
        // A sku cell's data is its SkuCheckModel. subData is read as a Boolean and taken as true
        // when it is missing or not a Boolean.
        val skuCheckModel = t.data as? SkuCheckModel
        val isEnd = t.subData as? Boolean ?: true
        var stockQtyStr = skuCheckModel?.checkQtyStr ?: ""
        skuTv.text = stockQtyStr
        // errorC is 1 when the quantity compares below "0" or above stockQty through
        // NumberUtils.compareTo. Example: checkQtyStr "5" with stockQty "3" gives 1.
        val errorC =
            if (NumberUtils.compareTo(skuCheckModel?.checkQtyStr, "0") < 0 || NumberUtils.compareTo(
                    skuCheckModel?.checkQtyStr,
                    skuCheckModel?.stockQty
                ) > 0
            ) 1 else 0
        // A cell whose subData is false is always grey. Otherwise an error turns it red and a
        // valid quantity leaves it dark.
        skuTv.setTextColor(Color.parseColor(if (!isEnd) "#D7DCE9" else if (errorC != 0) "#F95757" else "#262A2E"))
        // A tap writes the fixed quantity into the model and rebinds the iid's whole block, so the
        // title's total follows. Cells with no model ignore taps.
        skuTv.preventMultipoint(viewLifecycleOwner).subscribe {
            skuCheckModel ?: return@subscribe
            skuCheckModel.checkQtyStr = fixed_qty_key
            skuTv.text = fixed_qty_key
            notifyRange(iId)
        }
    }

    internal fun showSkuDialog(
        iId: String,
        colorList: ArrayList<ColorSkusModel>,
        sColorList: ArrayList<ColorSkusModel>,
        getA: ModifyOrderActivity,
        position: Int = -1
    ) {
        //弹窗从全局数据里读备注，这里先放进去
        val remarkStr = mGoodRemarkMap[iId]
        if (!remarkStr.isNullOrEmpty()) {
            val goodsRemarkMap = BillingDataManager.getInstance().goodsRemarkMap
            goodsRemarkMap.clear()
            goodsRemarkMap[iId] = remarkStr
        }
        val tempPosition = position

        val dfShowGoodDetail = BillingSkusDialog(getA, R.style.BottomSheetDialogStyle)
        dfShowGoodDetail.setOnCommitListener { colors, _ ->
            @Suppress("UNCHECKED_CAST")
            val commitColorList = colors as List<ColorSkusModel>
            // The default position of -1 means add mode, where a commit only triggers
            // handleAddNewGood. Any other position means edit mode, which writes the dialog's
            // values back.
            if (tempPosition == -1) {
                handleAddNewGood()
            } else {
                //把弹窗里的数量和价格写回原数据
                val goodsRemarkMap = BillingDataManager.getInstance().goodsRemarkMap
                if (!goodsRemarkMap.isNullOrEmpty()) {
                    mGoodRemarkMap.putAll(goodsRemarkMap)
                }
                // Write-back goes by index: committed color i, SKU j lands in
                // colorList[i].skus[j]. This needs the dialog to keep the order and counts of
                // sColorList. When netIidSearchSkuId opens the dialog, sColorList comes from the
                // network while colorList is the cached list.
                for ((colorIndex, color) in commitColorList.withIndex()) {
                    // Only checkQtyStr, price, fixedPrice and costPrice are copied. Placeholder
                    // SKUs in colorList receive values too.
                    color.skus?.forEachIndexed { skuIndex, sku ->
                        colorList[colorIndex].skus[skuIndex].also { mSkuCheckModel ->
                            mSkuCheckModel.checkQtyStr = sku.checkQtyStr
                            mSkuCheckModel.price = sku.price
                            mSkuCheckModel.fixedPrice = sku.fixedPrice
                            mSkuCheckModel.costPrice = sku.costPrice
                        }
                    }
                }
                notifyRange(iId)
                if (mSearchEt.text.toString().isNotEmpty()) {
                    doChangeGoodSort(iId)
                }
            }
        }
        dfShowGoodDetail.show()
        //传给弹窗的是拷贝，补位sku的skuId置空
        dfShowGoodDetail.setColorSkusModels(ArrayList(sColorList.map {
            it.clone().also { model ->
                model.skus.forEach { sku ->
                    if (sku.skuId.endsWith("###${sku.iId}###")) {
                        sku.skuId = ""
                    }
                }
            }
        }))
        // A non-negative position selects that color in the dialog. Otherwise the dialog is
        // flagged as opened from the bill page.
        if (tempPosition >= 0) {
            dfShowGoodDetail.setColorPosition(tempPosition)
        } else {
            dfShowGoodDetail.setIsFromBillPage()
        }
        // Every dismissal clears the global collections, whether or not a commit happened.
        dfShowGoodDetail.setOnDismissListener {
            clearGlobalGood()
        }
    }

    /**
     * All three global collections are emptied together, so the next dialog or handleAddNewGood
     * starts with nothing left over.
     */
    private fun clearGlobalGood() {
        //清除全局的选款数据
        BillingDataManager.getInstance().goodsRemarkMap.clear()
        BillingDataManager.getInstance().allSkuArray.clear()
        BillingDataManager.getInstance().goodsArray.clear()
    }

    /**
     * Returns null without an activity and reuses the dialog already showing. A new dialog cannot
     * be swiped away, and its dismissal runs handleAddNewGood to pick up whatever goods it left in
     * BillingDataManager.goodsArray.
     */
    protected fun showBillingPageDialog(): BillingPageDialog? {
        activity ?: return null
        if (mSearchGoodBillingPageDialog?.isShowing == true) return mSearchGoodBillingPageDialog
        val dialog = BillingPageDialog(activity)
        dialog.behavior.isHideable = false
        dialog.setOnDismissListener {
            handleAddNewGood()
        }
        dialog.show()
        mSearchGoodBillingPageDialog = dialog
        return dialog
    }


    protected fun handleAddNewGood() {
        //新增商品，接口回来后刷新数据
        val goodsRemarkMap = BillingDataManager.getInstance().goodsRemarkMap
        if (!goodsRemarkMap.isNullOrEmpty()) {
            mGoodRemarkMap.putAll(goodsRemarkMap)
            goodsRemarkMap.clear()
        }

        val goodsArray = BillingDataManager.getInstance().goodsArray
        //没有新增的不处理
        if (goodsArray.isNullOrEmpty()) return
        showProgress()
        // goodsArray is copied before the async work starts, so clearing the global list on
        // success does not empty the list the subclass is using. doAddNewGood runs after the
        // switch to the computation scheduler.
        Maybe.just(ArrayList(goodsArray))
            .observeOn(Schedulers.computation())
            .flatMap {
                doAddNewGood(it)
            }.autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                dismissProgress()
                clearGlobalGood()
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    /**
     * 在正在显示的选款弹窗里按款号查找
     */
    protected fun searchBillingPageDialog(iId: String) {
        // Acts only while the billing dialog is showing. It clears that dialog's search text and
        // then selects the iid.
        if (mSearchGoodBillingPageDialog?.isShowing == true) {
            mSearchGoodBillingPageDialog?.apply {
                clearSearchText()
                onGoodsItemClick(iId)
            }
        }
    }


    /**
     * @param orderType String
     * @param str Array<out String>
     */
    protected fun changeWmsTvTestSize(orderType: String, vararg str: String) {
        // The meaning of str depends on orderType, and at least two values are required. "调拨单":
        // str[0] goes to the from-warehouse view, str[1] to the to-warehouse view, and the arrow
        // is shown. "盘点单": the same two views without changing the arrow. Any other type: str[0]
        // goes to the customer view, str[1] to the warehouse view.
        when (orderType) {
            "调拨单" -> {
                mCustomerTv.setNewVisibility(View.GONE)
                mDiaoboArrowIv.setNewVisibility(View.VISIBLE)
                mWmsToTv.setNewVisibility(View.VISIBLE)
                mWmsTv.textSize = 16f
                mWmsTv.text = str[0]
                mWmsToTv.textSize = 16f
                mWmsToTv.text = str[1]
            }
            "盘点单" -> {
                mCustomerTv.setNewVisibility(View.GONE)
                mWmsToTv.setNewVisibility(View.VISIBLE)
                mWmsTv.textSize = 20f
                mWmsTv.text = str[0]
                mWmsToTv.textSize = 20f
                mWmsToTv.text = str[1]
            }

            else -> {
                mCustomerTv.textSize = 20f
                mCustomerTv.text = str[0]
                mWmsTv.textSize = 20f
                mWmsTv.text = str[1]
            }
        }
        changeWmsTvTextStyle(orderType)
    }

    private fun changeWmsTvTextStyle(orderType: String) {
        // Available width is the screen width minus 45dp. Both texts are measured with mWmsTv's
        // paint, and an empty view's hint is measured in place of its text.
        var llAboveWidth = ScreenUtils.getScreenWidth() - 10.dp2px() - 35.dp2px()
        val paint = mWmsTv.paint ?: return
        val firstTxt = when (orderType) {
            "调拨单", "盘点单" -> if (TextUtils.isEmpty(mWmsTv.text.toString())) {
                mWmsTv.hintString
            } else {
                mWmsTv.text.toString()
            }
            else -> if (TextUtils.isEmpty(mCustomerTv.text.toString())) {
                mCustomerTv.hintString
            } else {
                mCustomerTv.text.toString()
            }
        }
        val secondTxt = when (orderType) {
            "调拨单", "盘点单" -> if (TextUtils.isEmpty(mWmsToTv.text.toString())) {
                mWmsToTv.hintString
            } else {
                mWmsToTv.text.toString()
            }
            else -> if (TextUtils.isEmpty(mWmsTv.text.toString())) {
                mWmsTv.hintString
            } else {
                mWmsTv.text.toString()
            }
        }
        //两个文本加起来放得下
        if (paint.measureText(
                firstTxt + secondTxt
            ) <= llAboveWidth
        ) {
            //都按内容宽度
            if (orderType == "调拨单" || orderType == "盘点单") {
                (mWmsTv.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    mWmsTv.layoutParams = this
                }
                (mWmsToTv.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    mWmsToTv.layoutParams = this
                }
            } else {
                (mCustomerTv.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    mCustomerTv.layoutParams = this
                }
                (mWmsTv.layoutParams as LinearLayout.LayoutParams).run {
                    weight = 0f
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    mWmsTv.layoutParams = this
                }
            }
        } else {
            // half is taken before llAboveWidth is reused to hold the first text's width plus
            // 10dp. Example: 945px available gives half 472. A first text of 330px is below half,
            // so it wraps and the second view takes the remaining space with weight 1.
            val half = llAboveWidth / 2
            llAboveWidth =
                (paint.measureText(firstTxt) + 10.dp2px()).toInt()
            val secondWidth =
                (paint.measureText(secondTxt) + 10.dp2px()).toInt()
            when {
                llAboveWidth < half -> {
                    if (orderType == "调拨单" || orderType == "盘点单") {
                        (mWmsTv.layoutParams as LinearLayout.LayoutParams).run {
                            weight = 0f
                            width = ViewGroup.LayoutParams.WRAP_CONTENT
                            mWmsTv.layoutParams = this
                        }
                        (mWmsToTv.layoutParams as LinearLayout.LayoutParams).run {
                            weight = 1f
                            width = 0
                            mWmsToTv.layoutParams = this
                        }
                    } else {
                        (mCustomerTv.layoutParams as LinearLayout.LayoutParams).run {
                            weight = 0f
                            width = ViewGroup.LayoutParams.WRAP_CONTENT
                            mCustomerTv.layoutParams = this
                        }
                        (mWmsTv.layoutParams as LinearLayout.LayoutParams).run {
                            weight = 1f
                            width = 0
                            mWmsTv.layoutParams = this
                        }
                    }
                }
                // This is the mirror case: the second text is short, so it wraps and the first
                // view takes the rest.
                secondWidth < half -> {
                    if (orderType == "调拨单" || orderType == "盘点单") {
                        (mWmsTv.layoutParams as LinearLayout.LayoutParams).run {
                            weight = 1f
                            width = 0
                            mWmsTv.layoutParams = this
                        }
                        (mWmsToTv.layoutParams as LinearLayout.LayoutParams).run {
                            weight = 0f
                            width = ViewGroup.LayoutParams.WRAP_CONTENT
                            mWmsToTv.layoutParams = this
                        }
                    } else {
                        (mCustomerTv.layoutParams as LinearLayout.LayoutParams).run {
                            weight = 1f
                            width = 0
                            mCustomerTv.layoutParams = this
                        }
                        (mWmsTv.layoutParams as LinearLayout.LayoutParams).run {
                            weight = 0f
                            width = ViewGroup.LayoutParams.WRAP_CONTENT
                            mWmsTv.layoutParams = this
                        }
                    }
                }
                else -> {
                    //都大于一半
                    if (orderType == "调拨单" || orderType == "盘点单") {
                        (mWmsTv.layoutParams as LinearLayout.LayoutParams).run {
                            weight = 1f
                            width = 0
                            mWmsTv.layoutParams = this
                        }
                        (mWmsToTv.layoutParams as LinearLayout.LayoutParams).run {
                            weight = 1f
                            width = 0
                            mWmsToTv.layoutParams = this
                        }
                    } else {
                        (mCustomerTv.layoutParams as LinearLayout.LayoutParams).run {
                            weight = 1f
                            width = 0
                            mCustomerTv.layoutParams = this
                        }
                        (mWmsTv.layoutParams as LinearLayout.LayoutParams).run {
                            weight = 1f
                            width = 0
                            mWmsTv.layoutParams = this
                        }
                    }
                }
            }
        }
        //重新设置文本刷新显示
        when (orderType) {
            "调拨单", "盘点单" -> {
                mWmsTv.text = mWmsTv.text.toString()
                mWmsToTv.text = mWmsToTv.text.toString()
            }
            else -> {
                mCustomerTv.text = mCustomerTv.text.toString()
                mWmsTv.text = mWmsTv.text.toString()
            }
        }

    }

    /**
     * 通过iid联网查询他的颜色跟sku信息
     * @param iId String
     * @param colorList ArrayList<ColorSkusModel>
     * @param getA ModifyOrderActivity
     */
    private fun netIidSearchSkuId(
        iId: String,
        colorList: ArrayList<ColorSkusModel>,
        getA: ModifyOrderActivity
    ) {
        // Without a selected warehouse, the method returns silently and shows no progress.
        val wmsModel = mWmsModel ?: return
        showProgress()
        ItemApi.getSkus(
            OrderType.STOCKTAKING,
            iId,
            "", "",
            wmsModel.wmsCoId,
            ""
        ).map { productModel ->
            val skus = productModel.skus
            // An empty SKU list becomes an error, which the error handler shows in an acknowledge
            // dialog.
            if (skus.isNullOrEmpty()) {
                throw ServerException(-99999, "该款商品不存在或已禁用，请去同步更新商品信息")
            }
            //key:颜色
            val colorSkuHm = HashMap<String, ArrayList<SkuCheckModel>>()
            val allSkuList = ArrayList<SkuCheckModel>()
            // Each SKU copies costPrice into costPriceOrigin and price into cusPrice, and takes
            // the product's lastOrderPrice. It is then converted to SkuCheckModel by a JSON
            // round-trip, so only fields with matching JSON names carry over.
            for (skuModel in skus) {
                skuModel.costPriceOrigin = skuModel.costPrice
                skuModel.cusPrice = skuModel.price
                skuModel.lastOrderPrice = productModel.lastOrderPrice
                // colorSkuHm is a HashMap, so colors come out in its iteration order.
                val colorSkuList = colorSkuHm[skuModel.color] ?: ArrayList<SkuCheckModel>().apply {
                    colorSkuHm[skuModel.color] = this
                }
                val skuCheckModel = GsonFactory.getSingletonGson()
                    .fromJson(GsonFactory.getSingletonGson().toJson(skuModel), SkuCheckModel::class.java)
                colorSkuList.add(skuCheckModel)
                allSkuList.add(skuCheckModel)
            }
            // A list that is null, empty, or holds exactly one empty string counts as absent.
            // Example: a colorList of [""] gives isNoColor true.
            val isNoColor = productModel.colorList.isNullOrEmpty() ||
                    (productModel.colorList.size == 1 && productModel.colorList[0].isEmpty())
            val isNoSize = productModel.sizeList.isNullOrEmpty() ||
                    (productModel.sizeList.size == 1 && productModel.sizeList[0].isEmpty())
            if (isNoColor) {
                productModel.colorList?.clear()
            }
            if (isNoSize) {
                productModel.sizeList?.clear()
            }
            val resultList = ArrayList<ColorSkusModel>()
            // With no sizes, one ColorSkusModel holds every SKU. Its color comes from the first
            // SKU, and its picture comes from that SKU or, failing that, the product.
            if (isNoColor && isNoSize || isNoSize) {
                val colorModel = ColorSkusModel()
                colorModel.iId = productModel.iId
                colorModel.name = productModel.name
                val firstSku = skus[0]
                colorModel.color = firstSku.color
                if (!firstSku.pic.isNullOrEmpty()) {
                    colorModel.pic = firstSku.pic
                } else {
                    colorModel.pic = productModel.pic
                }
                colorModel.skus = allSkuList
                resultList.add(colorModel)
            } else {
                // Otherwise there is one ColorSkusModel per color. A color whose SKU count equals
                // the size list is kept as it is, and only its iid, name and picture are filled
                // from the first SKUs that have them.
                val sizeList = productModel.sizeList
                // index counts colors from 0 in iteration order and goes into placeholder ids.
                var index = -1
                for ((key, value) in colorSkuHm) {
                    index++
                    val colorModel = ColorSkusModel()
                    resultList.add(colorModel)
                    colorModel.color = key
                    colorModel.skus = value
                    if (value.size == sizeList.size) {
                        for (sku in value) {
                            if (colorModel.iId.isNullOrEmpty()) {
                                colorModel.iId = sku.iId
                            }
                            if (colorModel.name.isNullOrEmpty()) {
                                colorModel.name = sku.name
                            }
                            if (colorModel.pic.isNullOrEmpty()) {
                                colorModel.pic = sku.pic
                            }
                        }
                        continue
                    }
                    //尺码不全的颜色按尺码列表补齐
                    val newSkuList = ArrayList<SkuCheckModel>()
                    colorModel.skus = newSkuList
                    // Keyed by size, so a repeated size keeps the last SKU.
                    val sizeSkuHm = LinkedHashMap<String?, SkuCheckModel>()
                    value.forEach {
                        sizeSkuHm[it.size] = it
                    }
                    for (size in sizeList) {
                        val sku = sizeSkuHm[size]
                        // A missing size gets a placeholder with empty quantities. Example: color
                        // "Red", size "L", iid "A100" and index 0 give skuId "#0###Red###A100###"
                        // and propertiesValue "Red;L".
                        if (sku == null) {
                            val emptySku = SkuCheckModel()
                            emptySku.iId = iId
                            emptySku.initQty = ""
                            emptySku.checkQtyStr = ""
                            emptySku.color = key
                            emptySku.size = size
                            emptySku.propertiesValue = "$key;$size"
                            emptySku.skuId = "#$index###$key###$iId###"
                            newSkuList.add(emptySku)
                            continue
                        }
                        if (colorModel.iId.isNullOrEmpty()) {
                            colorModel.iId = sku.iId
                        }
                        if (colorModel.name.isNullOrEmpty()) {
                            colorModel.name = sku.name
                        }
                        if (colorModel.pic.isNullOrEmpty()) {
                            colorModel.pic = sku.pic
                        }
                        sku.color = key
                        sku.size = size
                        sku.propertiesValue = "$key;$size"
                        newSkuList.add(sku)
                    }
                }
            }
            // Before returning, the global SKU list is replaced with clones of this iid's cart
            // SKUs, and the global remark map with this iid's remark, for the dialog to read.
            BillingDataManager.getInstance().allSkuArray.clear()
            mGoodCarHm[iId]?.let { goodHm ->
                BillingDataManager.getInstance().allSkuArray.addAll(goodHm.values.map { it.clone() })
            }
            BillingDataManager.getInstance().goodsRemarkMap.clear()
            mGoodRemarkMap[iId]?.let {
                BillingDataManager.getInstance().goodsRemarkMap[iId] = it
            }
            resultList
        }
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                dismissProgress()
                // The cached list is the write target and the network list is what is displayed.
                // No position is passed, so the default of -1 puts the dialog in add mode and a
                // commit runs handleAddNewGood.
                showSkuDialog(iId, mIIdColorHm[iId]!!, it, getA)
            }, {
                dismissProgress()
                DFIosStyleHint.showIKnow(childFragmentManager, it.message)
            })
    }

    /**
     * An empty iid list returns an empty result without a request. A null cusId is sent as "", and
     * the response is converted by NetSkuToCheckMapper.
     */
    protected fun netIidSearchItemSkus(
        iIds: List<String>,
        cusId: String? = null
    ): Maybe<ArrayList<SkuCheckModel>> = if (iIds.isEmpty()) Maybe.just(ArrayList()) else ItemApi.searchItemSkus(
        iIds, cusId ?: "", mWmsModel?.wmsCoId, mWmsModel?.whId
    ).map(NetSkuToCheckMapper)

    /**
     * 按数据原有顺序生成每款的ui
     */
    protected fun getTemUiItemData(
        getList: ArrayList<SkuCheckModel>,
        overrideGoodHm: LinkedHashMap<String, SkuCheckModel>,
    ): LinkedHashMap<String, ArrayList<ModifyOrderUiModel>> {
        // Rows are built per iid in the order iids first appear. Iids that already have cached
        // rows keep them unchanged and never enter showLm.
        val temIIdShowUiModelLhm =
            LinkedHashMap<String, ArrayList<ModifyOrderUiModel>>()  //当前显示的要替换的uimodel
        //先弄一个显示的lm<iid,lm<color,arraylist>>
        val showLm = LinkedHashMap<String, LinkedHashMap<String, ArrayList<SkuCheckModel>>>()
        val fLm =
            HashMap<String, HashMap<String, Boolean>>()//true 表示该颜色没有填写数量
        // The first pass consumes the override entries that match getList. The second pass shows
        // the entries left over, with an empty override map so they keep their own values.
        doShowList(getList, temIIdShowUiModelLhm, overrideGoodHm, fLm, showLm)
        //没匹配到的覆盖数据也要显示
        if (overrideGoodHm.isNotEmpty()) {
            doShowList(
                ArrayList(overrideGoodHm.values),
                temIIdShowUiModelLhm,
                LinkedHashMap(),
                fLm,
                showLm
            )
        }
        //去掉没有数量的颜色
        for ((key1, value1) in fLm) {
            for ((key2) in value1.filter { it.value }) {
                showLm[key1]?.remove(key2)
            }
        }
        for (iIdColorLm in showLm) {
            // Single color with one SKU: a title marked isOnlySku plus a space row. With several
            // SKUs: title, spec label, one size header per SKU, color label, one cell per SKU,
            // then a space row. Example: 3 sizes give 10 rows.
            if (iIdColorLm.value.keys.size == 1) {
                //单个颜色
                val color = iIdColorLm.value.keys.first()
                val skusModels = iIdColorLm.value[color] ?: ArrayList()
                val colorModel = ColorSkusModel().apply {
                    iId = iIdColorLm.key
                    this@apply.color = color
                    skus = skusModels
                }
                val skuListArray = arrayListOf(colorModel)
                mIIdColorHm[iIdColorLm.key] = skuListArray
                val indexPair = Pair(colorModel, 0)
                if (skusModels.size == 1) {
                    val skuModel = skusModels[0]
                    // Only the single-SKU case fills name and picture directly. The multi-SKU case
                    // takes the first non-empty values while building headers.
                    mSkuIdColorIndexHm[skuModel.skuId] = indexPair
                    colorModel.name = skuModel.name
                    colorModel.pic = skuModel.pic
                    createTitleItemUi(
                        temIIdShowUiModelLhm,
                        skuListArray,
                        iIdColorLm.key,
                        true
                    )
                    createSpaceItemUI(temIIdShowUiModelLhm, iIdColorLm.key)
                } else if (skusModels.size > 1) {
                    createTitleItemUi(
                        temIIdShowUiModelLhm,
                        skuListArray,
                        iIdColorLm.key,
                    )
                    createSpecItemUi(temIIdShowUiModelLhm, iIdColorLm.key)
                    for (it in skusModels) {
                        if (colorModel.name.isNullOrEmpty()) {
                            colorModel.name = it.name
                        }
                        if (colorModel.pic.isNullOrEmpty()) {
                            colorModel.pic = it.pic
                        }
                        mSkuIdColorIndexHm[it.skuId] = indexPair
                        createSizeItemUi(
                            temIIdShowUiModelLhm,
                            it.size,
                            skusModels.size,
                            iIdColorLm.key
                        )
                    }
                    createColorItemUi(temIIdShowUiModelLhm, color, iIdColorLm.key)
                    for (it in skusModels) {
                        mSkuIdColorIndexHm[it.skuId] = indexPair
                        createSkuItemUi(
                            temIIdShowUiModelLhm,
                            it,
                            skusModels.size,
                            iIdColorLm.key
                        )
                    }
                    createSpaceItemUI(temIIdShowUiModelLhm, iIdColorLm.key)
                }
            } else {
                //多个颜色，有颜色带尺码时按尺码表格显示
                val hasSizeSku = iIdColorLm.value.values.any {
                    !(it.size == 1 && it[0].size.isNullOrEmpty())
                }
                if (hasSizeSku) {
                    val sizeList = ArrayList<ColorSkusModel>()
                    // Union of sizes in order of first appearance across colors, keyed by size,
                    // with "" for a missing size. Each header keeps the first SKU seen with that
                    // size.
                    val iIdColorSize = LinkedHashMap<String, SkuCheckModel>()
                    iIdColorLm.value.values.forEach { iIdColorItem ->
                        iIdColorItem.forEach { skuCheckModel ->
                            if (iIdColorSize[skuCheckModel.size ?: ""] == null) {
                                iIdColorSize[skuCheckModel.size ?: ""] = skuCheckModel
                            }
                        }
                    }
                    val mSizeModelList = iIdColorSize.values
                    // sizeList is still empty when the title row gets it. It is filled below, one
                    // ColorSkusModel per color, and stored in mIIdColorHm at the end.
                    createTitleItemUi(temIIdShowUiModelLhm, sizeList, iIdColorLm.key)
                    createSpecItemUi(temIIdShowUiModelLhm, iIdColorLm.key)
                    mSizeModelList.forEach {
                        createSizeItemUi(
                            temIIdShowUiModelLhm,
                            it.size,
                            mSizeModelList.size,
                            iIdColorLm.key
                        )
                    }
                    // index is each color's row position within this iid and is what
                    // mSkuIdColorIndexHm stores.
                    var index = -1
                    //每个颜色按全部尺码排一行
                    for (item in iIdColorLm.value) {
                        index += 1
                        val key = item.key
                        val value = item.value
                        val skuList = ArrayList<SkuCheckModel>()
                        val tempColorModel = ColorSkusModel()
                        tempColorModel.color = key
                        tempColorModel.skus = skuList
                        sizeList.add(tempColorModel)
                        createColorItemUi(
                            temIIdShowUiModelLhm,
                            key,
                            iIdColorLm.key
                        )
                        // When the counts match, the color's SKUs are used in their existing
                        // order, which doShowList has sorted by size.
                        if (value.size == mSizeModelList.size) {
                            value.forEach {
                                skuList.add(it)
                                if (tempColorModel.iId.isNullOrEmpty()) {
                                    tempColorModel.iId = it.iId
                                }
                                if (tempColorModel.name.isNullOrEmpty()) {
                                    tempColorModel.name = it.name
                                }
                                if (tempColorModel.pic.isNullOrEmpty()) {
                                    tempColorModel.pic = it.pic
                                }
                                mSkuIdColorIndexHm[it.skuId] =
                                    Pair(tempColorModel, index)
                                createSkuItemUi(
                                    temIIdShowUiModelLhm,
                                    it,
                                    mSizeModelList.size,
                                    iIdColorLm.key
                                )
                            }
                        } else {
                            // Otherwise every header size is looked up. Example: headers S, M, L
                            // and Blue holding only M give Blue a placeholder at S, the real M,
                            // and a placeholder at L.
                            val tempSizeSku = LinkedHashMap<String?, SkuCheckModel>()
                            value.forEach {
                                tempSizeSku[it.size] = it
                            }
                            mSizeModelList.forEach {
                                val newSkuModel = tempSizeSku[it.size]
                                if (newSkuModel == null) {
                                    // A placeholder is cloned from the header SKU, which may
                                    // belong to another color. Its quantities are cleared and its
                                    // color, properties and id are rewritten. It is not added to
                                    // mGoodCarHm and is shown disabled.
                                    val innerNewSkuModel = it.clone().also { skuCheckModel ->
                                        skuList.add(skuCheckModel)
                                        skuCheckModel.initQty = ""
                                        skuCheckModel.checkQtyStr = ""
                                        skuCheckModel.color = key
                                        skuCheckModel.propertiesValue = "$key;${skuCheckModel.size}"
                                        // 缺少的尺码用占位的skuid
                                        skuCheckModel.skuId = "#$index###$key###${iIdColorLm.key}###"
                                    }
                                    mSkuIdColorIndexHm[innerNewSkuModel.skuId] =
                                        Pair(tempColorModel, index)
                                    createSkuItemUi(
                                        temIIdShowUiModelLhm,
                                        innerNewSkuModel,
                                        mSizeModelList.size,
                                        iIdColorLm.key,
                                        false,
                                    )
                                } else {
                                    skuList.add(newSkuModel)
                                    if (tempColorModel.iId.isNullOrEmpty()) {
                                        tempColorModel.iId = newSkuModel.iId
                                    }
                                    if (tempColorModel.name.isNullOrEmpty()) {
                                        tempColorModel.name = newSkuModel.name
                                    }
                                    if (tempColorModel.pic.isNullOrEmpty()) {
                                        tempColorModel.pic = newSkuModel.pic
                                    }
                                    newSkuModel.also { skuCheckModel ->
                                        skuCheckModel.color = key
                                        skuCheckModel.size = it.size
                                        skuCheckModel.propertiesValue = "$key;${it.size}"
                                    }
                                    mSkuIdColorIndexHm[newSkuModel.skuId] =
                                        Pair(tempColorModel, index)
                                    createSkuItemUi(
                                        temIIdShowUiModelLhm,
                                        newSkuModel,
                                        mSizeModelList.size,
                                        iIdColorLm.key,
                                    )
                                }
                            }
                        }
                    }
                    createSpaceItemUI(temIIdShowUiModelLhm, iIdColorLm.key)
                    mIIdColorHm[iIdColorLm.key] = sizeList
                    continue
                }
                //每个颜色只有一个不带尺码的sku，按颜色横排显示
                val colorModels = ArrayList<ColorSkusModel>()
                var index = 0
                for (item in iIdColorLm.value) {
                    val key = item.key
                    val value = item.value
                    val tempColorModel = ColorSkusModel().apply {
                        this@apply.color = key
                        iId = value[0].iId
                        name = value[0].name
                        pic = value[0].pic
                        skus = value
                    }
                    mSkuIdColorIndexHm[value[0].skuId] = Pair(tempColorModel, index)
                    index += 1
                    colorModels.add(tempColorModel)
                }
                mIIdColorHm[iIdColorLm.key] = colorModels
                val skuListArray = colorModels
                createTitleMoreColorItemUi(temIIdShowUiModelLhm, skuListArray, iIdColorLm.key)
                createSpaceItemUI(temIIdShowUiModelLhm, iIdColorLm.key)
            }
        }
        return temIIdShowUiModelLhm
    }

    /**
     * Matched override entries are removed from the caller's overrideGoodHm, and that is how
     * getTemUiItemData finds what is left for its second pass.
     */
    private fun doShowList(
        getList: List<SkuCheckModel>,
        temIIdShowUiModelLhm: LinkedHashMap<String, ArrayList<ModifyOrderUiModel>>,
        overrideGoodHm: LinkedHashMap<String, SkuCheckModel>,
        fLm: HashMap<String, HashMap<String, Boolean>>,
        showLm: LinkedHashMap<String, LinkedHashMap<String, ArrayList<SkuCheckModel>>>
    ) {
        //key:iid 该款的尺码列表，用来给sku排序
        val sizeCColor = HashMap<String, ArrayList<String>>()
        for (skuModel in getList) {
            // For an iid that already has rows, only the cart copy's initQty, ioiId and remark are
            // updated, and checkQtyStr is left alone. The override entry is removed only if that
            // cart copy exists.
            if (mIIdUiModelLhm.containsKey(skuModel.iId) && mIIdUiModelLhm[skuModel.iId]!!.isNotEmpty()) {
                //ui已存在的沿用，只更新内存数据
                temIIdShowUiModelLhm[skuModel.iId] = mIIdUiModelLhm[skuModel.iId]!!
                overrideGoodHm[skuModel.skuId]?.let {
                    mGoodCarHm[skuModel.iId]?.get(skuModel.skuId)?.let { mSkuCheckModel ->
                        mSkuCheckModel.initQty = it.initQty
                        mSkuCheckModel.ioiId = it.ioiId
                        mSkuCheckModel.remark = it.remark
                        if (mGoodRemarkMap[skuModel.iId] == null) {
                            mGoodRemarkMap[skuModel.iId] = it.remark ?: ""
                        }
                        overrideGoodHm.remove(skuModel.skuId)
                    }
                }
            } else {//ui不存在的进行ui整理
                // For a new iid, the override fills quantities, ids and remark. stockQty and name
                // are filled only when blank on the SKU.
                overrideGoodHm[skuModel.skuId]?.let {
                    //用覆盖数据填充
                    skuModel.checkQtyStr = it.checkQtyStr
                    skuModel.ioiId = it.ioiId
                    skuModel.initQty = it.initQty
                    if (skuModel.stockQty.isNullOrEmpty()) skuModel.stockQty = it.stockQty
                    if (skuModel.name.isNullOrEmpty()) skuModel.name = it.name
                    skuModel.remark = it.remark
                    if (mGoodRemarkMap[skuModel.iId] == null) {
                        mGoodRemarkMap[skuModel.iId] = it.remark ?: ""
                    }
                    skuModel.iOId = it.iOId
                    overrideGoodHm.remove(skuModel.skuId)
                }
                var colorHm2 = fLm[skuModel.iId]
                if (colorHm2 == null) {
                    colorHm2 = HashMap()
                    fLm[skuModel.iId] = colorHm2
                }
                // The first SKU of a color marks it true, and any SKU with a non-empty quantity
                // flips it to false. Example: Red with "" and "2" ends false and is kept; Blue
                // with "" and "" stays true and is dropped.
                if (colorHm2[skuModel.color] == null) {
                    colorHm2[skuModel.color] = true
                }
                if (!skuModel.checkQtyStr.isNullOrEmpty() && colorHm2[skuModel.color] == true) {
                    colorHm2[skuModel.color] = false
                }
                // The cart entry is keyed by skuId and holds this same SkuCheckModel object that
                // goes into the display list.
                val tempSkuLm =
                    mGoodCarHm[skuModel.iId] ?: LinkedHashMap<String, SkuCheckModel>().apply {
                        mGoodCarHm[skuModel.iId] = this
                    }
                tempSkuLm[skuModel.skuId] = skuModel
                val colorHm = showLm[skuModel.iId] ?: LinkedHashMap<String, ArrayList<SkuCheckModel>>().apply {
                    showLm[skuModel.iId] = this
                }
                // The first color created for an iid registers that iid's sizeList as the sort
                // order, if it is non-empty and none is registered yet. sizeCColor is local, so
                // each call sorts only the iids it registered.
                val colorList = colorHm[skuModel.color] ?: ArrayList<SkuCheckModel>().apply {
                    colorHm[skuModel.color] = this
                    if (sizeCColor[skuModel.iId] == null) {
                        if (!skuModel.sizeList.isNullOrEmpty()) {
                            sizeCColor[skuModel.iId] = skuModel.sizeList
                        }
                    }
                }
                Timber.tag("123===")
                    .d("iId=${skuModel.iId} color=${skuModel.color} === ${skuModel.checkQtyStr}")
                colorList.add(skuModel)
            }
        }
        // Each color's sku list is sorted by where its size appears in the iid's sizeList.
        // Entries not found there go last via Int.MAX_VALUE. Subtracting two MAX_VALUE sentinels
        // gives 0, so those entries keep their relative order.
        for (mutableEntry in showLm.entries) {
            sizeCColor[mutableEntry.key] ?: continue
            for (ll in mutableEntry.value.values) {
                ll.sortWith { o1, o2 ->
                    val o1PositionOrder = sizeCColor[mutableEntry.key]!!.indexOf(o1.size)
                    val o2PositionOrder = sizeCColor[mutableEntry.key]!!.indexOf(o2.size)
                    (if (o1PositionOrder == -1) Int.MAX_VALUE else o1PositionOrder) - (if (o2PositionOrder == -1) Int.MAX_VALUE else o2PositionOrder)
                }
            }
        }
    }

    /**
     * 把临时生成的ui存进ui缓存
     */
    protected open fun addTemUiItem2UiCache(
        temHm: LinkedHashMap<String, ArrayList<ModifyOrderUiModel>>
    ) {
        temHm.forEach {
            // Each list is stored as a new ArrayList, so doDel clearing the cached list in place
            // does not empty the list held in temHm, and vice versa.
            mIIdUiModelLhm[it.key] = ArrayList(it.value)//必须clone一份
        }
    }

    private fun createSpaceItemUI(
        temHm: LinkedHashMap<String, ArrayList<ModifyOrderUiModel>>,
        iId: String
    ) {
        // Space rows use type 7 with empty data and are appended only when a title has already
        // created the iid's list.
        val temUiModel = ModifyOrderUiModel(7, iId, "")
        temHm[iId]?.add(temUiModel)
    }

    private fun createTitleMoreColorItemUi(
        temHm: LinkedHashMap<String, ArrayList<ModifyOrderUiModel>>,
        colorList: ArrayList<ColorSkusModel>,
        iId: String
    ) {
        // Each color cell's width is (screen width minus 20dp) divided by the color count, with
        // the divisor capped at 7 beyond 6 colors. Example: 1020px with 3 colors gives 340, and
        // with 10 colors gives 145. No colors logs an error and adds nothing.
        val screenWidth = ScreenUtils.getScreenWidth() - 20.dp2px()
        val size = colorList.size
        if (size == 0) {
            Timber.tag("123===").e("createTitleMoreColorItemUi====size=0 数据颜色异常查看代码")
            return
        }
        val temUiModel = ModifyOrderUiModel(
            2,
            iId,
            colorList,
            screenWidth / (if (size > 6) 7 else size)
        )
        // This replaces any rows already built for the iid, so it works as that iid's first row.
        temHm[iId] = arrayListOf(temUiModel)
    }

    private fun createSkuItemUi(
        temHm: LinkedHashMap<String, ArrayList<ModifyOrderUiModel>>,
        size: SkuCheckModel,
        count: Int,
        iId: String,
        isEnabled: Boolean = true
    ) {
        // Cells take 1700/count spans, so together with the 300-span color label one line fills
        // the 2000-span grid. Example: 4 sizes give 425 each.
        val temUiModel = ModifyOrderUiModel(
            6,
            iId,
            size,
            isEnabled,
            1700 / count
        )
        temHm[iId]?.add(temUiModel)
    }

    private fun createSizeItemUi(
        temHm: LinkedHashMap<String, ArrayList<ModifyOrderUiModel>>,
        size: String?,
        count: Int,
        iId: String
    ) {
        // Size headers share the 1700/count width of the cells below them. A null size shows "-".
        val temUiModel = ModifyOrderUiModel(4, iId, size ?: "-", spanSize = 1700 / count)
        temHm[iId]?.add(temUiModel)
    }

    private fun createColorItemUi(
        temHm: LinkedHashMap<String, ArrayList<ModifyOrderUiModel>>,
        color: String?,
        iId: String
    ) {
        // The color label takes the same 300 spans as the spec label, so the labels line up with
        // each other and the size columns line up with the cells.
        val temUiModel = ModifyOrderUiModel(5, iId, color ?: "-", spanSize = 300)
        temHm[iId]?.add(temUiModel)
    }

    @Suppress("SpellCheckingInspection")
    private fun createSpecItemUi(
        temHm: LinkedHashMap<String, ArrayList<ModifyOrderUiModel>>,
        iId: String
    ) {
        // The spec label starts the header line, which the size headers then fill.
        val temUiModel = ModifyOrderUiModel(3, iId, "规格", spanSize = 300)
        temHm[iId]?.add(temUiModel)
    }

    private fun createTitleItemUi(
        temHm: LinkedHashMap<String, ArrayList<ModifyOrderUiModel>>,
        colorList: ArrayList<ColorSkusModel>,
        iId: String,
        isOnlySku: Boolean = false
    ) {
        //先添加一个iid的UI部分
        val temUiModel = ModifyOrderUiModel(1, iId, colorList, isOnlySku = isOnlySku)
        // This starts the iid's row list and replaces any existing one, so it must be called
        // before the other create helpers, which append through temHm[iId]?.add and do nothing
        // when no list exists.
        temHm[iId] = arrayListOf(temUiModel)
    }

}
