/*
 * Lists purchase orders or processing orders page by page. The search box, supplier and date
 * filters all write into one shared requestModel, and getPoData sends that model on every fetch.
 * Each filter change resets pageIndex to 1 and fetches again; pull-to-refresh and load-more also
 * call getPoData, whose response replaces or appends adapter data. In selection mode (isListPage
 * false), the supplier and date filters are restored from settings and saved back. Tapping an
 * order there opens its detail only if the order is confirmed and sits in a bound warehouse, and
 * the title can switch between the two order kinds.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.view.RightSelectWindow
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu
import com.tortarel.jht.midappfeaturesmodule.model.request.PoRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoResponseModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.netservice.order.PurchaseOrderApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingTopPopu
import com.tortarel.juhuotong.speed.ui.purchaseOrder.adapter.PoAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

/**
 * 采购单/加工单 列表
 */
class PoActivity : BaseActivity() {
    var rightSelectWindow: RightSelectWindow? = null
    /**
     * Shared filter state: every filter handler writes into it and getPoData sends it with
     * pageIndex and pageSize.
     */
    var requestModel: PoRequestModel = PoRequestModel() //请求体
    /**
     * One-based; every filter change resets it to 1, load-more increments it, and a failed
     * load-more decrements it again.
     */
    var pageIndex: Int = 1  //页码
    /**
     * Also the end test: a page with fewer than this many rows stops further load-more.
     */
    var pageSize: Int = 40
    private var mDateChoosePopu: DropMenuPopu? = null //日期筛选菜单
    var datePickerWindow: DatePickerWindow? = null //自定义日期
    /**
     * Read once from the "isListPage" extra; false means selection mode, which persists filters,
     * checks status and warehouse on tap, and allows switching the order kind.
     */
    private var isListPage = false //是否用作列表页
    private var mAdapter: PoAdapter? = null
    private val mFilterTypeText: TextView by lazy { findViewById(R.id.tv_filter_type) } //筛选类型
    private val mSearchEdit: EditText by lazy { findViewById(R.id.ed_search) } //搜索框
    private val mSupplierText: TextView by lazy { findViewById(R.id.tv_supplier) } //选择供应商
    private val mChooseDateText: TextView by lazy { findViewById(R.id.tv_choose_date) } //选择日期
    private val mRefreshLayout: SmartRefreshLayout by lazy { findViewById(R.id.refreshlayout) } //刷新
    private val mRecyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) } //列表
    private val mTopTitleText: TextView by lazy { findViewById(R.id.top_title) }
    /**
     * Decides which list the API returns and is passed to the detail screen; only the title menu
     * changes it.
     */
    private var isPurchaseOrder = true //是否是采购单
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        // initView must run before the first fetch because it sets the default start date and
        // restores cached supplier and date filters into requestModel.
        initView()
        getPoData()
        initListener()
    }

    private fun initView() {
        isListPage = intent.getBooleanExtra("isListPage", false)
        // Six days back plus today gives the same seven-day window as "近7天"; poDateEnd is not set
        // here.
        requestModel.poDateStart = DateUtil.getNextDay(DateUtil.YMD, -6)
        initTitleLayout("采购单")
        if (!isListPage) setShowGoodsType(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = PoAdapter().also { it.bindToRecyclerView(mRecyclerView) }
        mAdapter?.setEmptyView(R.layout.layout_no_data)
        // Only selection mode restores saved filters, so list mode always starts from the default
        // window and no supplier.
        if (!isListPage) initCacheData()
    }


    /**
     * 加载缓存数据
     */
    private fun initCacheData() {
        // Holds the JSON of the SupplierModel saved in onActivityResult; an empty value means no
        // supplier was saved.
        JustSP.getInstance().getJustSetting("purchase_supplier", "").also {
            if (!StringUtil.isEmpty(it)) {
                val model: SupplierModel = JSON.parseObject(it, SupplierModel::class.java)
                requestModel.supplierId = model.supplierId
                mSupplierText.text = model?.name
            }
        }
        JustSP.getInstance().getJustSetting("purchase_date", "").also {
            if (StringUtil.isNotEmpty(it)) {
                // Custom ranges are stored as "start&end"; the label keeps each date from its
                // sixth character on, joined by "~", which showDateChoosePopu later reads as a
                // custom range.
                if (it.contains("&")) {
                    requestModel.poDateStart = it.split("&")[0]
                    requestModel.poDateEnd = it.split("&")[1]
                    mChooseDateText.text = "${requestModel.poDateStart?.substring(5, requestModel.poDateStart?.length ?: 0)}~${requestModel.poDateEnd?.substring(5, requestModel.poDateEnd?.length ?: 0)}"
                } else {
                    // Otherwise it is a preset label, recomputed against today rather than the day
                    // it was saved.
                    setData(it)
                    mChooseDateText.text = it
                }
            }
        }
    }

    /**
     * 绑定事件
     */
    private fun initListener() {
        mFilterTypeText.setOnClickListener { showMenu() }
        // The listener returns true for every editor action, so only Done, Search or Enter trigger
        // a search, but no action reaches default handling.
        mSearchEdit.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || isKeyEnter(actionId, event)) {
                pageIndex = 1
                getPoData()
            }
            true
        }
        mChooseDateText.setOnClickListener { showDateChoosePopu() }
        mSupplierText.setOnClickListener { chooseSupplier() }
        mRefreshLayout.setOnRefreshListener {
            pageIndex = 1
            getPoData()
        }
        // Load-more asks for the next page; onError rolls pageIndex back so a retry asks for the
        // same page.
        mAdapter?.setOnLoadMoreListener({
            pageIndex++
            getPoData()
        }, mRecyclerView)
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            if (mAdapter?.data != null && position > -1 && position < mAdapter?.data!!.size) {
                val model: PoResponseModel? = mAdapter?.data!![position]
                if (!isListPage) {
                    //非列表页：只能选择已确认、且属于员工绑定仓库的单据
                    val typeStr = if (isPurchaseOrder) "采购单" else "加工单"
                    // Status may arrive as the Chinese label or as "confirmed" in any case; either
                    // passes.
                    if (model?.status != "已确认" && !"confirmed".equals(model?.status, ignoreCase = true)) {
                        JhtDialog.showTip(this, "请选择<已确认>的$typeStr")
                        return@setOnItemClickListener
                    }
                    // A missing or "0" warehouse id falls back to the user's company id; this
                    // writes into the adapter's own item, not a copy.
                    if (model?.wmsCoId.isNullOrEmpty() || model?.wmsCoId == "0") {
                        model?.wmsCoId = UserInfoManager.getUCoId()
                    }
                    var isEmploy: Boolean = false
                    // The order passes only if its warehouse id matches one in the current
                    // warehouse list; a null list rejects every order.
                    WarehouseManager.getCurrentWarehouseList()?.forEach {
                        if (it.wmsCoId == model?.wmsCoId) {
                            isEmploy = true
                        }
                    }
                    if (!isEmploy) {
                        JhtDialog.showTip(this, "请选择员工绑定仓库的$typeStr")
                        return@setOnItemClickListener
                    }
                }
                // List mode opens PoAnotherDetailActivity and selection mode opens
                // PoDetailActivity, both with the same extras.
                startActivityForResultAni(Intent(this, if (isListPage) PoAnotherDetailActivity::class.java else PoDetailActivity::class.java).also {
                    it.putExtra("supplierName", model?.supplierName)
                    it.putExtra("supplierId", model?.supplierId)
                    it.putExtra("poId", model?.poId ?: null)
                    it.putExtra("isPurchaseOrder", isPurchaseOrder)
                }, 11)
            }
        }
        mTopTitleText.setOnClickListener {
            // The kind switch is offered only in selection mode; in list mode the title stays
            // "采购单".
            if (!isListPage) {
                showMenuPop(mTopTitleText, "采购单", "加工单")
            }
        }
    }

    /**
     * 跳转到选择供应商
     */
    private fun chooseSupplier() {
        // Request code 10 is what onActivityResult matches to read the chosen supplier.
        startActivityForResult(Intent(this, ChooseSupplierActivity::class.java).also { it.putExtra("needAllSupplierItem", true) }, 10)
    }


    /**
     * 设置搜索框
     */
    private fun setSearchData() {
        // The filter label picks the single field that gets the search text. All four are cleared
        // first, so changing the type drops the old field. For example, label "商品编码" with text
        // "A1" sends skuId "A1" with poId, iId and remark empty; an unknown label sends all four
        // empty.
        val checkText = mFilterTypeText.text.toString()
        val searchText = mSearchEdit.text.toString()
        requestModel.poId = ""
        requestModel.iId = ""
        requestModel.skuId = ""
        requestModel.remark = ""
        when (checkText) {
            "加工单号", "采购单号" -> requestModel.poId = searchText
            "商品款号" -> requestModel.iId = searchText
            "商品编码" -> requestModel.skuId = searchText
            "备注" -> requestModel.remark = searchText
        }
    }

    /**
     * 显示日期选择菜单
     */
    private fun showDateChoosePopu() {
        // Built once and reused, so its listeners and items are attached only on first open.
        if (mDateChoosePopu == null) {
            mDateChoosePopu = DropMenuPopu(this).also { it.addDimView(mRefreshLayout) }
            mDateChoosePopu?.setOnItemClickListener { v: String, i: String? ->
                if (v == "自定义") {
                    showDatePickerWindow()
                } else {
                    onDateChoose(v)
                }
            }
            mDateChoosePopu?.setOnDismissListener { mChooseDateText.isSelected = false }
            mDateChoosePopu?.initItems("今日", "昨天", "近7天", "近30天", "自定义")
        }
        val string = mChooseDateText.text.toString()
        // Preset labels never contain "~"; a text with it means a custom "MM-dd~MM-dd"
        // range, so "自定义" is checked.
        mDateChoosePopu?.setCheckItem(if (string.contains("~")) "自定义" else string)
        mDateChoosePopu?.showAsDropDown(mChooseDateText)
        // Marks the date label while the menu is open; the dismiss listener clears it.
        mChooseDateText.isSelected = true
    }

    /**
     * 日期选择回调
     */
    private fun onDateChoose(string: String) {
        // Only selection mode saves the preset, in the plain-label form initCacheData expects.
        if (!isListPage) JustSP.getInstance().addJustSetting("purchase_date", string)
        setData(string)
        mChooseDateText.text = string
        pageIndex = 1
        getPoData()
    }

    /**
     * 设置时间
     */
    private fun setData(dateType: String) {
        // Each preset ends today except "昨天", a single day ending yesterday. For example, "近30天"
        // starts 29 days back and ends today, giving 30 days inclusive. A label not listed leaves
        // the start as is but still sets the end to today.
        when (dateType) {
            "今日" -> requestModel.poDateStart = DateUtil.getNextDay(DateUtil.YMD, 0)
            "近7天" -> requestModel.poDateStart = DateUtil.getNextDay(DateUtil.YMD, -6)
            "近30天" -> requestModel.poDateStart = DateUtil.getNextDay(DateUtil.YMD, -29)
            "昨天" -> {
                requestModel.poDateStart = DateUtil.getNextDay(DateUtil.YMD, -1)
                requestModel.poDateEnd = DateUtil.getNextDay(DateUtil.YMD, -1)
            }
        }
        if (dateType != "昨天") requestModel.poDateEnd = DateUtil.getNextDay(DateUtil.YMD, 0)
    }

    /**
     * 自定义时间的日期选择器
     */
    private fun showDatePickerWindow() {
        if (datePickerWindow == null) {
            // Created on first open with the range at that moment. The callback writes the chosen
            // range, refetches page 1, and in selection mode saves it as "start&end" for
            // initCacheData.
            datePickerWindow = DatePickerWindow(this, requestModel.poDateStart, requestModel.poDateEnd, 90) { dateStart: String?, dateEnd: String? ->
                requestModel.poDateStart = dateStart
                requestModel.poDateEnd = dateEnd
                pageIndex = 1
                mChooseDateText.text = "${dateStart?.substring(5, dateStart.length)}~${dateEnd?.substring(5, dateEnd.length)}"
                getPoData()
                if (!isListPage) JustSP.getInstance().addJustSetting("purchase_date", "$dateStart&$dateEnd")
            }
        }
        datePickerWindow?.show()
        // Re-seeds the reused picker with the current range, because the constructor values date
        // from its first creation.
        datePickerWindow?.initDate(requestModel.poDateStart, requestModel.poDateEnd)
    }

    /**
     * 获取采购单/加工单列表
     */
    private fun getPoData() {
        // Runs on every fetch, including load-more, so the current search type and text always go
        // with the request.
        setSearchData()
        // Skips the progress dialog during pull-to-refresh, where the refresh header already shows
        // progress.
        if (mRefreshLayout.state != RefreshState.Refreshing) showProgress()
        PurchaseOrderApi.getPurchaseOrMoTypeList(requestModel, pageIndex, pageSize, isPurchaseOrder, object : OkHttpCallback<MutableList<PoResponseModel>>() {
            override fun onResponse(code: Int, response: MutableList<PoResponseModel>, id: Int) {
                dismissProgress()
                // Page 1 replaces the list and ends the refresh; later pages append. With pageSize
                // 40, a 40-row page keeps load-more open, while a 12-row page, on any page, calls
                // loadMoreEnd.
                if (pageIndex == 1) {
                    mAdapter?.setNewData(response)
                    mRefreshLayout.finishRefresh()
                } else {
                    if (response.size == pageSize) mAdapter?.loadMoreComplete()
                    mAdapter?.addData(response)
                }
                if (response.size < pageSize) mAdapter?.loadMoreEnd()
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                JhtDialog.showError(this@PoActivity, errorMessage);
                dismissProgress()
                // A failed first page only stops the refresh and keeps the old rows; a failed
                // later page undoes the increment and marks load-more failed.
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh()
                } else {
                    pageIndex--
                    mAdapter?.loadMoreFail()
                }
            }
        })
    }

    /**
     * 展示右边筛选菜单
     */
    private fun showMenu() {
        // Built once, so its first option reflects isPurchaseOrder at first open; showMenuPop
        // relabels the filter text when the kind changes later.
        if (rightSelectWindow == null) {
            rightSelectWindow =
                RightSelectWindow(this, null, false, { text: String ->
                    mFilterTypeText.text = text
                    mSearchEdit.hint = "搜索$text"
                    // Refetches only when there is search text or the list is null or empty; with
                    // an empty search, every field is cleared anyway, so the results would not
                    // change.
                    if (mSearchEdit.text.isNotEmpty() || mAdapter?.data.isNullOrEmpty()) {
                        pageIndex = 1
                        getPoData()
                    }
                }, null, if (this.isPurchaseOrder) "采购单号" else "加工单号", "商品款号", "商品编码", "备注")
        }
        rightSelectWindow?.show(mFilterTypeText)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 10 comes from chooseSupplier; an empty supplierId clears the filter and shows
        // the placeholder label.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            val supplierModel = data?.getSerializableExtra("supplierModel") as SupplierModel
            requestModel.supplierId = supplierModel.supplierId
            mSupplierText.text = if (StringUtil.isEmpty(requestModel.supplierId)) "选择供应商" else supplierModel.name
            pageIndex = 1
            getPoData()
            if (!isListPage) {
                // Saved in selection mode only, as JSON that initCacheData parses on the next
                // start.
                JustSP.getInstance().addJustSetting("purchase_supplier", JSON.toJSONString(supplierModel))
            }
        }
    }

    var dropMenu2Pop: BillingTopPopu? = null
    private fun showMenuPop(v: View, vararg items: String) {
        // The popup is built once with these items, anchored on the title's parent and offset 13
        // dp.
        val root: View = v.parent as View
        if (dropMenu2Pop == null) {
            dropMenu2Pop = BillingTopPopu(this)
            dropMenu2Pop?.initItems(*items)
            dropMenu2Pop?.setFocusView(root, ViewUtil.dp2px(this, 13f))
            dropMenu2Pop?.setOnItemClickListener { item: Any, position: String? ->
                val itemText: String = item as String
                mTopTitleText.text = itemText
                // Purchase orders use the normal arrow; processing orders mark the title selected
                // with the blue arrow.
                setShowGoodsType(itemText == "采购单")
                pageIndex = 1
                isPurchaseOrder = (itemText == "采购单")
                val checkText = mFilterTypeText.text.toString()
                // Keeps an order-number filter label in step with the chosen kind; the other three
                // labels are left alone.
                if (!isPurchaseOrder && "采购单号" == checkText) {
                    mFilterTypeText.text = "加工单号"
                    mSearchEdit.hint = "搜索加工单号"
                }
                if (isPurchaseOrder && "加工单号" == checkText) {
                    mFilterTypeText.text = "采购单号"
                    mSearchEdit.hint = "搜索采购单号"
                }
                // The adapter is told the kind before the fetch, so the new rows use the matching
                // layout flag.
                mAdapter?.isPurchaseOrder = isPurchaseOrder
                getPoData()
            }
        }
        dropMenu2Pop?.setCheckItem(mTopTitleText.text.toString())
        dropMenu2Pop?.show(Gravity.TOP)
    }

    /**
     * isNormal true is the purchase-order look: title not selected, black arrow.
     */
    private fun setShowGoodsType(isNormal: Boolean) {
        mTopTitleText.isSelected = !isNormal
        val drawable = resources.getDrawable(if (isNormal) R.drawable.icon_arrow_down_black2 else R.drawable.icon_arrow_down_blue)
        mTopTitleText.setCompoundDrawables(null, null, drawable, null)
        ViewUtil.setRightBtnImg(mTopTitleText, 0, 0, 10, 10)
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context?, isListPage: Boolean) {
            context?.also {
                // List mode needs the higher version; without it the version introduction opens
                // instead and this screen does not start. A null context does nothing.
                if (isListPage && !UserConfigManager.getVersionIsSupper()) {
                    VersionDetailManager.gotoVersionIntroduction(context, "高阶版")
                    return
                }
                context.startActivity(Intent(context, PoActivity::class.java).also { it.putExtra("isListPage", isListPage) })
            }
        }
    }
}
