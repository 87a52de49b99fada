/*
 * Lets the user pick how many units of each SKU of an order to bill, then hands the picks to
 * BookOrderHelper to update the order. getData filters the order's SKUs from the intent into
 * mData, the master list of PoGoodsModel grouped by color. bindData flattens mData, or a filtered
 * subset of it, into group rows (type 0) and SKU rows (type 1) for the adapter. Buttons, long
 * presses, scans and the two fill checkboxes change each SkuCheckModel.checkedQty in place, and
 * calucateQty or doFillCheck writes the total to mCheckedQtyText. doCommit reads that total, and
 * choosing a warehouse runs refreshSku to reload stock figures.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.view.LongTouchListener
import com.tortarel.JustErp.lib.style.view.RightSelectWindow
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DFSearchWarehouseBottom
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel.OrderSkuItem
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.ui.ScanActivity
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.OrderBillingEnum
import com.tortarel.juhuotong.speed.ui.home.popu.ColorCheckManager
import com.tortarel.juhuotong.speed.ui.order.adapter.BookOrderPreEditAdapter
import com.tortarel.juhuotong.speed.ui.order.adapter.BookOrderPreEditAdapter.StockShowModel
import com.tortarel.juhuotong.speed.util.GoodsSortUtil
import java.util.Locale

class BookOrderPreEditActivity : BaseActivity() {

    /**
     * Both intent extras are read lazily with non-null casts, so the activity throws on first
     * access if startActivity in the companion object was not used to supply them.
     */
    private val mPutOrderDetailModel: OrderDetailModel by lazy { intent.getSerializableExtra("orderDetailModel") as OrderDetailModel }
    /**
     * getData replaces each item's skus list on these intent objects with a filtered copy, so the
     * passed-in list is mutated.
     */
    private val goodsList: ArrayList<OrderSkuItem> by lazy { (intent.getSerializableExtra("goodsModels") as ArrayList<OrderSkuItem>) }

    /**
     * The two fill checkboxes are kept mutually exclusive by doFillCheck, which unchecks the other
     * one before filling.
     */
    private val mFillBillByOrderQtyCheckBox by lazy { findViewById<CheckBox>(R.id.check_bill_fill) }
    private val mFillBillByStockCheckBox by lazy { findViewById<CheckBox>(R.id.check_bill_fill_by_stock) }
    private val mFilterTypeText by lazy { findViewById<TextView>(R.id.tv_filter_type) }
    private val mScanView by lazy { findViewById<View>(R.id.iv_scan) }
    private val mCommitBtn by lazy { findViewById<View>(R.id.btn_commit) }
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val mScanEdit by lazy { findViewById<EditText>(R.id.ed_scan) }
    private val mSearchEdit by lazy { findViewById<EditText>(R.id.ed_search) }
    private val mPurchaseQtyText by lazy { findViewById<TextView>(R.id.tv_purchase_qty) }
    private val mCheckedQtyText by lazy { findViewById<TextView>(R.id.tv_wait_qty) }
    private val mWmsText by lazy { findViewById<TextView>(R.id.tv_wms) }

    private val mTakeAllSwitch by lazy { findViewById<SlideSwitch>(R.id.slide_take_all) }

    /**
     * Holds every SkuCheckModel created in getData. In split-single-sku mode refreshSku matches
     * stock results against it, because skuMap keeps only one model per skuId.
     */
    private val allSkuArray = ArrayList<SkuCheckModel>()
    var rightSelectWindow: RightSelectWindow? = null
    private var mAdapter: BookOrderPreEditAdapter? = null
    private var selectGroup: GroupItem? = null

    private var mWmsCoId: String? = null
    private var mWmsCoName: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_book_order_pre_edit)

        initView()
        getData()
        initListener()

        clearAllViewFocusWithOutEditText()//清除item选中
        requestScanFocus()
    }

    /**
     * Taken from WarehouseManager when the activity is built and changed by showChooseWmsList. It
     * is written back to WarehouseManager only in doUpDateOrder.
     */
    private var selectWms: WareHouseEntity? = WarehouseManager.getSelectWareHouseEntity()

    private fun initView() {
        // With box mode enabled the split flag is forced off, so doCommit always takes the
        // per-item path that fills mPutOrderDetailModel.items.
        if (BillingDataManager.getInstance().enabledBoxMode && mPutOrderDetailModel.isSplitSingleSku) {
            mPutOrderDetailModel.isSplitSingleSku = false
        }

        ViewUtil.setRightBtnImg(mWmsText, 0, 0, 5, 19)
        mWmsText.text = selectWms?.wmsCoName
        initTitleLayout(mPutOrderDetailModel.cusName)
        // initView must run before getData: bindData pushes rows through the nullable mAdapter,
        // and before this point the list would silently stay empty.
        mRecyclerView.setLayoutManager(LinearLayoutManager(this))
        mAdapter = BookOrderPreEditAdapter().apply {
            bindToRecyclerView(mRecyclerView)
        }
        ViewUtil.forbidSoft(mScanEdit, this)
    }

    private fun initListener() {
        // The take-all switch appears only when the user config allows it. Its state decides
        // whether a scan adds one unit or one unit to every SKU of the color or goods (see
        // doScanSearch), and each change is saved under "take_all".
        if (UserConfigManager.getCanTakeAll()) {
            mTakeAllSwitch.parent.let { it as View }.visibility = View.VISIBLE
            mTakeAllSwitch.setState(UserConfigManager.getIsTakeAll(), false)
            mAdapter?.setTakeAll(UserConfigManager.getIsTakeAll())
            mTakeAllSwitch.setSlideListener(object : SlideSwitch.SlideListener {
                override fun open() {
                    mAdapter?.setTakeAll(true)
                    mSp.addJustSettingBoolean("take_all", true)
                }

                override fun close() {
                    mAdapter?.setTakeAll(false)
                    mSp.addJustSettingBoolean("take_all", false)
                }

            })
        }

        mFillBillByOrderQtyCheckBox.setOnClickListener {
            doFillCheck(isOrderQtyFill = true, mFillBillByOrderQtyCheckBox)
        }
        mFillBillByStockCheckBox.setOnClickListener {
            doFillCheck(isOrderQtyFill = false, mFillBillByStockCheckBox)
        }
        mScanEdit.setOnEditorActionListener { v, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                // Lowercasing does not change the result, since doScanSearch compares skuId while
                // ignoring case.
                val scanText = mScanEdit.text.toString().lowercase(Locale.ROOT)
                doScanSearch(scanText)
                requestScanFocus()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        mScanView.setOnClickListener {
            doScan()
        }
        mWmsText.setOnClickListener {
            showChooseWmsList()
        }
        mFilterTypeText.setOnClickListener { v -> showMenu() }
        mSearchEdit.addTextChangedListener(mSearchTw)
        // Group rows either switch the stock type shown or add/remove one unit on all their SKUs.
        // SKU rows add or remove one unit on that SKU alone.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val itemId = view?.id
            val item = mAdapter?.getItem(position) as GroupItem
            if (item.itemType == 0) {
                selectGroup = item
                // Each group's StockShowModel is advanced, and the adapter keeps the type returned
                // by the last group. When stock fill is on, the quantities are refilled against
                // the newly shown stock type.
                if (itemId != null && itemId == R.id.layout_switch_stock_type) {
                    mAdapter?.data?.forEach { groupItem: GroupItem ->
                        if (groupItem.itemType == 0) {
                            val model: BookOrderPreEditAdapter.StockShowModel = (groupItem.o2 as BookOrderPreEditAdapter.StockShowModel)
                            val showStockType = model.selectNext()
                            mAdapter?.setShowQtyType(showStockType)
                        }
                    }
                    if (mFillBillByStockCheckBox.isChecked) {
                        doFillCheck(isOrderQtyFill = false, mFillBillByStockCheckBox)
                    } else {
                        mAdapter?.notifyDataSetChanged()
                    }
                } else {
                    // Any clicked child other than view_add_group counts as a decrement.
                    doMuchAddOrDelQty(position, if (itemId != null && itemId == R.id.view_add_group) 1 else -1)
                }
            } else {
                val goods = mAdapter?.data?.get(position)?.data
                // Any clicked child other than view_add counts as a decrement. The data is cast to
                // SkuCheckModel, which holds only for type-1 rows.
                doAddOrDelQty(position, mAdapter?.data?.get(position)?.data as SkuCheckModel, if (itemId != null && itemId == R.id.view_add) 1 else -1, true)
                calucateQty()
            }
        }
        mAdapter?.setLongTouchListener(object : LongTouchListener() {
            override fun onSelfGrowth(view: View?): Boolean {
                // The row position is read from the view's tag, which must be an Int, or this cast
                // throws.
                val position = view?.tag as Int
                when (view!!.id) {
                    R.id.view_add -> {
                        doAddOrDelQty(position, mAdapter?.data?.get(position)?.data as SkuCheckModel, 1, true)
                    }
                    R.id.view_add_group -> {
                        doMuchAddOrDelQty(position, 1)
                    }
                    R.id.view_del -> {
                        doAddOrDelQty(position, mAdapter?.data?.get(position)?.data as SkuCheckModel, -1, true)
                    }
                    R.id.view_del_group -> {
                        doMuchAddOrDelQty(position, -1)
                    }
                }
                return super.onSelfGrowth(view)
            }
        })
        // Fires when an item commits a value. It recounts the total, then refreshes the row only
        // when the list is idle and not laying out, because RecyclerView rejects change
        // notifications during layout or scrolling.
        mAdapter?.setOnCommitListener { `object`, view ->
            calucateQty()
            val goodsModels = mAdapter?.data
            if (goodsModels != null && `object` != null) {
                val position = goodsModels.indexOf(`object`)
                if (position > -1 && position < goodsModels.size) {
                    if (mRecyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE && !mRecyclerView.isComputingLayout) {
                        mAdapter?.notifyItemChanged(position)
                    }
                }
            }
        }
        // Stores the tapped color index on the goods, then rebinds without touching
        // checkColorPosition, so the SKU rows of the new color replace the old ones.
        mAdapter?.setColorCheckListener { position, view ->
            var model = view.getTag(R.id.layout_model)
            if (model is PoGoodsModel) {
                model.checkColorPosition = position
            }
            doFilter(mSearchEdit.getText().toString(), false)
        }

        mCommitBtn.setOnClickListener {
            doCommit()
        }
        // Starting a drag moves focus back to the scan field, so scanner input keeps landing there
        // instead of in an item's editor.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !mScanEdit.isFocused()) {
                    mScanEdit.requestFocus()
                }
            }
        })
    }


    /**
     * Sets checkedQty on every SKU in mData, including rows hidden by a filter. Unchecked gives 0.
     * Order fill gives diffQty. Stock fill gives the smaller of diffQty and the shown stock, never
     * below 0. For example, diffQty 5 with stock 3 gives 3, stock -2 gives 0, and diffQty 2 with
     * stock 8 gives 2. The total is written directly rather than through calucateQty.
     */
    private fun doFillCheck(isOrderQtyFill: Boolean, checkBox: CheckBox) {
        if (isOrderQtyFill)
            mFillBillByStockCheckBox.isChecked = false
        else
            mFillBillByOrderQtyCheckBox.isChecked = false
        val isChecked = checkBox.isChecked
        var colorSkusModels: ArrayList<ColorSkusModel>
        var allQty = 0
        mData?.forEach { poGoodsModel ->
            colorSkusModels = poGoodsModel.colorSkusModels
            colorSkusModels.forEach { colorSkusModel ->
                colorSkusModel.skus?.forEach { skuCheckModel ->
                    if (!isChecked) {
                        skuCheckModel.checkedQty = 0
                    } else {
                        if (isOrderQtyFill) {
                            skuCheckModel.checkedQty = skuCheckModel.diffQty.parseInt()
                        } else {
                            // The stock read depends on the type currently selected with the
                            // layout_switch_stock_type control.
                            val stockQty = skuCheckModel.getTypeStockQty(mAdapter?.showQtyType)
                            when {
                                NumberUtils.compareTo(stockQty, "0") <= 0 -> {
                                    skuCheckModel.checkedQty = 0
                                }
                                NumberUtils.compareTo(skuCheckModel.diffQty, stockQty) > 0 -> {
                                    skuCheckModel.checkedQty = stockQty.parseInt()
                                }
                                else -> {
                                    skuCheckModel.checkedQty = skuCheckModel.diffQty.parseInt()
                                }
                            }
                        }
                    }
                    allQty += skuCheckModel.checkedQty

                }
            }
        }
        mCheckedQtyText.text = allQty.toString()
        mAdapter?.notifyDataSetChanged()
    }

    private fun doScan() {
        ScanActivity.startActivity(this)
    }

    /**
     * Full list built once in getData. Filtering never changes it; doFilter passes subsets to
     * bindData, while totals, fills, scans and commit always walk this list.
     */
    private var mData: ArrayList<PoGoodsModel>? = null

    /**
     * When the goods is checked, every SKU of every color changes; otherwise only the SKUs of the
     * current color change. A SKU that would drop below 0 shows a toast and stays as it is while
     * the others still change. For example, checked 0 and 2 with -1 become 0 and 1. The sound
     * plays once for the batch.
     */
    private fun doMuchAddOrDelQty(position: Int, qty: Int) {
        val item = mAdapter?.getItem(position) as GroupItem
        val goodsModel = item.getData() as PoGoodsModel
        var skus: ArrayList<SkuCheckModel>
        if (goodsModel.isChecked) {
            skus = ArrayList()
            goodsModel.colorSkusModels.forEach { colorSkusModel ->
                skus.addAll(colorSkusModel.skus)
            }
        } else {
            skus = goodsModel.colorSkusModels[goodsModel.checkColorPosition].skus
        }
        for (i in 0 until skus.size) {
            val skuCheckModel = skus[i]
            // The position argument is ignored here, because doAddOrDelQty uses it only when
            // playSound is true. The range refresh below covers these rows.
            doAddOrDelQty(position + i + 1, skuCheckModel, qty, false)
        }
        playSound(qty > 0)
        // The second argument of notifyItemRangeChanged is an item count. For position 10 and
        // childSize 4, 4 rows are refreshed starting at 11.
        mAdapter?.notifyItemRangeChanged(position + 1, item.childSize)
        // Refresh the per-color badges after the batch change.
        notifyItemColorManager(position, goodsModel)
        calucateQty()
    }

    /**
     * The group row's color strip holds its ColorCheckManager in its tag. When the adapter returns
     * no view for that row, the badges are not updated.
     */
    private fun notifyItemColorManager(position: Int, goodsModel: PoGoodsModel) {
        // getViewByPosition returns a view only for a row that is currently bound.
        val viewByPosition: View? = mAdapter?.getViewByPosition(position, R.id.layout_colors)
        if (viewByPosition != null) {
            val colorCheckManager: ColorCheckManager = viewByPosition.tag as ColorCheckManager
            if (goodsModel.isChecked) {
                for (i in goodsModel.colorSkusModels.indices) {
                    val colorSkusModel = goodsModel.colorSkusModels[i]
                    notifyColorCheckManager(colorCheckManager, colorSkusModel, i)
                }
            } else {
                val colorSkusModel = goodsModel.colorSkusModels[goodsModel.checkColorPosition]
                notifyColorCheckManager(colorCheckManager, colorSkusModel, goodsModel.checkColorPosition)
            }
        }
    }

    /**
     * The badge for a color is the sum of checkedQty over that color's SKUs. For example, SKUs at
     * 1, 0 and 3 show 4 at that color's index.
     */
    private fun notifyColorCheckManager(colorCheckManager: ColorCheckManager, colorSkusModel: ColorSkusModel, position: Int) {
        var qty = 0
        for (checkModel in colorSkusModel.skus) {
            qty += checkModel.checkedQty
        }
        colorCheckManager.notifyBage(position, qty)
    }

    /**
     * Rejects any result below zero with a toast and leaves the value unchanged; for example, 0
     * with -1 gives -1 and is refused. No upper limit applies here, because exceeding diffQty is
     * checked only in doCommit. With playSound false the caller must refresh the list itself, and
     * position -1 asks for a full refresh.
     */
    private fun doAddOrDelQty(position: Int, skuModel: SkuCheckModel, qty: Int, playSound: Boolean) {
        val newQty = skuModel.checkedQty + qty
        if (newQty < 0) {
            showToast("开单数不允许小于0")
            return
        }

        skuModel.checkedQty = newQty
        if (playSound) {
            playSound(qty > 0)
            if (position == -1) {
                mAdapter?.notifyDataSetChanged()
            } else {
                mAdapter?.notifyItemChanged(position)

                mAdapter?.data?.also {
                    // A SKU row's o2 is its parent group row (set in bindData), so its index gives
                    // the group position for the badge refresh.
                    val groupItem = mAdapter?.getItem(position)?.o2 as GroupItem
                    val pos: Int = it.indexOf(groupItem)
                    if (pos > -1 && pos < it.size) {
                        notifyItemColorManager(pos, it[pos].data as PoGoodsModel)
                    }
                }
            }
        }
    }

    private fun playSound(playAdd: Boolean) {
        if (playAdd)
            playAdd()
        else
            playMul()
    }

    private val mSearchInputBeforeSb = StringBuilder("")
    private val mSearchTw: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            mSearchInputBeforeSb.clear()
            mSearchInputBeforeSb.append(s.toString())
        }

        // Every edit refilters with refreshCheckPosition true, so a SKU-code match switches the
        // goods to the matching color.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            doFilter(mSearchEdit.getText().toString(), true)
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Builds one group row per goods followed by rows for the SKUs of its current color only.
     * isDefaultStock uses Kotlin ==, so ArrayList element equality applies, and a filter result
     * holding every goods in the same order also counts. Only then is the purchase total (sum of
     * skuList qty) refreshed.
     */
    private fun bindData(goodsModels: ArrayList<PoGoodsModel>? = null) {
        val isDefaultStock = goodsModels == mData
        var allQty = 0
        val items = ArrayList<GroupItem>()
        goodsModels?.forEach { poGoodsModel ->
            if (StringUtil.isEmpty(mWmsCoId) && StringUtil.isNotEmpty(poGoodsModel.wmsCoId)) {
                mWmsCoId = poGoodsModel.wmsCoId
            }
            if (StringUtil.isEmpty(mWmsCoName) && StringUtil.isNotEmpty(poGoodsModel.wmsCoName)) {
                mWmsCoName = poGoodsModel.wmsCoName
            }
            val group = GroupItem()
            var showStockType: StockShowModel?
            if (stockShowModelMap.containsKey(poGoodsModel.iId)) {
                showStockType = stockShowModelMap[poGoodsModel.iId]
            } else {
                showStockType = StockShowModel()
                stockShowModelMap[poGoodsModel.iId] = showStockType
            }
            group.o2 = showStockType
            group.setType(0)
            group.data = poGoodsModel
            items.add(group)
            // A group starts expanded and collapses when any shown SKU has inQty below qty; for
            // example, inQty 2 with qty 5 collapses it.
            group.isExpand = true
            if (isDefaultStock) {
                poGoodsModel.skuList?.forEach { skuCheckModel ->
                    allQty += StringUtil.toInt(skuCheckModel.qty)
                }
            }
            // Every color's SKUs, not just the shown one, feed skuMap and skuIdsArray. Neither is
            // ever cleared. skuIdsArray skips duplicates, and skuMap keeps the last model put for
            // a skuId.
            poGoodsModel.colorSkusModels.forEach { colorSkusModel ->
                colorSkusModel.skus.forEach { checkModel ->
                    skuMap.put(checkModel.skuId, checkModel)
                    if (!skuIdsArray.contains(checkModel.skuId)) skuIdsArray.add(checkModel.skuId)
                }
            }
            // checkColorPosition must index an existing color group, or this throws.
            val checkModels: ArrayList<SkuCheckModel> = poGoodsModel.colorSkusModels[poGoodsModel.checkColorPosition].skus
            group.childSize = checkModels.size
            checkModels?.forEachIndexed { key, skuCheckModel ->
                val childItems = GroupItem()
                childItems.setType(1)
                childItems.position = key
                childItems.data = skuCheckModel
                childItems.o2 = group
                // SKU rows are marked selected only when the goods has exactly one color group.
                childItems.isSelected = poGoodsModel.colorSkusModels.size == 1
                items.add(childItems)
                if (StringUtil.toInt(skuCheckModel.inQty) < StringUtil.toInt(skuCheckModel.qty)) {
                    group.isExpand = false
                }
            }
        }
        if (isDefaultStock) {
            mPurchaseQtyText.text = allQty.toString()
        }

        mAdapter?.setNewData(items)
    }

    private val skuIdsArray = ArrayList<String>()
    private val skuMap = HashMap<String, SkuCheckModel>()
    private val stockShowModelMap = HashMap<String, StockShowModel>()


    /**
     * An empty key rebinds the full mData. When the filter label is anything other than the second
     * menu option, goods match on iId. Otherwise a goods matches when any SKU's skuId contains the
     * key, and the beans check keeps the first matching color. For example, if colors 0 and 2 both
     * match, checkColorPosition becomes 0. Both sides are lowercased with Locale.ROOT.
     */
    private fun doFilter(key: String, refreshCheckPosition: Boolean) {
        val requestFocus = mSearchEdit.isFocused
        val isSpu = mFilterTypeText.text.toString() == "商品编码"
        val beans = ArrayList<PoGoodsModel>()
        val poGoodsModels = mData
        if (poGoodsModels != null && StringUtil.isNotEmpty(key)) {
            poGoodsModels.forEach { poGoodsModel ->
                if (!isSpu) {
                    if (poGoodsModel.iId?.lowercase(Locale.ROOT)?.contains(key.lowercase(Locale.ROOT)) == true) {
                        beans.add(poGoodsModel)
                    }
                } else {
                    for (i in poGoodsModel.colorSkusModels.indices) {
                        val colorSkusModel = poGoodsModel.colorSkusModels[i]
                        colorSkusModel.skus?.forEach { skuCheckModel ->
                            if (skuCheckModel?.skuId?.lowercase(Locale.ROOT)?.contains(key.lowercase(Locale.ROOT)) == true && !beans.contains(poGoodsModel)) {
                                if (refreshCheckPosition) {
                                    poGoodsModel.checkColorPosition = i
                                }
                                beans.add(poGoodsModel)
                            }
                        }
                    }


                }
            }
            bindData(beans)
        } else {
            bindData(mData)
        }
        // Focus returns to the search field after 100 ms only if it had focus when filtering
        // started.
        if (requestFocus) {
            mSearchEdit.postDelayed({ mSearchEdit.requestFocus() }, 100)
        }
    }


    /**
     * The focus request is posted with a 100 ms delay instead of being made at once.
     */
    private fun requestScanFocus() {
        mScanEdit.postDelayed({ mScanEdit.requestFocus() }, 100)
    }

    /**
     * Looks for SKUs whose skuId equals the scanned text ignoring case, across all of mData
     * regardless of the filter. Every match is handled, so a skuId present in several models
     * changes each one. In take-all mode, a checked goods gets one unit on every SKU of every
     * color; otherwise every SKU of the matched color gets one. With take-all off, only the
     * matched SKU gets one unit, followed by a full refresh.
     */
    private fun doScanSearch(scanText: String) {
        var isFind = false
        mData?.forEach { model ->
            for (colorSkusModel in model.colorSkusModels) {
                for (skuCheckModel in colorSkusModel.skus) {
                    if (skuCheckModel?.skuId.equals(scanText, ignoreCase = true)) {
                        if (mTakeAllSwitch.state) {
                            if (model.isChecked) {
                                doGoodModelAllCheck(model)
                            } else {
                                doColorSkuAllCheck(colorSkusModel, true)
                            }
                        } else {
                            doAddOrDelQty(-1, skuCheckModel, 1, true)
                        }
                        playEnd()
                        isFind = true
                        calucateQty()
                    }
                }
            }
        }
        if (!isFind) {
            showToast("未找到商品$scanText")
        }
        // The scan field is cleared whether or not a match was found, ready for the next scan.
        mScanEdit.setText("")
    }

    /**
     * Adds one unit to every SKU of every color with no per-SKU sound, then does one full refresh.
     */
    private fun doGoodModelAllCheck(goodsModel: PoGoodsModel?) {
        goodsModel?.apply {
            colorSkusModels?.forEach { colorSkusModel ->
                doColorSkuAllCheck(colorSkusModel, false)
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Adds one unit to every SKU of the color, silently. notify is false when the caller refreshes
     * the list itself.
     */
    private fun doColorSkuAllCheck(colorSkusModel: ColorSkusModel?, notify: Boolean) {
        colorSkusModel?.apply {
            skus?.forEach { skuCheckModel ->
                doAddOrDelQty(-1, skuCheckModel, 1, false)
            }
        }
        if (notify) mAdapter?.notifyDataSetChanged()
    }

    /**
     * The window is created once and reused. A choice sets the label that doFilter compares,
     * updates the hint and refilters with color jumping enabled.
     */
    private fun showMenu() {
        if (rightSelectWindow == null) {
            rightSelectWindow = RightSelectWindow(this, null, false,
                    { stringType ->
                        mFilterTypeText.setText(stringType)
                        mSearchEdit.setHint("搜索$stringType")
                        doFilter(mSearchEdit.text.toString(), true)
                    }, null, *arrayOf("商品款号", "商品编码"))
        }
        rightSelectWindow?.show(mFilterTypeText)
    }

    /**
     * Sums checkedQty over all of mData, so SKUs hidden by a filter still count toward the total
     * that doCommit reads.
     */
    private fun calucateQty() {
        //开单数量
        var checkedQty = 0
        mData?.also { poGoodsModels ->
            poGoodsModels.forEach { poGoodsModel ->
                poGoodsModel.colorSkusModels?.forEach { colorSkusModel ->
                    colorSkusModel.skus?.forEach {
                        checkedQty += it.checkedQty
                    }
                }
            }
        }
        mCheckedQtyText.text = checkedQty.toString()
    }

    /**
     * Keeps only SKUs whose diffQty parses above 0 and drops goods left with none; for example,
     * diffQty "3" is kept and "0" is dropped. Each remaining goods' SKUs are copied into
     * SkuCheckModel objects by a fastjson serialize-and-parse round trip, so fields carry over by
     * matching names.
     */
    private fun getData() {
        val list = ArrayList<PoGoodsModel>()
        goodsList.forEach { orderSkuItem ->
            val checkModels = ArrayList<OrderSkuItem>()
            orderSkuItem.skus?.forEach { skuItem ->
                if (StringUtil.toInt(skuItem.diffQty) > 0) {
                    checkModels.add(skuItem)
                }
            }
            orderSkuItem.skus = checkModels
            if (checkModels.isNotEmpty()) {
                val item = PoGoodsModel()
                item.pic = orderSkuItem.pic
                item.name = orderSkuItem.name
                item.iId = orderSkuItem.iId

                val skuCheckModels = JSON.parseArray(JSON.toJSONString(orderSkuItem.skus), SkuCheckModel::class.java)
                item.skuList = skuCheckModels as ArrayList<SkuCheckModel>
                list.add(item)
            }
        }

        // Every SKU starts at checkedQty 0 and gets its color and size assigned. If any SKU has a
        // size, GoodsSortUtil builds the color groups. Otherwise all SKUs go into one group with
        // no color.
        list.forEach { poGoodsModel ->
            val colorSkusModel = ColorSkusModel()
            colorSkusModel.skus = ArrayList()
            var isSizeEnable = false

            poGoodsModel.skuList.forEach { skuModel ->
                skuModel.checkedQty = 0
                BillingDataManager.getInstance().setSkuColorAndSize(skuModel)

                //匹配过颜色尺码
                if (skuModel.size.isNullOrEmpty()) {
                    colorSkusModel.skus.add(skuModel)
                } else {
                    isSizeEnable = true
                }
            }


            if (isSizeEnable) {
                poGoodsModel.colorSkusModels = GoodsSortUtil.getColorSkusModels(poGoodsModel.skuList, false)
            } else {
                //按照正常方式处理
                poGoodsModel.colorSkusModels = arrayListOf(colorSkusModel)
            }

            // The colors array is filled only when there are several color groups or the single
            // group has a color.
            if (poGoodsModel.colorSkusModels.size != 1 || !TextUtil.isEmpty(poGoodsModel.colorSkusModels[0].color)) {
                poGoodsModel.colors = arrayOfNulls(poGoodsModel.colorSkusModels.size)
                var i = 0
                for (colorSkusModel1 in poGoodsModel.colorSkusModels) {
                    poGoodsModel.colors[i] = colorSkusModel1.color
                    i++
                }
            }

            allSkuArray.addAll(poGoodsModel.skuList)
        }
        mData = list
        bindData(list)
        requestScanFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A scan result from ScanActivity goes into the search field, not the scan field, so its
        // text watcher filters the list instead of adding quantity.
        if (requestCode == ScanActivity.REQUEST_CODE_SCAN) {
            val scanValues = data?.getStringExtra("text")
            mSearchEdit.setText(scanValues)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DataControllerManager.getInstance().clear()
    }

    /**
     * The total is parsed from the label that calucateQty or doFillCheck last wrote. In split mode
     * every SKU is collected for the helper. Otherwise each order item gets the picked count as
     * both checkedQty and diffQty, with "0" for items not in skuMap, and checkModels stays null. A
     * SKU picked above its diffQty, such as 7 against "5", adds a line to the message, and the
     * order goes ahead only if the user confirms.
     */
    private fun doCommit() {
        val qty: Int = StringUtil.toInt(mCheckedQtyText.text.toString())
        if (qty == 0) {
            showToast("待开单数不能为0")
            return
        }

        var skuMsg = ""
        var checkModels: ArrayList<SkuCheckModel>? = null
        if (mPutOrderDetailModel.isSplitSingleSku) {
            checkModels = ArrayList()
            mData!!.forEach { poGoodsModel ->
                poGoodsModel.colorSkusModels.forEach { colorSkusModel ->
                    colorSkusModel.skus.forEach { skuCheckModel ->
                        if ((skuCheckModel?.checkedQty ?: 0) > StringUtil.toInt(skuCheckModel?.diffQty)) {
                            skuMsg += "商品【${skuCheckModel?.iId} ${skuCheckModel?.propertiesValue}】开单数[${skuCheckModel?.checkedQty}],超过最大可下单数[${skuCheckModel?.diffQty}];"
                        }
                    }
                    checkModels.addAll(colorSkusModel.skus)
                }
            }
        } else {

            for (model in mPutOrderDetailModel.items) {
                model.checkedQty = "0"
                model.diffQty = "0"
                if (skuMap.containsKey(model.skuId)) {
                    val poSkuItem = skuMap[model.skuId]
                    model.checkedQty = (poSkuItem?.checkedQty).toString()
                    model.diffQty = (poSkuItem?.checkedQty).toString()
                    if ((poSkuItem?.checkedQty ?: 0) > StringUtil.toInt(poSkuItem?.diffQty)) {
                        skuMsg += "商品【${poSkuItem?.iId} ${poSkuItem?.propertiesValue}】开单数[${poSkuItem?.checkedQty}],超过最大可下单数[${poSkuItem?.diffQty}];"
                    }
                }
            }
        }
        if (skuMsg.isNotEmpty()) {
            JhtDialog.showConfirm(this, skuMsg) { doUpDateOrder(checkModels) }
        } else {
            doUpDateOrder(checkModels)
        }

    }

    private fun doUpDateOrder(checkModels: ArrayList<SkuCheckModel>?) {
        // The chosen warehouse is saved and announced by local broadcast before the order update
        // is started.
        WarehouseManager.updateSelectWareHouse(selectWms)
        LocalBroadcasts.sendLocalBroadcast("action_change_warehouse")
        BookOrderHelper(this).doUpDataOrder(mPutOrderDetailModel, OrderBillingEnum.BOOK_TO_SALE_ORDER, checkModels)
    }

    /**
     * Requests fresh stock for every known skuId, using the customer and the selected warehouse.
     * In split mode each result updates every model in allSkuArray whose skuId matches ignoring
     * case; otherwise only the skuMap entry with that exact key is updated. checkedQty is not
     * touched unless stock fill is on, in which case it is recomputed.
     */
    private fun refreshSku() {
        showProgress()
        ItemApi.refreshSkus(skuIdsArray, mPutOrderDetailModel.cusId, selectWms?.wmsCoId, selectWms?.whId, object : OkHttpCallback<ArrayList<SkuModel>>() {
            override fun onResponse(code: Int, response: ArrayList<SkuModel>, id: Int) {
                dismissProgress()
                response.forEach { skuModel ->

                    if (mPutOrderDetailModel.isSplitSingleSku) {
                        val checkModels = ArrayList<SkuCheckModel>()
                        allSkuArray.forEach { checkModel ->
                            if (checkModel.skuId != null && checkModel.skuId.equals(skuModel.skuId, ignoreCase = true)) {
                                checkModels.add(checkModel)
                            }
                        }
                        checkModels.forEach { checkModel ->
                            initSkuQty(checkModel, skuModel)
                        }
                    } else {
                        initSkuQty(skuMap[skuModel.skuId], skuModel)
                    }
                }
                if (mFillBillByStockCheckBox.isChecked) {
                    doFillCheck(false, mFillBillByStockCheckBox)
                } else {
                    mAdapter?.notifyDataSetChanged()
                }
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                dismissProgress()
                JhtDialog.showError(this@BookOrderPreEditActivity, errorMessage)
            }
        })
    }

    /**
     * Copies the eight stock and sales figures from the response onto the model. A null model,
     * such as a skuId missing from skuMap, is skipped.
     */
    private fun initSkuQty(poSkuItem: SkuCheckModel?, skuModel: SkuModel) {
        poSkuItem?.also {
            it.stockActualQty = skuModel.stockActualQty
            it.saleQty = skuModel.saleQty
            it.lockOrderable = skuModel.lockOrderable
            it.purchaseQty = skuModel.purchaseQty
            it.stockQty = skuModel.stockQty
            it.companyOrderAble = skuModel.companyOrderAble
            it.companyWHQty = skuModel.companyWHQty
            it.usableQty = skuModel.usableQty
        }
    }

    private fun showChooseWmsList() {
        val whs = WarehouseManager.getCurrentWarehouseList()
        // With no warehouses available the chooser does not open.
        if (whs.isNullOrEmpty())
            return
        DFSearchWarehouseBottom.show(supportFragmentManager,
            "选择仓库", "搜索仓库", whs!!, selectWms) {
            // Picking a warehouse updates the label and selectWms, then reloads stock for the new
            // warehouse.
            mWmsText.text = it.wmsCoName
            selectWms = it
            refreshSku()
            true
        }
    }

    companion object {
        /**
         * The extra keys written here must match the ones the lazy properties read.
         */
        fun startActivity(context: Context, goodsModels: ArrayList<OrderSkuItem>, orderDetailModel: OrderDetailModel) {
            val intent = Intent(context, BookOrderPreEditActivity::class.java)
            intent.putExtra("goodsModels", goodsModels)
            intent.putExtra("orderDetailModel", orderDetailModel)
            context.startActivity(intent)

        }
    }
}
