/*
 * Shows a searchable, paged list of locally stored products (SKUs) so the user can set quantities
 * and then add them to the current bill held by BillingDataManager. Search text, sort choice and
 * warehouse choice all reset paging and reload from the local database; each loaded page is then
 * enriched with prices and stock from ItemApi through setSkuMsg. Quantity changes from the +/-
 * buttons, the adapter's input, batch mode or typed batch values all go through addSkuToMap, which
 * keeps checkedSkuMap (nonzero quantities only) and the commit button text in sync. Committing
 * hands checkedSkuMap's models to BillingDataManager, broadcasts a refresh to the billing page and
 * closes. A custom number keyboard slides in and out by animating its container's height, except
 * on devices where isMotorola is true.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.view.KeyboardLayout
import com.tortarel.JustErp.lib.style.view.LongTouchListener
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.dialog.DFIonStyleCheckHint
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.midappfeaturesmodule.constant.BillType
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils
import com.tortarel.jht.midappfeaturesmodule.dialog.DFSearchWarehouseBottom
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.PricePwdCheckHelper
import com.tortarel.juhuotong.speed.LeadingMinusFilter
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFGoodPayRecord
import com.tortarel.juhuotong.speed.dialog.InputDialog
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper
import com.tortarel.juhuotong.speed.ui.MinSaleStockHelper
import com.tortarel.juhuotong.speed.ui.goods.activity.GoodsNewActivity
import com.tortarel.juhuotong.speed.ui.home.adapter.SkuBillingAdapter
import com.tortarel.juhuotong.speed.ui.home.popu.BillingKeyBoardHelper
import com.tortarel.juhuotong.speed.ui.home.popu.BillingSkusDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.rxjava3.functions.Consumer
import timber.log.Timber

class SkuBillingActivity : BaseActivity() {
    private var mTopLayout: View? = null
    private var mSubTopLayout: View? = null
    private var mMuchHandleBtn: View? = null
    private var mCancelMuchHandleBtn: View? = null
    private var mCheckAllBtn: TextView? = null
    private var mCheckQtyTv: TextView? = null
    private var mWmsTv: TextView? = null
    private var mSortBtn: TextView? = null
    private var mLineView: View? = null
    private var mCommitBtn: TextView? = null
    private var mKeyboardLayout: KeyboardLayout? = null
    private var mKeyBordView: KeyBordView? = null
    private var mSearchEdit: EditText?=null
    private var mMuchEdit: EditText?=null
    private var mContentLayout: View? = null
    private var mRefreshLayout: SmartRefreshLayout?=null
    private var mRecyclerView: RecyclerView?=null
    private var mChooseWmsBtn: View? = null
    private var mMuchDelBtn: View? = null
    private var mMuchAddBtn: View? = null
    private var mMuchSetQtyLayout: View? = null
    var isShowing = true
    /**
     * Both heights are measured once in initView and drive the height animation in
     * showOrHieKeyBoard.
     */
    private var mKeyBoardLayoutHeight = 0//底部操作栏的高度
    private var mKeyBoardViewHeight = 0//底部数字键的高度
    private var mAddGoodBtn: TextView? = null
    private var mAddGoodBtn2: View? = null
    private var mKeyBoardHelper: BillingKeyBoardHelper? = null
    /**
     * Internal so the adapter-side flows in this package can reach it; addSkuToMap is internal for
     * the same reason.
     */
    internal val mAdapter = SkuBillingAdapter()
    /**
     * Page size for the local database query; a page of exactly this many rows is taken to mean
     * more may follow.
     */
    private var pageSize: Int = 10
    /**
     * One-based page number; onRefresh resets it to 1 and load-more increments it before
     * searchSkus runs.
     */
    private var pageIndex: Int = 1
    /**
     * Never set true within this class, so every check that uses it here takes its false branch.
     */
    private var mIsFromBillingPage: Boolean = false
    /**
     * SKUs of the pages loaded since the last page-1 search, keyed by skuId; setSkuMsg only copies
     * server data into entries found here.
     */
    private var searchSkusMap: HashMap<String, SkuCheckModel>  //查到的模块
            = HashMap()
    /**
     * Holds only SKUs with a nonzero quantity, keyed by skuId; insertion order is kept, so
     * doCommit hands skus to the billing manager in the order they were first added.
     */
    private var checkedSkuMap: LinkedHashMap<String, SkuCheckModel>  //选中的模块
            = linkedMapOf()

    /**
     * Mirrors the "select all" button; new pages loaded while it is true come in already selected.
     */
    private var isAllCheck = false
    /**
     * Grows by one on each sort tap and is never wrapped; only its value modulo 3 is used, e.g. 7
     * -> 1 -> price low to high.
     */
    private var mSortType = 0//排序方式

    /**
     * Shown when a non-empty search finds nothing; it holds the "create product" and "resync"
     * buttons.
     */
    private val searchEmptyView: View by lazy {
        layoutInflater.inflate(R.layout.footer_addgoods, null)
    }
    /**
     * Shown when the search box is empty and the list has no rows.
     */
    private val emptyView: View by lazy {
        layoutInflater.inflate(R.layout.layout_choose_goods_empty, null)
    }
    /**
     * When true, the custom number keyboard is never used: it is hidden in initView and
     * showOrHieKeyBoard returns at once.
     */
    private val isMotorola = Build.BRAND.equals("motorola", ignoreCase = true)
    /**
     * Row whose price is being edited, or -1 for none; refreshSkusMsg and onActivityResult use it
     * to reopen the price dialog or refresh that row.
     */
    private var updatePricePosition = -1

    private val dataManager = BillingDataManager.getInstance()
    /**
     * Views and listeners must be in place before the first onRefresh, because searchSkus writes
     * into the search edit, the adapter and the empty views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sku_billing)
        initView()
        initListener()
        onRefresh()
    }

    private fun initView() {
        mRefreshLayout = findViewById(R.id.srl)
        mRecyclerView = findViewById(R.id.recyclerView)
        mSearchEdit = findViewById(R.id.ed_search)
        mMuchEdit = findViewById(R.id.ed_much_qty)
        mTopLayout = findViewById(R.id.layout_top)
        mSubTopLayout = findViewById(R.id.layout_top_sub)
        mMuchHandleBtn = findViewById(R.id.btn_much_handle)
        mCancelMuchHandleBtn = findViewById(R.id.btn_cancel_much_handle)
        mMuchSetQtyLayout = findViewById(R.id.layout_much_set)
        mCheckAllBtn = findViewById(R.id.btn_check_all)
        mCheckQtyTv = findViewById(R.id.tv_qty_selected)
        mMuchDelBtn = findViewById(R.id.btn_minus_much)
        mMuchAddBtn = findViewById(R.id.btn_add_much)
        mChooseWmsBtn = findViewById(R.id.btn_wms)
        mWmsTv = findViewById(R.id.tv_wms)
        mSortBtn = findViewById(R.id.tv_sort)
        mLineView = findViewById(R.id.keyboard_line)
        mCommitBtn = findViewById(R.id.btn_cal)
        mKeyboardLayout = findViewById(R.id.keyboard_layout)
        mKeyBordView = findViewById(R.id.keyboard_view)
        mContentLayout = findViewById(R.id.layou_content)

        mSearchEdit!!.hint = "搜索款号/商品名称/商品编码/国标码"
        // The sort choice is read back from settings so the order survives between openings of
        // this screen.
        ViewUtil.setRightBtnImg(mSortBtn, 0, 0, 15, 15)
        mSortType = StringUtil.toInt(JustSP.getInstance().getJustSetting(KEY_SORT, "0"))
        setSortBtn()
        val selectWareHouseEntity = WarehouseManager.getSelectWareHouseEntity()
        mWmsTv!!.text = selectWareHouseEntity?.wareHouseName
        ViewUtil.setRightBtnImg(mWmsTv, 0, 0, 9, 12)
        mAdapter.bindToRecyclerView(mRecyclerView)
        // Only when the custom keyboard is in use is it bound to the search field, given a "-" key
        // in place of the point, and measured.
        if (!isMotorola) {
            mKeyBoardHelper = BillingKeyBoardHelper(this, mKeyBordView, mSearchEdit, mKeyboardLayout, mContentLayout)
            mAdapter.mKeyboardView = mKeyBordView
            mKeyBordView?.bindEdit(mSearchEdit)
            mKeyBordView?.setPointText("-")
            mKeyBordView?.setNumberFormat(false)
            // UNSPECIFIED specs make each view report its natural height before layout; these
            // heights are the end points of the keyboard slide animation.
            var w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            var h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            //测量View的宽高
            mKeyboardLayout?.measure(w, h)
            mKeyBoardLayoutHeight = mKeyboardLayout?.measuredHeight!!
            w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            //测量View的宽高
            mKeyBordView?.measure(w, h)
            mKeyBoardViewHeight = mKeyBordView?.measuredHeight!!
        }else{
            // Without the custom keyboard, the commit button is shown at all times.
            mCommitBtn!!.visibility = View.VISIBLE
            mKeyBordView!!.visibility = View.GONE
            mLineView!!.visibility = View.GONE
        }
        // The empty views are inflated lazily here so their buttons can get listeners in
        // initListener.
        mAddGoodBtn = searchEmptyView.findViewById(R.id.btn_addgoods)
        mAddGoodBtn2 = emptyView.findViewById(R.id.btn_add_goods)
    }

    /**
     * Picks label and selected state from mSortType modulo 3: 0 default order (not selected), 1
     * price ascending, 2 price descending.
     */
    private fun setSortBtn() {
        mSortBtn!!.isSelected = mSortType % 3 != 0
        if (mSortType % 3 == 0) {
            mSortBtn!!.text = "默认排序"
        } else if (mSortType % 3 == 1) {
            mSortBtn!!.text = "按价格从低到高"
        } else if (mSortType % 3 == 2) {
            mSortBtn!!.text = "按价格从高到低"
        }
    }

    private fun initListener() {
        // Advances the sort mode, stores it as a string under KEY_SORT and reloads from page 1.
        mSortBtn!!.setOnClickListener{
            mSortType++
            setSortBtn()
            JustSP.getInstance().addJustSetting(KEY_SORT, mSortType.toString() + "")
            onRefresh()
        }
        // Pull-to-refresh resyncs products from the server without a full download; onSuccess in
        // uploadGoods then reloads the list.
        mRefreshLayout!!.setOnRefreshListener {
            uploadGoods(false)
        }
        mChooseWmsBtn!!.setOnClickListener { showChooseWmsDialog() }
        mMuchHandleBtn!!.setOnClickListener { showMuchHandle(true) }
        mCancelMuchHandleBtn!!.setOnClickListener { showMuchHandle(false) }
        mCheckAllBtn!!.setOnClickListener {
            doAllCheck(!isAllCheck)
        }
        // The keyboard's commit key just slides the keyboard away.
        mKeyBordView!!.setOnCommitlClickListener { showOrHieKeyBoard(false) }
        //聚焦时绑定自定义键盘
        if (!isMotorola) {
            mSearchEdit!!.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    mKeyBordView!!.bindEdit(mSearchEdit)
                    mKeyBordView!!.setNumberFormat(false)
                }
            }
        }
        // Returning false lets the touch reach the EditText, so it still takes focus and places
        // the cursor.
        mSearchEdit!!.setOnTouchListener { _: View?, _: MotionEvent? ->
            showOrHieKeyBoard(true)
            false
        }
        // Touching the list hides the custom keyboard unless the keyboard layout reports it is
        // active; false keeps scrolling working.
        mRecyclerView!!.setOnTouchListener { _: View?, _: MotionEvent? ->
            if (!mKeyboardLayout!!.isKeyboardActive) {
                showOrHieKeyBoard(false)
            }
            false
        }
        findViewById<View>(R.id.iv_close).setOnClickListener { finish() }
        // Load-more moves to the next page; searchSkus appends it because pageIndex is no longer
        // 1.
        mAdapter.setOnLoadMoreListener({
            pageIndex++
            searchSkus()
        })
        //监听内容的变化，更新列表
        mSearchEdit!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                onRefresh()
            }
        })
        // Creating a product needs both menu rights; the search text is passed on as the new style
        // number, and request code 10 makes onActivityResult reload the list.
        mAddGoodBtn?.setOnClickListener {
            //新增商品
            if (MenuConfigManager.isShow("@更多-商品管理-新增商品")
                    && MenuConfigManager.isShow("@更多-商品管理")) {
                val intent = Intent(this, GoodsNewActivity::class.java)
                intent.putExtra("i_id_string", mSearchEdit!!.text.toString())
                startActivityForResult(intent, 10)
            } else {
                JhtDialog.showTip(this, "您没有新增商品的权限，请联系管理员开通")
                playTip()
            }
        }

        mAddGoodBtn2!!.setOnClickListener {
            //新增商品
            if (MenuConfigManager.isShow("@更多-商品管理-新增商品")
                    && MenuConfigManager.isShow("@更多-商品管理")) {
                val intent = Intent(this, GoodsNewActivity::class.java)
                intent.putExtra("i_id_string", mSearchEdit!!.text.toString())
                startActivityForResult(intent, 10)
            } else {
                JhtDialog.showTip(this, "您没有新增商品的权限，请联系管理员开通")
                playTip()
            }
        }
        searchEmptyView.findViewById<View>(R.id.btn_refresh_goods)?.apply{
            setOnClickListener { uploadGoods(false) }
        }
        // A long press on a row button repeats the same step as a click; the row position is read
        // from the view's tag.
        mAdapter.setLongTouchListener(object : LongTouchListener() {
            override fun onSelfGrowth(view: View): Boolean {
                val position: Int = view.tag as Int
                return doDelOrAddQty(view, position, true)
            }
        })
        // Only in batch mode does a tap toggle the row's selection; the count is then recounted
        // over all loaded rows.
        mAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, position: Int ->
            if (mAdapter.showMuchHandle) {
                val item = mAdapter.getItem(position)
                val isSelected = item?.isSelected ?: false
                mAdapter.getItem(position)?.isSelected = !isSelected
                mAdapter.notifyItemChanged(position)
                var selectedCount = 0
                for (skuBean in mAdapter.data) {
                    if (skuBean.isSelected) {
                        selectedCount++
                    }
                }
                mCheckQtyTv!!.text = "已选 $selectedCount 个"
            }
        }
        // Any child click first hides the custom keyboard so it does not cover the dialog or row
        // being changed.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            showOrHieKeyBoard(false)
            val item = mAdapter.getItem(position)
            when (view.id) {
                R.id.btn_bind_cus_sku_id, R.id.tv_cus_sku_id -> {
                    //绑定客户商品编码
                    BindCusSkuIdActivity.startActivity(item?.skuId)
                }
                R.id.btn_buy_history -> {
                    //购买记录
                    item?.let { showDFGoodPayRecord(it) }
                }
                R.id.btn_remark -> {
                    //备注
                    showRemarkDialog(position)
                }
                // The price dialog is not offered for rows marked as gifts.
                R.id.btn_update_price -> {
                    //改价
                    if (item == null || !item.isGift) {
                        showUpdatePriceDialog(position)
                    }
                }
                // Toggles the gift flag and, if this SKU is already in checkedSkuMap with a
                // nonzero quantity, copies the flag onto the stored model so the commit sees it.
                R.id.layout_gift -> {
                    //赠品
                    item?.isGift = item != null && !item.isGift
                    mAdapter.notifyItemChanged(position)
                    if (NumberUtils.compareTo(item?.getCheckQtyStr(), "0") != 0 && checkedSkuMap.containsKey(item?.skuId)) {
                        val skuModel: SkuCheckModel? = checkedSkuMap[item?.skuId]
                        skuModel?.isGift = item != null && item.isGift
                    }
                }
                else -> {
                    // Remaining child ids go to doDelOrAddQty, which acts only for the add and
                    // minus buttons.
                    doDelOrAddQty(view, position, true)
                }
            }
        }
        // Quantities typed in the adapter's own input reach checkedSkuMap and the commit button
        // through here.
        mAdapter.onCommitListener = OnCommitListener { skuModel, _ ->
            addSkuToMap(skuModel as SkuCheckModel)
        }

        mCommitBtn!!.setOnClickListener { doCommit() }
        // Batch minus lowers the batch field by one and applies the result to every selected row.
        mMuchDelBtn!!.setOnClickListener {
            doMuchAddOrDel("-1")
        }

        mMuchDelBtn!!.setOnTouchListener(object : LongTouchListener() {
            override fun onSelfGrowth(view: View): Boolean {
                doMuchAddOrDel("-1")
                return super.onSelfGrowth(view)
            }
        })
        // Batch plus: when every selected row was clamped to its sellable stock, doMuchAddOrDel
        // returns true and a toast says so.
        mMuchAddBtn!!.setOnClickListener {
            if (doMuchAddOrDel("1")) {
                showToast("所有商品已按最大可售库存数量加购")
            }
        }

        mMuchAddBtn!!.setOnTouchListener(object : LongTouchListener() {
            override fun onSelfGrowth(view: View): Boolean {
                doMuchAddOrDel("1")
                return super.onSelfGrowth(view)
            }
        })
        // Only reacts while the field has focus, so values set from code after clearFocus do not
        // reapply the batch quantity.
        mMuchEdit!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (mMuchEdit!!.isFocused && doMuchAddOrDel()) {
                    showToast("所有商品已按最大可售库存数量加购")
                }
            }
        })
        // LeadingMinusFilter is applied together with a limit of 8 characters.
        mMuchEdit!!.filters = arrayOf<InputFilter>(LeadingMinusFilter(), InputFilter.LengthFilter(8))
    }

    /**
     * 确认加单
     */
    private fun doCommit() {
        // Nothing to commit unless at least one SKU has a nonzero quantity.
        if (checkedSkuMap.isEmpty()) {
            showToast("请选择商品")
        } else {
            val skuList = ArrayList<SkuCheckModel>()
            for (model in checkedSkuMap.values) {
                // In box mode quantities are in boxes, so each is turned into pieces by
                // multiplying with packQty (treated as 1 when missing): 3 boxes with packQty "12"
                // become "36". The model in checkedSkuMap itself is changed.
                if (dataManager.isBoxMode) {
                    var packQty = model.packQty
                    if (packQty.isNullOrEmpty()) {
                        packQty = "1"
                    }
                    model.checkQtyStr = NumberUtils.mul(model.getCheckQtyStr(), packQty)
                }
                skuList.add(model)
            }
            // The billing page is told to refresh by local broadcast, then this screen closes.
            dataManager.addSkus(skuList)
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE)
            finish()
            playEnd()
        }
    }

    /**
     * 点击加减号
     * @param subQty 加减数量
     * @return true 加购数量已为最大库存数
     */
    private fun doMuchAddOrDel(subQty: String? = null): Boolean {
        // Without subQty, the typed batch value is used as is; with it, subQty is added to the
        // typed value, e.g. field "4" plus "-1" gives "3".
        var subQty1 = mMuchEdit!!.text.toString()
        subQty?.let {
            subQty1 = NumberUtils.add(subQty1, it)
            // A positive result needs sale rights and a negative one needs return rights; on
            // refusal nothing changes and false is returned.
            if (NumberUtils.compareTo(subQty1, "0") > 0 && !MenuConfigManager.canSale()) {
                showToast("您没有销售的权限，请联系管理员开通")
                return false
            } else if (NumberUtils.compareTo(subQty1, "0") < 0 && !MenuConfigManager.canReturn()) {
                showToast("您没有退货的权限，请联系管理员开通")
                return false
            }
            // Focus is cleared after writing so the batch text watcher, which only acts while
            // focused, does not treat this as typing.
            mMuchEdit!!.setText(subQty1)
            mMuchEdit!!.clearFocus()
            if(subQty.contains("-")){
                playMul()
            }else{
                playAdd()
            }
        }?:let {
            if (NumberUtils.compareTo(subQty1, "0") > 0 && !MenuConfigManager.canSale()) {
                showToast("您没有销售的权限，请联系管理员开通")
                return false
            } else if (NumberUtils.compareTo(subQty1, "0") < 0 && !MenuConfigManager.canReturn()) {
                showToast("您没有退货的权限，请联系管理员开通")
                return false
            }
        }

        // isDoMuch records that some row was selected; isFulStock stays true only if every
        // selected row had to be clamped to stock.
        var isDoMuch = false
        var isFulStock = true
        var qty = "0"
        for (skuCheckModel in mAdapter.data) {
            if (skuCheckModel.isSelected) {
                isDoMuch = true
                // A positive target above what the row may sell is replaced by its available stock
                // (floored at 0): target "10" with 6 available gives 6.
                if(NumberUtils.compareTo(subQty1, "0") > 0 && !mAdapter.isCheckQtyAvailAble(skuCheckModel, subQty1)){
                    //修改后的数量大于可售库存,则设置成可售库存数量
                    var avialabeStock = MinSaleStockHelper.getAvailAbleQty(skuCheckModel,false)
                    avialabeStock = if(avialabeStock < 0) 0 else avialabeStock
                    skuCheckModel.checkQtyStr = avialabeStock.toString()
                    qty = NumberUtils.add(qty, skuCheckModel.getCheckQtyStr())
                    addSkuToMap(skuCheckModel)
                }
                // Targets of zero or below, and positive targets within stock, are written as they
                // are; the two branches never both run for one row.
                if(NumberUtils.compareTo(subQty1, "0") <= 0 || mAdapter.isCheckQtyAvailAble(skuCheckModel, subQty1)){
                    skuCheckModel.checkQtyStr = subQty1
                    qty = NumberUtils.add(qty, subQty1)
                    addSkuToMap(skuCheckModel)
                    isFulStock = false
                }
            }
        }
        // Whole-list refresh, as any number of selected rows may have changed.
        mAdapter.notifyDataSetChanged()
        return isDoMuch && isFulStock
    }

    /**
     * Sets or clears selection on every loaded row; the count shown is the number of loaded rows,
     * so later pages add to it in searchSkus.
     */
    private fun doAllCheck(isAllCheck: Boolean) {
        this.isAllCheck = isAllCheck
        mCheckAllBtn!!.text = if (isAllCheck) "取消全选" else "全选"
        for (skuCheckModel in mAdapter.data) {
            skuCheckModel.isSelected = this.isAllCheck
        }
        mAdapter.notifyDataSetChanged()
        mCheckQtyTv!!.text = "已选 " + (if (this.isAllCheck) mAdapter.data.size else 0) + " 个"
    }

    /**
     * Batch mode disables search, swaps the top bars, shows the batch quantity row and hides the
     * keyboard area; leaving it clears all selections.
     */
    private fun showMuchHandle(show: Boolean) {
        mSearchEdit!!.isEnabled = !show
        mTopLayout!!.visibility = if (show) View.GONE else View.VISIBLE
        mSubTopLayout!!.visibility = if (show) View.VISIBLE else View.GONE
        mAdapter.showMuchHandle = show
        if (!show) {
            doAllCheck(false)
        } else {
            mAdapter.notifyDataSetChanged()
        }
        mMuchSetQtyLayout!!.visibility = if (show) View.VISIBLE else View.GONE
        mKeyboardLayout!!.visibility = if (show) View.GONE else View.VISIBLE
        // With the custom keyboard, the commit button shows in batch mode; on leaving it hides
        // again only while the keyboard is marked as showing.
        if(!isMotorola){
            if(show){
                mCommitBtn!!.visibility = View.VISIBLE
            } else if(isShowing){
                mCommitBtn!!.visibility = View.GONE
            }
        }
    }

    /**
     * The position is stored first so the price refresh flows in refreshSkusMsg and
     * onActivityResult can find the row again.
     */
    private fun showUpdatePriceDialog(position: Int) {
        updatePricePosition = position
        val item = mAdapter.getItem(position)
        PricePwdCheckHelper.getInstance().checkPwd(this, null,
            UpdatePriceCheckPwdListener(item, this, position)
        )
    }

    /**
     * 备注弹窗
     */
    private fun showRemarkDialog(position: Int) {
        // The remark is held on the row model; a row already in checkedSkuMap keeps it on refresh
        // because setSkuMsg skips the server remark for it.
        val item = mAdapter.getItem(position)
        val dialog = InputDialog(this)
        dialog.setMaxLength(200, true)
        dialog.setContentHeightWeight(0.35f)
        dialog.setOnCommitListener { _: Any? ,remark:String ->
            item?.remark = remark
            mAdapter.notifyItemChanged(position)
        }
        val remark = if (item == null) "" else item.remark ?:""
        dialog.setInputText(remark)
        dialog.show()
    }

    /**
     * 购买记录弹窗
     *
     * @param skuItemBean 商品数据
     */
    private fun showDFGoodPayRecord(skuItemBean: SkuModel) {
        // Purchase history is per customer, so without a chosen customer only a toast is shown.
        val drpModel = BillingDataManager.getInstance().getDrpModel()
        if (drpModel == null) {
            ToastUtil.getInstance().showToast("请先选择客户")
            return
        }
        DFGoodPayRecord.showNow(supportFragmentManager, drpModel.value, skuItemBean.iId)
    }

    /**
     * Returns false for positions outside the loaded rows or when add or minus is refused;
     * otherwise refreshes the row views and returns true, including for child ids it does not
     * handle.
     */
    private fun doDelOrAddQty(view: View, position: Int, isJudge: Boolean): Boolean {
        if (position < 0 || position >= mAdapter.data.size) {
            return false
        }
        val item = mAdapter.getData()[position]
        // Message words depend on order type: sale orders use the sale and return words, other
        // orders the stock-in and stock-return words.
        val isSaleOrder = dataManager.orderType == OrderType.SALE_ORDER
        val tipString = if (isSaleOrder) "销售" else "进仓"
        val tipReturnString = if (isSaleOrder) "退货" else "退仓"
        when (view.id) {
            R.id.btn_add -> {
                if (!addSku(tipReturnString, item, view, position, isJudge)) {
                    return false
                }
                playAdd()
            }
            // Minus plays its own sound inside delSku, so only add plays one here.
            R.id.btn_minus -> if (!delSku(tipString, item)) {
                return false
            }
        }
        refreshDoDelOrAddQtyUi(position, item)
        return true
    }

    /**
     * 点击减号
     *
     * @param tipString 进仓/销售
     * @param skuCheckModel     数据
     */
    fun delSku(tipString: String?, skuCheckModel: SkuCheckModel): Boolean {
        // Decides whether the quantity may go below zero: each of these flags, a non-empty type
        // from OrderType.getNotNegativeType() or a book order forbids it.
        val isPurchaseIn = (!mIsFromBillingPage && dataManager.orderType == OrderType.PURCHASE_ORDER && dataManager.hasOrder()
                && dataManager.inOutEnum == InOutEnum.IN)
        val isSaleFromBilling = (mIsFromBillingPage && skuCheckModel.billType == BillType.SALE)
        val isBookOrder = dataManager.orderType == OrderType.BOOK_ORDER

        // On sale orders a SKU marked notReturnSku cannot go below zero: from "0", "0" - 1 = "-1"
        // is refused.
        if (dataManager.orderType == OrderType.SALE_ORDER && skuCheckModel.notReturnSku) {
            if (NumberUtils.compareTo(NumberUtils.sub(skuCheckModel.getCheckQtyStr(), "1"), "0") < 0) {
                showToast("此商品不支持退货")
                return false
            }
        }
        val notNegativeType = OrderType.getNotNegativeType()

        // Decrements when negatives are allowed or the quantity is still positive; e.g. quantity
        // "0" on an order that forbids negatives falls to the else branch.
        if ((!isPurchaseIn && !isSaleFromBilling && TextUtils.isEmpty(notNegativeType) && !isBookOrder)
                || NumberUtils.compareTo(skuCheckModel.getCheckQtyStr(), "0") > 0) {
            // A result below zero needs return rights; a current positive quantity needs sale
            // rights.
            if (NumberUtils.compareTo(NumberUtils.sub(skuCheckModel.getCheckQtyStr(), "1"), "0") < 0 && !MenuConfigManager.canReturn()) {
                showToast("您没有退货的权限，请联系管理员开通")
                return false
            } else if (NumberUtils.compareTo(skuCheckModel.getCheckQtyStr(), "0") > 0 && !MenuConfigManager.canSale()) {
                showToast("您没有销售的权限，请联系管理员开通")
                return false
            }

            // Each tap lowers by exactly one, and addSkuToMap drops the SKU from checkedSkuMap
            // when it reaches zero.
            skuCheckModel.checkQtyStr = NumberUtils.sub(skuCheckModel.getCheckQtyStr(), "1")
            playMul()
            addSkuToMap(skuCheckModel)
            return true
        } else {
            // The message names the order type that forbids negatives, or falls back to the
            // passed-in word.
            ToastUtil.getInstance().showToast((if (TextUtils.isEmpty(notNegativeType)) tipString else notNegativeType) + "数量不能为负数")
            return false
        }
    }

    /**
     * 添加商品
     *
     * @param tipString 退仓/退货
     * @param skuItemBean     数据
     */
    private fun addSku(tipString: String?, skuItemBean: SkuCheckModel, view: View, position: Int, isJudge: Boolean): Boolean {
        // For stock-out purchase orders and return bills, plus cannot lift a quantity from zero
        // into positive numbers.
        val isPurchaseOut = (!mIsFromBillingPage && dataManager.orderType == OrderType.PURCHASE_ORDER && dataManager.hasOrder()
                && dataManager.inOutEnum == InOutEnum.OUT)
        val isBillingReturn = (mIsFromBillingPage && skuItemBean.billType == BillType.RETURN)
        if ((isPurchaseOut || isBillingReturn)
                && NumberUtils.compareTo(skuItemBean.getCheckQtyStr(), "0") == 0) {
            showToast(tipString + "数量不能为正数")
            return false
        } else {
            // Rights are checked on the current quantity: zero or above needs sale rights, below
            // zero needs return rights.
            if (NumberUtils.compareTo(skuItemBean.getCheckQtyStr(), "0") >= 0 && !MenuConfigManager.canSale()) {
                showToast("您没有销售的权限，请联系管理员开通")
                return false
            } else if (NumberUtils.compareTo(skuItemBean.getCheckQtyStr(), "0") < 0 && !MenuConfigManager.canReturn()) {
                showToast("您没有退货的权限，请联系管理员开通")
                return false
            }
            // Stock limits apply only on sale orders that are not purchase-out or billing returns:
            // adding one past the allowed maximum is refused.
            val qty = NumberUtils.add(skuItemBean.getCheckQtyStr(), "1")
            if (!(isPurchaseOut || isBillingReturn) && !isCheckQtyAvailAble(skuItemBean, qty) && OrderType.SALE_ORDER == dataManager.orderType) {
                showToast("库存低于最小下单库存，无法加货")
                return false
            }
            //预约退货单数量为0时点击加号，拦截并提示
            if (dataManager.isBookReturn() && NumberUtils.compareTo(skuItemBean.getCheckQtyStr(), "0") == 0) {
                showToast("预约退货单，不能添加销售商品")
                return false
            }
            /*调拨数量将超出库存时，弹窗提示是否继续添加*/
            if (!JustSP.getInstance().getJustSettingBoolean("diaobo_over_stock_tip",false) && isJudge
                && OrderType.REQUISITION == dataManager.orderType
                && (NumberUtils.compareTo(skuItemBean.getStockQty(), skuItemBean.getCheckQtyStr()) == 0
                        || NumberUtils.compareTo(skuItemBean.getStockQty(), "0") <= 0 && NumberUtils.compareTo(skuItemBean.getCheckQtyStr(), "0") == 0)) {
                showDfDiaoBoAddOrDelHint(view = view, position = position)
                return false
            }

            // Where the order type forbids negatives, a sum still below zero is set to "0" with a
            // toast: "-3" + 1 gives "0", not "-2".
            val notNegativeType = OrderType.getNotNegativeType()
            val setQty = if (!TextUtils.isEmpty(notNegativeType) && NumberUtils.compareTo(qty, "0") < 0) {
                ToastUtil.getInstance().showToast("${notNegativeType}数量不能为负数")
                "0"
            }else{
                qty
            }
            skuItemBean.checkQtyStr = setQty
            addSkuToMap(skuItemBean)
            return true
        }
    }

    /*调拨超发提示框*/
    private fun showDfDiaoBoAddOrDelHint(view: View, position: Int){
        // Confirming re-runs the add with isJudge false, so the over-stock prompt is not shown a
        // second time.
        DFIonStyleCheckHint.showNow(
            ActivityUtils.getCurrentActivity()!!.supportFragmentManager,
            "调拨数量将超出商品库存，是否继续添加？",
            "取消",
            "确定",
            object : DFIosStyleHint.Callback{
                override fun leftClick() {

                }

                override fun rightClick() {
                    doDelOrAddQty(view, position, false)
                }

            },
            DfDiaoBoCheckCallback())
    }


    /**
     * Keeps checkedSkuMap in step with one model and rebuilds the commit button text from the
     * whole map; call it after every quantity change.
     */
    internal fun addSkuToMap(skuItemBean: SkuCheckModel) {
        val skuModelList = ArrayList<String>()
        if (NumberUtils.compareTo(skuItemBean.getCheckQtyStr(), "0") != 0) {
            checkedSkuMap.put(skuItemBean.skuId, skuItemBean)
        } else {
            checkedSkuMap.remove(skuItemBean.skuId)
        }

        // Quantities are summed into positive and negative totals, and distinct iId values are
        // counted as styles: "3", "-2" and "5" over two styles give "8/-2" and 2.
        var addAllQty = "0"
        var delAllQty = "0"
        checkedSkuMap.values.forEach { skuModel ->
            if (skuModel.getCheckQtyStr().contains("-")) {
                delAllQty = NumberUtils.add(delAllQty, skuModel.getCheckQtyStr())
            } else {
                addAllQty = NumberUtils.add(addAllQty, skuModel.getCheckQtyStr())
            }
            if (!skuModelList.contains(skuModel.iId)) {
                skuModelList.add(skuModel.iId)
            }
        }

        var allQty = ""
        // Both totals show as "positive/negative"; when only one is nonzero it stands alone, and
        // with none the quantity part is empty.
        if (addAllQty != "0" && delAllQty != "0") {//全部都有销售和退货
            allQty = "$addAllQty/$delAllQty"
        } else if (addAllQty == "0" && delAllQty != "0") {
            allQty = delAllQty
        } else if (addAllQty != "0" && delAllQty == "0") {
            allQty = addAllQty
        } else if (addAllQty == "0" && delAllQty == "0") {
            allQty = ""
        }

        val packUnit = if (dataManager.isBoxMode) "箱" else "件"
        mCommitBtn!!.text = "共 " + skuModelList.size + " 款 " + allQty + " " + packUnit + "，立即结算"
        // The button is dimmed while nothing is selected.
        mCommitBtn!!.alpha = if (checkedSkuMap.isEmpty()) 0.4f else 1f
    }

    /**
     * All reloads go through here so the list, selection state and searchSkusMap start again from
     * page 1.
     */
    private fun onRefresh() {
        pageIndex = 1
        searchSkus()
    }

    /**
     * Replaces the default exit animation with a fade-in and slide-to-bottom pair.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_fade_in_2, R.anim.anim_to_bottom_2)
    }

    /**
     * Reads one page from the local database, restores quantities and prices chosen earlier, then
     * either replaces the adapter data (page 1) or appends to it.
     */
    private fun searchSkus() {
        mAddGoodBtn?.text = "新建商品" + "\"" + mSearchEdit!!.text.toString().trim() + "\""

        val list = ArrayList<SkuCheckModel>()
        if (pageIndex == 1) {
            searchSkusMap.clear()
        }
        try {
            // Keywords are split on single spaces with trailing empty parts dropped; an empty box
            // gives no parts, so one empty keyword is used instead.
            var keyWords = mSearchEdit!!.text.toString().trim().split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (keyWords.isEmpty()) {
                keyWords = arrayOf("")
            }
            // No category here: the category-bound queries (category = :category) match no row for null, so
            // one keyword is looked for in every row's style number, name, SKU id and code (as BillingPageDialog)
            val data = if (keyWords.size == 1) DbUtils.getInstance().goodDao.findByIdOrNameOrSkuIdOrSkuCodeOrderByCreated(keyWords[0],
                    pageSize, (pageIndex - 1) * pageSize) else DbUtils.getInstance().goodSortDao.search(mSortType,
                    null, keyWords, limit = pageSize, offset = (pageIndex - 1) * pageSize)
            // More than five keywords only raises a toast; the search still runs with all of them.
            if (keyWords.size > 5) {
                ToastUtil.getInstance().showToast("最多支持5个关键字同时搜索")
            }
            if (data != null) {
                // A JSON round trip turns the database rows into SkuCheckModel objects with fresh
                // per-screen fields.
                val skuModels = JSON.parseArray(JSON.toJSONString(data), SkuCheckModel::class.java)
                val skuIdArray = ArrayList<String>()
                for (skuItemBean in skuModels) {
                    if (pageSize > 1 && isAllCheck) {
                        skuItemBean.isSelected = true
                    }
                    // The local price becomes basePrice (or "0") and price is cleared, so
                    // setSkuMsg can fill it with the server price.
                    skuItemBean.basePrice = skuItemBean.price
                    if (StringUtil.isEmpty(skuItemBean.basePrice)) {
                        skuItemBean.basePrice = "0"
                    }
                    skuItemBean.price = ""
                    if (StringUtil.isNotEmpty(skuItemBean.skuId)) {
                        skuIdArray.add(skuItemBean.skuId)
                    }
                    searchSkusMap.put(skuItemBean.skuId, skuItemBean)
                    // Rows already chosen take back their quantity, remark, gift flag and prices
                    // from checkedSkuMap, so paging and new searches do not lose user edits.
                    if (checkedSkuMap.containsKey(skuItemBean.skuId)) {
                        //数量重置一下
                        skuItemBean.checkQtyStr = checkedSkuMap[skuItemBean.skuId]?.getCheckQtyStr()
                        skuItemBean.remark = checkedSkuMap[skuItemBean.skuId]?.remark
                        skuItemBean.isGift = checkedSkuMap[skuItemBean.skuId] != null && checkedSkuMap[skuItemBean.skuId]!!.isGift
                        skuItemBean.otherPrice = checkedSkuMap[skuItemBean.skuId]?.otherPrice
                        skuItemBean.price = checkedSkuMap[skuItemBean.skuId]?.price
                        skuItemBean.fixedPriceDesc = checkedSkuMap[skuItemBean.skuId]?.fixedPriceDesc
                    }
                }
                list.addAll(skuModels)
                if (!list.isEmpty()) {
                    // Rows with SKU ids get live data from the server; if no row had one, a full
                    // product download is started instead.
                    if (skuIdArray.isNotEmpty()) {
                        refreshSkusMsg(skuIdArray)
                    } else {
                        uploadGoods(true)
                    }
                }
            }
        } catch (ex: Exception) {
            Timber.tag("123===").e(ex)
            CrashReport.postCatchedException(Throwable("room数据库 商品获取数据：", ex))
        }

        if (pageIndex == 1) {
            mAdapter.setNewData(list)
            // Which empty view shows depends on whether a search term was entered.
            if (StringUtil.isEmpty(mSearchEdit!!.text.toString().trim())) {
                mAdapter.emptyView = emptyView
            } else {
                mAdapter.emptyView = searchEmptyView
            }
        } else {
            mAdapter.addData(list)
            if (isAllCheck) {
                mCheckQtyTv!!.text = "已选 " + mAdapter.data.size + " 个"
            }
        }
        // A full page allows more load-more calls; a short page ends paging.
        if (list.size == pageSize) {
            mAdapter.loadMoreComplete()
        } else {
            mAdapter.loadMoreEnd()
        }
    }

    /**
     * 下载商品设置到数据库 以及全量下载显示本地商品
     */
    private fun uploadGoods(allUpdate: Boolean) {
        // Clearing the stored begin date before downloading makes the download start over, which
        // the method's doc calls a full download.
        val goodsDbHelper = GoodsDbHelper()
        showProgress()
        if (allUpdate) {
            JustSP.getInstance().addJustSetting(KEY_BEGIN_DATE, "")
        }
        // Both outcomes stop the pull-to-refresh spinner and the progress dialog; only success
        // reloads from page 1.
        goodsDbHelper.downloadSelfGoods(this, object : RequestCallBack<Any?>() {
            override fun onFailure(code: Int, msg: String) {
                JhtDialog.showError(this@SkuBillingActivity, msg)
                dismissProgress()
                mRefreshLayout!!.finishRefresh()
            }

            override fun onSuccess(tRequestParams: Any?, msg: String?) {
                mRefreshLayout!!.finishRefresh()
                showToast("同步成功")
                dismissProgress()
                onRefresh()
            }
        })
    }

    /**
     * 获取商品消息刷新ui
     *
     * @param skuIdArray SkuId
     */
    private fun refreshSkusMsg(skuIdArray: ArrayList<String>) {
        // Looks up the chosen warehouse and customer; missing values are sent as empty strings,
        // and the subscription is tied to this activity and delivered on the main thread.
        if (skuIdArray.isEmpty()) {
            return
        }
        val selectWareHouseEntity = WarehouseManager.getSelectWareHouseEntity()
        val wmsCoId = selectWareHouseEntity?.wmsCoId ?: ""
        val whId = selectWareHouseEntity?.whId
        val drpModel = dataManager.drpModel
        val drp = drpModel?.value ?: ""
        ItemApi.getSkuBySkuId(skuIdArray, wmsCoId, whId, drp, "", false)
                .autoDispose2MainE(this)
                .subscribe(Consumer { drpSkus: ArrayList<SkuCheckModel> ->
                    for (drpSku in drpSkus) {
                        setSkuMsg(drpSku)
                    }
                    mAdapter.notifyDataSetChanged()
                    // If a price edit was waiting for fresh data, its dialog is reopened once and
                    // the pending position is cleared; on error it is cleared too.
                    if (updatePricePosition > -1) {
                        showUpdatePriceDialog(updatePricePosition)
                        updatePricePosition = -1
                    }
                }, Consumer { throwable: Throwable ->
                    updatePricePosition = -1
                    showToast(throwable.message)
                })
    }

    /**
     * 设置商品信息
     *
     * @param drpSku 线上商品
     */
    private fun setSkuMsg(drpSku: SkuCheckModel?) {
        // Server SKUs that are not in the current result set are ignored.
        if (searchSkusMap.containsKey(drpSku!!.skuId)) {
            val searchSku = searchSkusMap[drpSku.skuId]
            // The picture and bin are only replaced when the server sends a non-empty value.
            if (StringUtil.isNotEmpty(drpSku.pic)) {
                searchSku!!.pic = drpSku.pic
            }
            searchSku!!.lastOrderPrice = drpSku.lastOrderPrice
            searchSku.cusPrice = drpSku.cusPrice
            searchSku.shopSkuId = drpSku.shopSkuId
            // If the local base price is zero, the server base price is used, or cusPrice when
            // that is zero too.
            if (searchSku.basePrice == null) {
                searchSku.basePrice = "0"
            }
            if (NumberUtils.compareTo(searchSku.basePrice, "0") == 0) {
                if (NumberUtils.compareTo(if (drpSku.basePrice == null) "0" else drpSku.basePrice, "0") != 0) {
                    searchSku.basePrice = drpSku.basePrice
                } else {
                    searchSku.basePrice = drpSku.cusPrice
                }
            }
            // The price is taken from the server when it is empty, equals the customer price just
            // set, or the customer price is zero; a price typed by the user otherwise stays.
            if (NumberUtils.compareTo(searchSku.price, searchSku.cusPrice) == 0
                    || NumberUtils.compareTo("0", searchSku.cusPrice) == 0
                    || StringUtil.isEmpty(searchSku.price)) {
                searchSku.price = drpSku.price
            }

            searchSku.costPrice = drpSku.costPrice
            searchSku.costPriceOrigin = drpSku.costPrice
            searchSku.stockQty = drpSku.stockQty
            searchSku.usableQty = drpSku.usableQty
            searchSku.saleQty = drpSku.saleQty
            searchSku.stockActualQty = drpSku.stockActualQty
            searchSku.lockOrderable = drpSku.lockOrderable
            searchSku.purchaseQty = drpSku.purchaseQty
            searchSku.companyWHQty = drpSku.companyWHQty
            searchSku.companyOrderAble = drpSku.companyOrderAble
            searchSku.packQty = drpSku.packQty
            searchSku.packQtyList = drpSku.packQtyList
            // Rows already chosen keep their own remark instead of the server's.
            if (!checkedSkuMap.containsKey(drpSku.skuId)) {
                searchSku.remark = drpSku.remark
            }
            searchSku.otherPrice = drpSku.otherPrice

            //锁价描述
            if (searchSku.otherPrice != null && !searchSku.otherPrice.isEmpty() && !TextUtils.isEmpty(searchSku.fixedPrice)) {
                for (otherPrice in searchSku.otherPrice) {
                    if (searchSku.fixedPrice == otherPrice.price) {
                        searchSku.fixedPriceDesc = otherPrice.desStr
                    }
                }
            }

            if (!StringUtil.isEmpty(drpSku.bin)) {
                searchSku.bin = drpSku.bin
            }
        }
    }

    /**
     * 显示或隐藏键盘
     *
     * @param show 显示/隐藏
     */
    fun showOrHieKeyBoard(show: Boolean) {
        // In batch mode, or without the custom keyboard, calls do nothing.
        if (mAdapter.showMuchHandle || isMotorola) {//批量操作时不用显示自定义键盘
            return
        }
        // If the system soft keyboard is still up, hiding is retried after 210 ms until it is
        // gone.
        if (!show && mKeyBoardHelper != null && mKeyBoardHelper!!.isKeyboardShowing) {
            //隐藏键盘时要先判断，软键盘有没有在显示，否则要先隐藏软键盘
            mKeyBordView!!.postDelayed({ showOrHieKeyBoard(false) }, 210)
            return
        }
        // Ignores requests for the state the keyboard is already in, so the animation does not
        // replay.
        if ((show && isShowing) || (!show && !isShowing)) {
            return
        }
        val fromValue = if (show) 0f else 1f
        val toValue = if (show) 1f else 0f
        isShowing = show
        val animator = ValueAnimator.ofFloat(fromValue, toValue)
        animator.duration = 300
        animator.addUpdateListener { animation: ValueAnimator ->
            val layoutParams = mKeyboardLayout!!.layoutParams
            // Height runs from layout minus keyboard to the full layout: with 600 and 400 it is
            // 200 at 0 and 600 at 1. The commit button appears when fully hidden and disappears
            // when fully shown.
            layoutParams.height = (mKeyBoardLayoutHeight - mKeyBoardViewHeight + mKeyBoardViewHeight * animation.animatedValue as Float).toInt()
            mKeyboardLayout!!.layoutParams = layoutParams
            if(animation.animatedValue == 0f){
                mCommitBtn!!.visibility = View.VISIBLE
            }
            if(animation.animatedValue == 1f){
                mCommitBtn!!.visibility = View.GONE
            }
            println("layoutParams.height=" + layoutParams.height + "  getAnimatedValue=" + animation.animatedValue)
        }
        animator.start()
        // On hide, the edit loses focus and is unbound, so key presses no longer change the search
        // text.
        if (!show) {
            mKeyBordView!!.inputEdit.clearFocus()
            mKeyBordView!!.releaseBindEdit()
        }
    }

    /**
     * Checks whether checkQty stays within what MinSaleStockHelper allows for this SKU.
     */
    private fun isCheckQtyAvailAble(skuModel: SkuCheckModel, checkQty: String?): Boolean {
        return MinSaleStockHelper.isTheMaxCheckQty(skuModel, checkQty, mIsFromBillingPage)
    }

    /**
     * 加减数量后刷新条目的数量、按钮透明度和数量颜色
     */
    private fun refreshDoDelOrAddQtyUi(position: Int, skuCheckModel: SkuCheckModel) {
        // Changes the bound row views directly when they exist, so the quantity field does not
        // rebuild; otherwise it falls back to notifyItemChanged.
        mRecyclerView!!.findFocus()?.clearFocus()
        val qtyText = mAdapter.getViewByPosition(position, R.id.ed_checked_qty) as TextView?
        val addBtn = mAdapter.getViewByPosition(position, R.id.btn_add)
        val minusBtn = mAdapter.getViewByPosition(position, R.id.btn_minus)
        if (qtyText != null && addBtn != null) {
            qtyText.text = skuCheckModel.getCheckQtyStr()
            // Plus is dimmed once the maximum allowed quantity is reached.
            addBtn.alpha = if (MinSaleStockHelper.isTheMaxCheckQty(skuCheckModel, mIsFromBillingPage)) 0.3f else 1f
            // Minus is dimmed when it would be refused: a notReturnSku on a sale order at zero, or
            // a non-positive quantity on an order type that forbids negatives.
            minusBtn.alpha = if ((BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER
                        || !skuCheckModel.notReturnSku || NumberUtils.compareTo(skuCheckModel.getCheckQtyStr(), "0") != 0)
                    && (TextUtils.isEmpty(OrderType.getNotNegativeType())
                        || NumberUtils.compareTo(skuCheckModel.getCheckQtyStr(), "0") > 0)) 1f else 0.3f
            // Negative quantities get one fixed colour; others depend on whether the adapter
            // reports enough stock.
            if (skuCheckModel.getCheckQtyStr().contains("-")) {
                qtyText.setTextColor(Color.parseColor("#F95757"))
            } else {
                qtyText.setTextColor(Color.parseColor(if (mAdapter.hasEnoughStock(skuCheckModel)) "#262A2E"
                        else BillingSkusDialog.unEnoughStockTextColor))
            }
        } else {
            mAdapter.notifyItemChanged(position)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 11 refreshes just the SKU whose price is being edited. Request 10 (new product)
        // and 996 trigger a full reload.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            if (updatePricePosition > -1) {
                val model = mAdapter.getItem(updatePricePosition)
                val skuId = model?.skuId ?: ""
                refreshSkusMsg(arrayListOf(skuId))
            }
        } else if ((requestCode == 10 || requestCode == 996) && resultCode == RESULT_OK) {
            onRefresh()
        }
    }

    /**
     * 选择仓库
     */
    private fun showChooseWmsDialog() {
        // Switching warehouses is blocked while editing a sent sale order whose warehouse uses
        // pack-level stock.
        if (isUpdatingSaleOrderAndCurWmsIsPackActivated()) {
            JhtDialog.showTip(this, "当前仓已开通精细化库存，修改订单时，不能切换分仓")
            return
        }
        handleShowChooseWmsList(WarehouseManager.getCurrentWarehouseList())
    }

    /**
     * 显示选仓dialog
     *
     * @param wareHouseList
     */
    private fun handleShowChooseWmsList(wareHouseList: ArrayList<WareHouseEntity>?){
        // Nothing opens for a missing or empty list.
        if (wareHouseList == null || wareHouseList.isEmpty()) {
            return
        }
        val models = ArrayList<WareHouseEntity>()
        val selectWareHouseEntity1 = WarehouseManager.getSelectWareHouseEntity()
        var initWareHouseEntity:WareHouseEntity? = null

        // The first warehouse matching the current choice is preselected in the dialog.
        for (wareHouseEntity in wareHouseList) {
            if (initWareHouseEntity == null && selectWareHouseEntity1 != null
                    && selectWareHouseEntity1.isEqualsWarehouse(wareHouseEntity)) {
                initWareHouseEntity = wareHouseEntity
            }
            models.add(wareHouseEntity)
        }

        DFSearchWarehouseBottom.show(
                (ActivityUtils.getCurrentActivity() as BaseActivity).supportFragmentManager,
                "选择仓库",
                "搜索仓库",
                models,
                initWareHouseEntity
        ) { model ->
            mWmsTv!!.text = model?.wareHouseName
            WarehouseManager.updateSelectWareHouse(model)
            LocalBroadcasts.sendLocalBroadcast("action_change_warehouse")
            onRefresh()
            return@show true
        }
    }
    /**
     * True only for an existing sale order in "sent" status (case ignored) whose chosen warehouse
     * has pack stock on; with no chosen warehouse, the user-level flag is used.
     */
    private fun isUpdatingSaleOrderAndCurWmsIsPackActivated(): Boolean {
        var isPackActivated = UserConfigManager.getIsPackActivated()
        val selectWareHouseEntity = WarehouseManager.getSelectWareHouseEntity()
        if (selectWareHouseEntity != null) {
            isPackActivated = WarehouseManager.findWarehousePackActivated(selectWareHouseEntity.wmsCoId, selectWareHouseEntity.wmsCoName)
        }
        val orderDetailModel = BillingDataManager.getInstance().orderDetailModel
        val isSent = (orderDetailModel != null
                && orderDetailModel.status.equals("sent", ignoreCase = true))
        return (isPackActivated && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                && BillingDataManager.getInstance().hasOrder() && isSent)
    }

    companion object {
        private const val KEY_BEGIN_DATE = "goods_begin_date"
        private const val KEY_SORT = "billGoodsSortType"

        @JvmStatic
        fun startActivity() {
            val activity = ActivityUtils.getCurrentActivity() ?: return
            activity.startActivityForResult(Intent(activity, SkuBillingActivity::class.java), 996)
            activity.overridePendingTransition(R.anim.anim_from_bottom_2, R.anim.anim_fade_out_2)
        }
    }
}
