/*
 * Shows the goods of one purchase or processing order, lets the user count received quantities per
 * sku, and hands the counted skus to billing. onCreate reads the intent extras and then getData
 * fetches the items, groups each item's skus into colour groups and keeps the list in mData.
 * bindData flattens it into header rows (type 0) and sku rows (type 1) of GroupItem for
 * PoDetailAdapter. Scans, taps, long presses and the scan screen all change checkQtyStr on the
 * SkuCheckModel objects held in mData, so list rows, colour badges and calucateQty read the same
 * state. doCommit gathers every sku with a nonzero count, and jumpToBilling fills
 * BillingDataManager before opening MainActivity.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.view.LongTouchListener
import com.tortarel.JustErp.lib.style.view.RightSelectWindow
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.constant.BillType
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.netservice.order.PurchaseOrderApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.PurchaseSkuScanActivity
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import com.tortarel.juhuotong.speed.ui.home.popu.ColorCheckManager
import com.tortarel.juhuotong.speed.ui.purchaseOrder.adapter.PoDetailAdapter
import com.tortarel.juhuotong.speed.util.GoodsSortUtil
import com.tencent.bugly.crashreport.CrashReport
import java.util.Locale

class PoDetailActivity: BaseActivity() {

    private val mFilterTypeText by lazy {
        findViewById<TextView>(R.id.tv_filter_type)
    }

    private val mScanView by lazy {
        findViewById<View>(R.id.iv_scan)
    }

    private val mCommitBtn by lazy {
        findViewById<View>(R.id.btn_commit)
    }

    private val mRecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView)
    }

    private val mScanEdit by lazy {
        findViewById<EditText>(R.id.ed_scan)
    }

    private val mSearchEdit by lazy {
        findViewById<EditText>(R.id.ed_search)
    }

    /**
     * Holds the ordered total, which bindData writes only when it is given the full mData list.
     */
    private val mPurchaseQtyText by lazy {
        findViewById<TextView>(R.id.tv_purchase_qty)
    }

    /**
     * Shows the sum of every checkQtyStr in mData, as written by calucateQty after each change.
     */
    private val mCheckedQtyText by lazy {
        findViewById<TextView>(R.id.tv_wait_qty)
    }

    /**
     * Its container is shown only when UserConfigManager.getCanTakeAll() is true. Its state
     * decides in doScanSearch whether a scan adds one to the scanned sku or to every sku in its
     * group.
     */
    private val mTakeAllSwitch by lazy {
        findViewById<SlideSwitch>(R.id.slide_take_all)
    }

    private var mSupplierId: String? = null
    private var mSupplierName: String? = null

    private var poId: String? = null
    /**
     * Defaults to true when the extra is absent. It picks the API variant, the wording of the
     * over-quantity prompt and BillingDataManager.isWorkingOrder.
     */
    private val isPurchaseOrder by lazy { intent.getBooleanExtra("isPurchaseOrder",true) }
    /**
     * Filled by bindData from the first item that has a non-empty value and never reset
     * afterwards; jumpToBilling selects this warehouse when both id and name are set.
     */
    private var mWmsCoId: String? = null
    private var mWmsCoName: String? = null

    private var mAdapter: PoDetailAdapter? = null
    /**
     * Full order list. Filtered views are built from these same model objects, so counts changed
     * while a filter is active stay in mData.
     */
    private var mData: ArrayList<PoGoodsModel>? = null

    /**
     * Snapshot of the search text taken before each change, so onTextChanged can strip the old
     * text when a scanner appends a whole code at once.
     */
    private val mSearchInputBeforeSb  = StringBuilder("")
    private val mSearchTw = object : TextWatcher{
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
            mSearchInputBeforeSb.clear()
            mSearchInputBeforeSb.append(s.toString())
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // An insertion of more than two characters with nothing replaced is treated as scanner
            // input; the watcher is detached while the old text is deleted so the deletion does
            // not re-enter it.
            if(before == 0  && count > 2){
                var len = 0
                mSearchEdit.removeTextChangedListener(this)
                // If the snapshot is longer than the new text, the two cannot be reconciled; the
                // mismatch is reported to Bugly and the whole text is deleted. Otherwise the old
                // length is cut from the front, e.g. "ab" plus scanned "12345" gives "ab12345",
                // and deleting 2 characters leaves "12345". That only isolates the code when it
                // was appended at the end.
                if(mSearchInputBeforeSb.length > s?.length ?: 0){
                    val sb = "PoDetailActivity 扫描添加判断出错：开始文字：${mSearchInputBeforeSb} 之后文字：${s?.toString()}"
                    CrashReport.postCatchedException(Throwable(sb))
                    len =  s?.length ?: 0
                }else{
                    len = mSearchInputBeforeSb.length
                }
                mSearchEdit.text?.delete(0,len)
                mSearchEdit.addTextChangedListener(this)
                //不弹虚键盘
                hideInputSoft(mSearchEdit)
                requestScanFocus()
                doScanSearch(mSearchEdit.text.toString().lowercase(Locale.ROOT))
                // The watcher is attached again by this point, so clearing fires onTextChanged
                // with count 0, which goes to doFilter with an empty key and rebinds all of mData.
                mSearchEdit.setText("")
            }else {
                // Typing and deleting filter live. Passing true lets a sku-id match switch the
                // item's visible colour to the matching one.
                doFilter(mSearchEdit.text.toString(),true)
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }

    }

    /**
     * The order matters: initView creates the adapter that getData's callback and initListener
     * use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_po_detail)
        initView()
        getData()
        initListener()
        clearAllViewFocusWithOutEditText()
        requestScanFocus()
    }

    private fun initView() {
        mSupplierName = intent.getStringExtra("supplierName")
        mSupplierId = intent.getStringExtra("supplierId")
        initTitleLayout(mSupplierName)
        poId = intent.getStringExtra("poId")
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = PoDetailAdapter()
        mAdapter?.bindToRecyclerView(mRecyclerView)

        // The scan field gets no soft keyboard, because its input is expected from a scanner or
        // hardware Enter key.
        ViewUtil.forbidSoft(mScanEdit,this)
    }

    private fun initListener() {
        if (UserConfigManager.getCanTakeAll()) {
            (mTakeAllSwitch.parent as View).visibility = View.VISIBLE
            // The switch and the adapter both start from the saved take-all flag; each toggle
            // updates the adapter and persists the flag under "take_all".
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
        // Enter on the scan field runs an exact sku-id lookup over all of mData and then returns
        // focus to the field.
        mScanEdit.setOnEditorActionListener { v, actionId, event ->
            if(isKeyEnter(actionId, event)){
                doScanSearch(mScanEdit.text.toString().lowercase(Locale.ROOT))
                requestScanFocus()
                true
            }else {
                false
            }
        }

        mScanView.setOnClickListener {
            doScan()
        }

        mFilterTypeText.setOnClickListener {
            showMenu()
        }

        mSearchEdit.addTextChangedListener(mSearchTw)


        // A tap on a header row changes every sku of the group by one, and a tap on a sku row
        // changes that sku by one. Only the add ids give +1, so any other clickable child counts
        // as a decrement.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val id = view?.id
            val item = mAdapter?.getItem(position)!!
            if (item.itemType == 0) {
                doMuchAddOrDelQty(position,if(id!=null && id == R.id.view_add_group) 1 else -1)
            } else {
                val skuData = mAdapter?.data!![position]?.data
                doAddOrDelQty(position, mAdapter?.data!![position]?.data as SkuCheckModel,if(id!=null && id == R.id.view_add) 1 else -1,true)
                calucateQty()
            }
        }

        // Repeating long-press handler. The view's tag must hold the adapter position, and the
        // view id chooses single-sku or group and add or remove.
        mAdapter?.setLongTouchListener(object : LongTouchListener() {
            override fun onSelfGrowth(v: View?): Boolean {
                var position = (v!!.tag as Int)
                when (v!!.id) {
                    R.id.view_add -> {
                        doAddOrDelQty(position,mAdapter?.data?.get(position)?.data as SkuCheckModel,1,true)
                    }
                    R.id.view_add_group -> {
                        doMuchAddOrDelQty(position,1)
                    }
                    R.id.view_del -> {
                        doAddOrDelQty(position,mAdapter?.data?.get(position)?.data as SkuCheckModel,-1,true)
                    }
                    R.id.view_del_group -> {
                        doMuchAddOrDelQty(position,-1)
                    }
                }
                return super.onSelfGrowth(v)
            }
        })

        // Recomputes the total and refreshes the affected row only while the list is idle and not
        // computing layout, because RecyclerView rejects change notifications during layout.
        mAdapter?.setOnCommitListener { item, position ->
            calucateQty()
            val list = mAdapter?.data
            list?.also {
                if (item != null) {
                    var groupPosition = list.indexOf(item)
                    if (groupPosition > -1 && groupPosition < list.size) {
                        //不在scroll或者 computelayout 直接更新
                        if (mRecyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE && !mRecyclerView.isComputingLayout) {
                            mAdapter?.notifyItemChanged(groupPosition)
                        }
                    }
                }
            }
        }

        // The chosen colour index is stored on the model carried in the view's tag. The list is
        // then re-filtered with false, so a sku-id match cannot override the user's pick.
        mAdapter?.setColorCheckListener{ position: Int, view: View ->
            val tag = view?.getTag(R.id.layout_model)
            (tag as? PoGoodsModel)?.checkColorPosition = position
            doFilter(mSearchEdit.text.toString(),false)
        }

        mCommitBtn.setOnClickListener {
            doCommit()
        }

        // Dragging the list returns focus to the scan field so that the next hardware scan lands
        // there.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !mScanEdit.isFocused) {
                    mScanEdit.requestFocus()
                }
            }
        })
    }

    /**
     * With go, each count below waitQty is raised to it and counts already at or above it are
     * kept, e.g. "2" with wait "5" becomes "5" and "7" stays "7". Without go, every count is set
     * to "0".
     */
    private fun doSkusCheck(skus: ArrayList<SkuCheckModel>?, go: Boolean) {
        skus?.forEach {
            if(go){
                if(NumberUtils.compareTo(it.checkQtyStr,it.waitQty) < 0){
                    it.checkQtyStr = it.waitQty
                }
            }else {
                it.checkQtyStr = "0"
            }
        }
    }

    /**
     * mData is handed to the scan screen through DataControllerManager. Request code 15 ties this
     * call to onActivityResult, which refreshes the views and totals from mData.
     */
    private fun doScan() {
        val intent = Intent(this, PurchaseSkuScanActivity::class.java)
        DataControllerManager.getInstance().setPassData(mData)
        intent.putExtra("from", "js")
        intent.putExtra("billType", BillType.SALE)
        intent.putExtra("isPurchaseOrder", isPurchaseOrder)
        startActivityForResult(intent, 15)
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left)
    }

    /**
     * When the item is checked, the change covers the skus of all colours; otherwise it covers
     * only the visible colour. Each sku is changed on its own, so with -1 on counts 0, 2 and 1 the
     * first stays 0 with a toast and the others become 1 and 0. The position argument is not used
     * when isNeedNotifyParent is false.
     */
    private fun doMuchAddOrDelQty(position: Int, changeNum: Int) {
        var groupItem = mAdapter?.getItem(position)!!
        var goodsModel = groupItem.data as PoGoodsModel
        val skusAll :MutableList<SkuCheckModel>
        if(goodsModel.isChecked){
            skusAll = ArrayList()
            goodsModel.colorSkusModels.forEach {
                skusAll.addAll(it.skus)
            }
        }else {
            skusAll = goodsModel.colorSkusModels[goodsModel.checkColorPosition].skus
        }

        for (index in 0 until skusAll.size) {
            var item = skusAll[index];
            doAddOrDelQty(position + index + 1, item, changeNum,false)
        }
        playSound(changeNum > 0)
        // bindData stores the sku row count of the header in o2.
        var skusSize = groupItem.o2 as Int
        mAdapter?.notifyItemRangeChanged(position + 1, position + skusSize)
        notifyItemColorManager(position,goodsModel)
        calucateQty()
    }

    /**
     * Updates the colour badges only when the header's colour layout is currently bound. The
     * ColorCheckManager is read from that view's tag.
     */
    private fun notifyItemColorManager(position: Int ,goodsModel: PoGoodsModel ) {
        val colors = mAdapter?.getViewByPosition(position,R.id.layout_colors)
        colors?.also {
            val manager = it.tag as ColorCheckManager
            if(goodsModel.isChecked){
                goodsModel.colorSkusModels.forEachIndexed { index, colorSkusModel ->
                    notifyColorCheckManager(manager,colorSkusModel,index)
                }
            }else {
                notifyColorCheckManager(manager, goodsModel.colorSkusModels[goodsModel.checkColorPosition],goodsModel.checkColorPosition)
            }
        }
    }

    /**
     * Sums the sku counts as numeric strings and shows the result as an int badge, e.g. 2, 0 and 3
     * give badge 5 at colorPosition.
     */
    private fun notifyColorCheckManager(manager:ColorCheckManager , colorSkusModel: ColorSkusModel , colorPosition:Int ){
        colorSkusModel?.also {
            var childQtySum = "0"
            it.skus.forEach { skuCheckModel ->
                childQtySum = NumberUtils.add(childQtySum,skuCheckModel.checkQtyStr)
            }
            manager.notifyBage(colorPosition,StringUtil.toInt(childQtySum))
        }
    }

    /**
     * Counts are kept as numeric strings and changed through NumberUtils. A result below zero is
     * rejected with a toast and the old value is kept. Position -1 asks for a full refresh, as the
     * scan path does.
     */
    private fun doAddOrDelQty(position: Int,
                              item: SkuCheckModel,
                              changeNum: Int
                              , isNeedNotifyParent: Boolean) {
        val nowInNum = NumberUtils.add(item.checkQtyStr, "" + changeNum)
        if (NumberUtils.compareTo(nowInNum, "0") >= 0) {
            item.checkQtyStr = nowInNum
            if(isNeedNotifyParent) {
                playSound(changeNum > 0)
                if (position == -1) {
                    //刷新全部
                    mAdapter?.notifyDataSetChanged()
                } else {
                    //单条刷新
                    mAdapter?.notifyItemChanged(position)
                    //刷新父布局颜色字段
                    var parentGroupIndex = mAdapter?.data?.indexOf(mAdapter?.getItem(position)?.o2 as GroupItem)
                    if (parentGroupIndex != null && parentGroupIndex > -1 && parentGroupIndex < (mAdapter?.data?.size
                            ?: 0)) {
                        var goodsModelParent = mAdapter?.data!![parentGroupIndex]?.data as PoGoodsModel
                        notifyItemColorManager(parentGroupIndex, goodsModelParent)
                    }
                }
            }
        } else {
            showToast("入库数不允许小于0")
        }
    }

    private fun playSound(isAdd: Boolean) {
        if (isAdd) {
            playAdd()
        } else {
            playMul()
        }
    }

    /**
     * Kotlin == calls ArrayList.equals, so isOrigin is also true for an equal list or when both
     * are null. Only then is the ordered total summed from each item's skuList qty. Only the skus
     * of checkColorPosition become rows.
     */
    private fun bindData(data: ArrayList<PoGoodsModel>? = null) {
        var isOrigin = data == mData
        var allSkus = ArrayList<GroupItem>()
        var allNum = 0
        data?.forEach {
            if(StringUtil.isEmpty(mWmsCoId)&& StringUtil.isNotEmpty(it.wmsCoId)){
                mWmsCoId = it.wmsCoId
            }

            if(StringUtil.isEmpty(mWmsCoName) && StringUtil.isNotEmpty(it.wmsCoName)){
                mWmsCoName = it.wmsCoName
            }

            var groupItem = GroupItem()
            groupItem.setType(0)
            groupItem.data = it
            allSkus.add(groupItem)
            // A header starts expanded and collapses when any visible sku has inQty below qty.
            groupItem.isExpand = true

            if(isOrigin) {
                it.skuList.forEach {
                    allNum = allNum.plus(StringUtil.toInt(it.qty))
                }
            }
            var skus = it.colorSkusModels[it.checkColorPosition].skus
            groupItem.o2 = skus.size
            var index = 0
            skus.forEach { sku ->
                var item = GroupItem()
                item.setType(1)
                item.position = index
                index++;
                item.data = sku
                item.o2 = groupItem
                // Sku rows are marked selected only when the item has a single colour group.
                item.isSelected = it.colorSkusModels.size == 1
                allSkus.add(item)
                if(StringUtil.toInt(sku.inQty) < StringUtil.toInt(sku.qty) ) {
                    groupItem.isExpand = false
                }
            }
        }

        if(isOrigin) {
            mPurchaseQtyText.setText("" + allNum)
        }
        mAdapter?.setNewData(allSkus)
    }

    /**
     * Created on the first showMenu call and reused afterwards.
     */
    var rightSelectWindow: RightSelectWindow? = null

    /**
     * An empty key or missing data shows everything. When the label reads the second menu option,
     * sku ids are matched; otherwise the goods iId is matched. Both use case-insensitive substring
     * matching.
     */
    private fun doFilter(key:String ,needAuthCheckColor:Boolean){
        val isFocued = mSearchEdit.isFocused
        val isModel = mFilterTypeText.text.toString() == "商品编码"
        val showData = ArrayList<PoGoodsModel>()
        if(mData == null  || StringUtil.isEmpty(key)){
            bindData(mData)
        }else {
            mData?.forEach {
                it?.also {
                    if(!isModel) {
                        if (it?.iId?.lowercase(Locale.ROOT)?.contains(key.lowercase(Locale.ROOT)) == true) {
                            showData.add(it)
                        }
                    }else {
                        for(i in 0 until it.colorSkusModels.size){
                            it.colorSkusModels[i].skus.forEach { skuCheckModel ->
                                if(skuCheckModel?.skuId?.lowercase(Locale.ROOT)?.contains(key.lowercase(Locale.ROOT)) == true && !showData.contains(it)){
                                    if(needAuthCheckColor) {
                                        it.checkColorPosition = i
                                    }
                                    showData.add(it)
                                }
                            }
                        }
                    }
                }
            }
            bindData(showData)
        }

        // If the search field had focus before rebinding, focus is requested again after 100 ms.
        if(isFocued){
            mSearchEdit.postDelayed({
                mSearchEdit.requestFocus()
            },100)

        }
    }

    /**
     * Compares the code with every sku of every colour in mData, ignoring case, whatever the
     * current filter. Every matching sku is processed, each with its own sound and total update. A
     * toast appears only when nothing matched.
     */
    private fun doScanSearch(scanText: String) {
        //搜索查找结果
        var isScanSuccess = false;
        mData?.forEach { goodsModel ->
            for(colorIndex in 0 until goodsModel.colorSkusModels.size){
                val colorSkusModel = goodsModel.colorSkusModels[colorIndex]
                colorSkusModel.skus.forEach {
                    if (it?.skuId.equals(scanText,true)) {
                        // Take-all adds one to each sku of the whole item when it is checked, or
                        // to each sku of the matched colour otherwise; it does not fill up to the
                        // ordered quantity.
                        if(mTakeAllSwitch.getState()){
                            //全选skus
                            if(goodsModel.isChecked){
                                doGoodModelAllCheck(goodsModel)
                            }else {
                                doColorSkuAllCheck(colorSkusModel, true)
                            }

                        }else {
                            doAddOrDelQty(-1,it,1,true)
                        }
                        playEnd()
                        calucateQty()
                        isScanSuccess = true
                    }
                }
            }
        }
        if (!isScanSuccess) {
            showToast("未找到商品$scanText");
        }

        //搜索清空 不触发实时搜索
        mScanEdit.setText("")
    }

    /**
     * Adds one to every sku of every colour without per-sku refreshes, then refreshes the list
     * once.
     */
    private fun doGoodModelAllCheck(item: PoGoodsModel?) {
        item?.colorSkusModels?.forEach {
            doColorSkuAllCheck(it,false)
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * isNeedNotify lets doGoodModelAllCheck refresh once for all colours instead of once per
     * colour.
     */
    private fun doColorSkuAllCheck(itemColorSku: ColorSkusModel?,isNeedNotify:Boolean) {
        itemColorSku?.skus?.forEach {
            doAddOrDelQty(-1,it,1,false)
        }

        if(isNeedNotify) {
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Focus is requested 100 ms later rather than at once. Scans, binding and onCreate all end
     * here so that the scan field holds focus.
     */
    private fun requestScanFocus() {
        mScanEdit.postDelayed({
            mScanEdit.requestFocus()
        }, 100)
    }

    /**
     * The option strings must match the literal doFilter compares the label with. Picking an
     * option updates the label and the hint, then re-filters with colour switching allowed.
     */
    private fun showMenu() {
        if (rightSelectWindow == null) {
            rightSelectWindow = RightSelectWindow(this,null,false,
                    { data: String? ->
                    mFilterTypeText.text = data
                    mSearchEdit.hint = "搜索" + data
                        doFilter(mSearchEdit.text.toString(),true)
                    },null,
                 *arrayOf("商品款号", "商品编码"))
        }
        rightSelectWindow?.show(mFilterTypeText)
    }


    /**
     * 面板改动后重新计算入库总数
     */
    private fun calucateQty() {
        // Sums over all of mData, not the filtered rows, using string arithmetic so fractional
        // counts add up exactly.
        var totalQty: String = "0"
        mData?.forEach {
            it?.also {
                it.colorSkusModels.forEach {
                  it.skus.forEach {
                      totalQty = NumberUtils.add(totalQty,it.checkQtyStr)
                  }
                }
            }
        }
        mCheckedQtyText.text = totalQty
    }

    /**
     * Runs once from onCreate. A null response leaves mData null, and bindData then shows an empty
     * list.
     */
    private fun getData(){
        showProgress()
        PurchaseOrderApi.getPurchaseItems(poId, isPurchaseOrder, object : OkHttpCallback<ArrayList<PoGoodsModel>>() {
            override fun onResponse(code: Int, response: ArrayList<PoGoodsModel>?, id: Int) {
                dismissProgress()
                response?.let {
                    it.forEach {
                        var defColor = ColorSkusModel();
                        defColor.skus = ArrayList<SkuCheckModel>();
                        var hasAssortColor = false
                        // Skus without a size go into one default colour group. If any sku has a
                        // size, the whole skuList is regrouped by GoodsSortUtil and the default
                        // group is dropped.
                        for (i in it.skuList.iterator()) {
                            if (i.size.isNullOrEmpty()) {
                                defColor.skus.add(i);
                            } else {
                                hasAssortColor = true;
                            }
                        }
                        if(hasAssortColor){
                            it.colorSkusModels = GoodsSortUtil.getColorSkusModels(it.skuList, false)
                        }else{
                            it.colorSkusModels = arrayListOf(defColor);
                        }
                        // colors is filled only when there are several groups or the single group
                        // has a colour name, giving one entry per group in group order.
                        if(it.colorSkusModels.size == 1 && TextUtil.isEmpty(it.colorSkusModels[0].color)){

                        }else {
                            it.colors = arrayOfNulls(it.colorSkusModels.size)
                            var index = 0;
                            it.colorSkusModels.forEach { colorSkusModel ->
                                it.colors.set(index, colorSkusModel.color)
                                index++
                            }
                        }

                    }
                }
                mData = response
                bindData(response)
                requestScanFocus()
            }

            // On failure the progress indicator closes, the error is shown in a dialog and mData
            // stays null.
            override fun onError(code: Int, errorMessage: String?, id: Int, request: OkHttpRequest?) {
                super.onError(code, errorMessage, id, request)
                dismissProgress()
                JhtDialog.showError(this@PoDetailActivity,errorMessage)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so the refresh also runs when the scan screen is cancelled.
        // The take-all flag is read again because the scan screen may have changed it.
        if(requestCode == 15){
            //从scan activity返回
            //读取全选变量 刷新table
            mTakeAllSwitch.setState(UserConfigManager.getIsTakeAll(), false)
            mAdapter?.setTakeAll(UserConfigManager.getIsTakeAll())
            mAdapter?.notifyDataSetChanged()
            calucateQty()
        }
    }

    /**
     * Clears the list passed to the scan screen through DataControllerManager.
     */
    override fun onDestroy() {
        super.onDestroy()
        //清空传递给scanactivity的数据
        DataControllerManager.getInstance().clear();
    }

    /**
     * A sku counts as over when checkQty - qty + inQty > 0. For example, qty 10, inQty 4 and check
     * 8 give 8 - 10 + 4 = 2, so a line numbered from 1 reports 2 over.
     */
    private fun doCommit() {
        val list = ArrayList<SkuCheckModel>()
        var overOutMessage = ""
        var overOutId = 1
        mData?.forEach {
            it?.colorSkusModels?.forEach {
                it.skus.forEach{
                    if(NumberUtils.compareTo(it.checkQtyStr,"0") != 0){
                        list.add(it)
                        var noInNum = NumberUtils.sub(it.checkQtyStr,it.qty)
                        var nowInNum = NumberUtils.add(noInNum,it.inQty)
                        if(NumberUtils.compareTo(nowInNum,"0") > 0){
                            overOutMessage += "(%d)%s:%s 超出%s\n".format(overOutId ,it.iId,it.propertiesValue,nowInNum)
                            overOutId++;
                        }
                    }
                }
            }
        }
        // With no nonzero counts nothing is sent. A confirmation is asked only when at least one
        // sku is over.
        if (list.isEmpty()) {
            showToast("请选择商品")
            return
        }else {
            if(!TextUtil.isEmpty(overOutMessage)){
                var conMessage = "以下商品，入库数量超出${if(isPurchaseOrder)"采购数" else "加工数"}量，是否确认入库？\n${overOutMessage}"
                JhtDialog.showConfirm(this@PoDetailActivity,conMessage){
                    jumpToBilling(list)
                }
            }else {
                jumpToBilling(list)
            }

        }
    }

    /**
     * The manager is cleared first so that data from an earlier bill does not mix in. A missing
     * supplier id or name becomes an empty string. The order's warehouse is preferred, then the
     * bound warehouse, and each warehouse change is broadcast.
     */
    private fun jumpToBilling(list: ArrayList<SkuCheckModel>){
        val manager = BillingDataManager.getInstance()
        manager.clear()
        manager.inOutEnum = InOutEnum.IN
        manager.orderType = OrderType.PURCHASE_ORDER
        var model = SupplierModel();
        model.name = mSupplierName ?: "";
        model.supplierId = mSupplierId ?: ""
        manager.setSupplierModel(model);
        manager.poId = poId
        manager.isWorkingOrder = !isPurchaseOrder

        manager.addSkus(list)
        manager.calculateQtyAndAmount()

        if (StringUtil.isNotEmpty(mWmsCoId) && StringUtil.isNotEmpty(mWmsCoName)) {
            WarehouseManager.updateSelectWareHouse(WareHouseEntity(mWmsCoId, mWmsCoName))
            LocalBroadcasts.sendLocalBroadcast("action_change_warehouse")
        } else {
            val wareHouse = WarehouseManager.getBindWareHouse()
            wareHouse?.also {
                WarehouseManager.updateSelectWareHouse(WareHouseEntity(it.wmsCoId, it.wmsCoName))
                LocalBroadcasts.sendLocalBroadcast("action_change_warehouse")
            }
        }
        // The jump broadcast goes out before MainActivity is started, so only receivers already
        // registered get it.
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE);
        startActivity(Intent(this@PoDetailActivity,MainActivity::class.java))
    }
}
