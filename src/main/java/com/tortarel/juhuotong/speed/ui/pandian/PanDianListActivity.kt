/*
 * Shows a paged, filterable list of stocktaking orders and, depending on how the screen was
 * entered, either opens an order's detail or loads it into the billing flow. The companion
 * launcher checks the user's version and passes an entry tag and a stocktaking type. onCreate then
 * runs initView, initData, initListener and the first getList, in that order. Each filter popup
 * (type, status, date, more filters) writes into the shared mRequestModel, resets pageIndex to 1
 * and calls getList, which replaces the adapter data on page 1 and appends to it on later pages.
 * Creating or editing an order sets BillingDataManager state and sends local broadcasts before
 * MainActivity is started.
 */
package com.tortarel.juhuotong.speed.ui.pandian

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.tortarel.JustErp.lib.style.view.MLinearLayout
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingAddTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPop
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopCallback
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopModel
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PandianOrderSearchRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PandianModel
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFStockTakingAddType
import com.tortarel.juhuotong.speed.model.OrderBillingEnum
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import com.tortarel.juhuotong.speed.ui.home.popu.PandianOrderFilterPopu
import com.tortarel.juhuotong.speed.ui.modifyorder.ModifyOrderActivity
import com.tortarel.juhuotong.speed.ui.setting.activity.UserListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 *盘点单列表
 */
class PanDianListActivity : BaseActivity() {
    companion object {
        /**
         * Entry tags compared against the "from" extra. mPutFrom falls back to the same text as
         * FROM_MINE, so a launch without the extra behaves like the detail-viewing entry.
         */
        const val FROM_BILLING = "开单" //打开选择 更换盘点记录
        const val FROM_MINE = "我的"//查看详情

        @JvmStatic
        @JvmOverloads
        fun startActivity(context: Context?, from: String, type: StocktakingTypeEnum = StocktakingTypeEnum.INVENTORY_SKU) {
            // A null context makes the launch a silent no-op.
            context ?: return

            // Users whose version check fails are sent to the version introduction screen instead,
            // and the list never opens.
            if (!UserConfigManager.getVersionIsSupper()) {
                VersionDetailManager.gotoVersionIntroduction(context, "高阶版")
                return
            }

            val intent = Intent(context, PanDianListActivity::class.java)

            intent.putExtra("from", from)
            // Passed as a serializable extra and read back in initData with getSerializableExtra.
            intent.putExtra("stocktakingType", type)
            context.startActivity(intent)
        }
    }

    private val mPutFrom: String by lazy { intent.getStringExtra("from") ?: "我的" }
    /**
     * Replaced in initData, and set to null when the type popup selects "全部", because that item
     * carries no enum data.
     */
    private var mStocktakingTypeEnum: StocktakingTypeEnum? = StocktakingTypeEnum.INVENTORY_SKU
    private val mFilterLl: LinearLayout by lazy { findViewById(R.id.filter_ll) }
    private val mTypeLl: MLinearLayout by lazy { findViewById(R.id.type_ll) }
    private val mTypeTv: TextView by lazy { findViewById(R.id.type_tv) }
    /**
     * One-based page number. Every filter change and refresh resets it to 1, load-more increments
     * it, and a failed load-more steps it back.
     */
    private var pageIndex = 1
    /**
     * Also the end-of-list threshold: any page that returns fewer than 50 rows stops further
     * load-more.
     */
    private val pageSize = 50
    private val mRefreshLayout: SmartRefreshLayout by lazy { findViewById(R.id.refreshlayout) }
    private val mRecycleView: androidx.recyclerview.widget.RecyclerView by lazy { findViewById(R.id.recyclerView) }
    private val mAdapter: PandianAdapter by lazy { PandianAdapter() }
    private val mChooseStatusBtn: View by lazy { findViewById(R.id.layout_status) }
    private val mChooseDateBtn: View by lazy { findViewById(R.id.layout_date) }
    private val mFilterBtn: View by lazy { findViewById(R.id.layout_more_filter) }
    private val mDateText: TextView by lazy { findViewById(R.id.tv_date) }
    private val mAddBtn: TextView by lazy { findViewById(R.id.right_title_text_view) }
    /**
     * Declared var because the more-filter popup can replace the whole model on commit.
     */
    private var mRequestModel = PandianOrderSearchRequestModel()
    /**
     * Created on first use and then reused, so its items and listeners are attached only once.
     */
    private var mStatusPopu: MulCheckPopu? = null
    private var mDatePopu: DropMenuPopu? = null
    /**
     * Default type selection. The same instance sits in mTypeList and starts as mSelectType, so
     * the popup first opens with this entry selected.
     */
    private val mTypeInventorySku = TopModelSingleSelectPopModel(StocktakingTypeEnum.INVENTORY_SKU.des, StocktakingTypeEnum.INVENTORY_SKU.des, true, StocktakingTypeEnum.INVENTORY_SKU)
    /**
     * The "全部" entry has an empty value and no data. Choosing it leaves the type enum null and
     * sends an empty stockType.
     */
    private val mTypeList = arrayListOf(
            TopModelSingleSelectPopModel("", "全部", false),
            mTypeInventorySku,
            TopModelSingleSelectPopModel(StocktakingTypeEnum.WAREHOUSE.des, StocktakingTypeEnum.WAREHOUSE.des, false, StocktakingTypeEnum.WAREHOUSE)
    )
    private var mSelectType: TopModelSingleSelectPopModel = mTypeInventorySku
    private var datePickerWindow: DatePickerWindow? = null
    /**
     * These labels are matched as literal strings in bindDate and the date popup listener, and
     * "自定义" opens the custom range picker.
     */
    private var mDateArray = arrayOf("今天", "昨天", "近7天", "近30天", "自定义")
    private var mOrderFilterPopu: PandianOrderFilterPopu? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pan_dian_list)
        initView()
        // initData runs after setContentView because it may hide views through the lazy
        // findViewById delegates. getList runs last so that the request already holds the launch
        // values.
        initData()
        initListener()
        getList()
    }

    private fun initData() {
        // The nullable cast turns a missing extra into null, which falls back to INVENTORY_SKU.
        val type = intent.getSerializableExtra("stocktakingType") as StocktakingTypeEnum?
        mStocktakingTypeEnum = type ?: StocktakingTypeEnum.INVENTORY_SKU
        // The request carries the enum's des text as the stock type, or an empty string when no
        // enum is set.
        mRequestModel.stockType = mStocktakingTypeEnum?.des ?: ""
        // When opened from billing, the search is pinned to the currently selected warehouse with
        // empty dates, and the filter bar and add button are hidden, so the user only picks among
        // existing orders.
        if (FROM_BILLING == mPutFrom) {
            val selectedHouse = WarehouseManager.getSelectWareHouseEntity()
            mRequestModel.isDefaultSearch = true
            mRequestModel.wmsCoId = selectedHouse?.wmsCoId
            mRequestModel.wmsName = selectedHouse?.wmsCoName
            mRequestModel.beginDate = ""
            mRequestModel.endDate = ""
            mRequestModel.dateStr = ""
            mFilterLl.setNewVisibility(View.GONE)
            mAddBtn.setNewVisibility(View.GONE)
        }
    }

    private fun initView() {
        initTitleLayout("盘点单")
        // Binds the adapter to the RecyclerView before the empty view is set.
        mAdapter.bindToRecyclerView(mRecycleView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
    }

    private fun initListener() {
        mAddBtn.text = "新增"
        mAddBtn.setOnClickListener {
            val orderType = BillingDataManager.getInstance().orderType
            // A confirmation is needed only when billing already holds a different order type and
            // has selected SKUs. Otherwise the user goes straight to billing.
            if (orderType != OrderType.STOCKTAKING && !BillingDataManager.getInstance().allSkuArray.isNullOrEmpty()) {
                var tip = ""
                when (orderType) {
                    OrderType.SALE_ORDER -> tip = "销售单"
                    OrderType.PURCHASE_ORDER -> {
                        // For purchase orders, the wording depends on whether a poId is present.
                        tip = if (BillingDataManager.getInstance().poId.isNullOrEmpty()) {
                            "无采购进货"
                        } else {
                            "采购进货"
                        }
                    }
                    OrderType.BUY_ORDER -> tip = "采购单"
                    OrderType.REQUISITION -> tip = "调拨单"
                    else -> {}
                }
                // On confirm, the clear-cache broadcast is sent before gotoMainActivity.
                // Dismissing the dialog leaves the user on this list.
                JhtDialog.showConfirm(this, " 开单页面存在${tip}已选的商品数据，切换商品数据将被清空，确定切换?") {
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE)
                    gotoMainActivity()
                }
            } else {
                gotoMainActivity()
            }
        }
        mTypeLl.preventMultipoint(this).subscribe {
            showTypePopu()
        }
        mChooseStatusBtn.setOnClickListener {
            showStatusPopu()
        }
        mChooseDateBtn.setOnClickListener {
            showDatePopu()
        }
        mFilterBtn.setOnClickListener {
            showMoreFilterPopu()
        }
        mAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            val item = mAdapter.getItem(i) ?: return@setOnItemClickListener
            val ioId = item.ioId ?: return@setOnItemClickListener
            // The "我的" entry opens the read-only detail. Any other entry, including billing, asks
            // how the order should be used.
            if (FROM_MINE == mPutFrom) {
                PandianDetailActivity.startActivity(this@PanDianListActivity, ioId, item.isWarehouse())
            } else {
                showDFStockHint(item)
            }
        }
        // Resetting to page 1 makes the next response replace the list instead of appending to it.
        mRefreshLayout.setOnRefreshListener { refreshlayout: RefreshLayout ->
            pageIndex = 1
            getList()
        }
        // The page is advanced before the request, and onError steps it back if the request fails.
        mAdapter.setOnLoadMoreListener({
            pageIndex++
            getList()
        }, mRecycleView)
    }

    private fun showDFStockHint(item: PandianModel) {
        // The first callback opens ModifyOrderActivity for a result with this order's ioId. The
        // second loads the order into the billing state through gotoModify.
        DFStockTakingAddType.showNow(supportFragmentManager, {
            ModifyOrderActivity.startActivityForResult(this@PanDianListActivity, "盘点单", item.ioId)
        }, {
            gotoModify(item)
        })

    }

    private fun gotoModify(item: PandianModel) {
        val instance = BillingDataManager.getInstance()
        // Billing state is cleared first so nothing from a previous order survives. The order
        // type, id, stocktaking type, add type, goods remarks, warehouse and remark are then
        // filled from this order.
        instance.clear()
        instance.orderType = OrderType.STOCKTAKING
        val ioId = item.ioId
        instance.setAllocateOrderIOID(ioId ?: "")
        // The order's warehouse flag selects WAREHOUSE. Any other order is treated as
        // INVENTORY_SKU.
        BillingDataManager.getInstance().stocktakingTypeEnum = if (item.isWarehouse()) {
            StocktakingTypeEnum.WAREHOUSE
        } else {
            StocktakingTypeEnum.INVENTORY_SKU
        }
        BillingDataManager.getInstance().stocktakingAddTypeEnum = StocktakingAddTypeEnum.ADD
        instance.goodsRemarkMap.clear()
        run {
            // A warehouse entity is built from the order's warehouse id and name and made the
            // globally selected warehouse.
            val entity = WareHouseEntity()
            entity.wmsCoId = item.wmsCoId
            entity.wmsCoName = item.wmsCoName
            WarehouseManager.updateSelectWareHouse(entity)
        }
        instance.remark = item.remark ?: ""
        val intentUpdate = Intent()
        // The UPDATE marker travels in the edit broadcast, which is sent before MainActivity is
        // brought up.
        intentUpdate.putExtra("orderBillingEnum", OrderBillingEnum.UPDATE)
        intentUpdate.action = ActionConstant.ACTION_EDIT_PAN_DIAN
        LocalBroadcasts.sendLocalBroadcast(intentUpdate)

        startActivity(Intent(this@PanDianListActivity, MainActivity::class.java))
    }

    private fun showTypePopu() {
        // The current mSelectType is passed in, so the popup shows the last choice as selected.
        val pop = TopModelSingleSelectPop.create(this, mTypeList, mSelectType, callback = object : TopModelSingleSelectPopCallback {
            override fun callback(selectModel: TopModelSingleSelectPopModel) {
                mSelectType = selectModel
                // The safe cast yields null for "全部", whose model has no data.
                mStocktakingTypeEnum = selectModel.data as? StocktakingTypeEnum
                // The label falls back to "全部" when no type enum is selected.
                mTypeTv.text = mStocktakingTypeEnum?.des ?: "全部"
                mRequestModel.stockType = mStocktakingTypeEnum?.des ?: ""
                pageIndex = 1
                getList()
            }
        })
        pop.addDimView(mRefreshLayout)
        pop.showAsDropDown(mTypeLl)
        // After dismissal, the type bar stays highlighted only while the selected model is not
        // flagged as default.
        pop.setOnDismissListener { mTypeLl.isSelected = !mSelectType.isDefault }
    }

    private fun gotoMainActivity() {
        // Both broadcasts go out before MainActivity starts, so billing is switched to a new
        // stocktaking order.
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLING)
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NEW_PAN_DIAN)
        startActivity(Intent(this@PanDianListActivity, MainActivity::class.java))
    }

    private fun showDatePopu() {
        // The date popup is built once. Later calls only refresh its checked item and show it.
        if (mDatePopu == null) {
            mDatePopu = DropMenuPopu(this)
            mDatePopu!!.addDimView(mRefreshLayout)
            mDatePopu!!.setOnItemClickListener { s, s1 ->
                //如果是自定义,打开时间选择器
                if (s == "自定义") {
                    showDatePickerWindow()
                    return@setOnItemClickListener
                }
                // For preset ranges, dateStr holds the label itself, which getDateCheckItemStr and
                // setDateText rely on.
                mRequestModel.dateStr = s
                bindDate(s)
                pageIndex = 1
                getList()
            }
            // Closing the popup recomputes the label and highlight, which undoes the forced
            // highlight set just below.
            mDatePopu!!.setOnDismissListener { setDateText() }
            mDatePopu!!.initItems(*mDateArray)
        }
        // The button is highlighted while the popup is open.
        mChooseDateBtn.isSelected = true
        mDatePopu!!.setCheckItem(getDateCheckItemStr())
        mDatePopu!!.showAsDropDown(mChooseDateBtn)
    }

    /**
     * Custom ranges are stored as two dot-separated parts joined by "-", and preset labels contain
     * no "-", so a dash means "自定义". An empty dateStr from the billing entry matches no item.
     */
    private fun getDateCheckItemStr(): String {
        val dateStr = mRequestModel.dateStr
        if (dateStr.contains("-")) {
            return "自定义"
        }
        return dateStr
    }

    /**
     * Offsets are in days relative to today. "近7天" spans -6 to 0, which is seven days including
     * today, and "近30天" spans -29 to 0. "自定义" and unknown labels leave the dates unchanged.
     */
    private fun bindDate(item: String) {
        when (item) {
            "今天" -> {
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, 0)
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
            }
            "昨天" -> {
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -1)
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, -1)
            }
            "近7天" -> {
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -6)
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
            }
            "近30天" -> {
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -29)
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
            }
            else -> {
            }
        }
    }

    private fun showDatePickerWindow() {
        if (datePickerWindow == null) {
            // The picker is created once with the dates that were current at that moment. The
            // initDate call after show re-syncs it with the current range each time.
            datePickerWindow = DatePickerWindow(this, mRequestModel.beginDate, mRequestModel.endDate) { startDate, endDate ->
                mRequestModel.beginDate = startDate
                mRequestModel.endDate = endDate
                pageIndex = 1
                // substring(5) drops the first five characters, which is the "yyyy-" prefix of a
                // year-month-day string. Dashes then become dots, and the two parts are joined
                // with "-", giving MM.dd-MM.dd. If either string is too short, the label keeps its
                // old value but the query still runs.
                if (startDate.length > 5 && endDate.length > 5) {
                    mRequestModel.dateStr = startDate.substring(5, startDate.length).replace("-", ".") + "-" + endDate.substring(5, endDate.length).replace("-", ".")
                    setDateText()
                }
                getList()
            }
        }
        datePickerWindow!!.show()
        datePickerWindow!!.initDate(mRequestModel.beginDate, mRequestModel.endDate)
    }

    /**
     * An empty dateStr is shown as "近7天". The button is highlighted only when the shown label
     * differs from "近7天".
     */
    private fun setDateText() {
        var dateStr = mRequestModel.dateStr
        if (StringUtil.isEmpty(dateStr)) {
            dateStr = "近7天"
        }
        mChooseDateBtn.isSelected = dateStr != "近7天"
        mDateText.text = dateStr
    }

    private fun showStatusPopu() {
        // The status popup is built once, with "待确认" (WaitConfirm) pre-checked to match the
        // default that setStatusText treats as unfiltered.
        if (mStatusPopu == null) {
            val list = ArrayList<MulCheckModel>()
            list.add(MulCheckModel("待确认", "WaitConfirm", true))
            list.add(MulCheckModel("已确认", "Confirmed", false))
            list.add(MulCheckModel("已作废", "Cancelled", false))
            mStatusPopu = MulCheckPopu(this)
            mStatusPopu!!.setNeedResetAll(false)
            mStatusPopu!!.addDimView(mRefreshLayout)
            mStatusPopu!!.setModels(list)
            mStatusPopu!!.setOnCommitListener(OnCommitListener { checkedModels: Any?, data: String? ->
                val list2 = checkedModels as List<MulCheckModel>?
                mRequestModel.statuss.clear()
                if (!list2.isNullOrEmpty()) {
                    for (model in list2) {
                        // The status codes from each model's data, not the display names, are sent
                        // to the server.
                        mRequestModel.statuss.add(model.data as String)
                    }
                    setStatusText()
                }
                pageIndex = 1
                getList()
            })
            mStatusPopu!!.setOnDismissListener { setStatusText() }
        }
        mChooseStatusBtn.isSelected = true
        mStatusPopu!!.showAsDropDown(mChooseStatusBtn)
    }

    private fun setStatusText() {
        // The button is highlighted unless the selection is exactly WaitConfirm. An empty list has
        // size 0, so it also counts as filtered.
        val isCheckAll = mRequestModel.statuss.size != 1 || mRequestModel.statuss[0] != "WaitConfirm"
        mChooseStatusBtn.isSelected = isCheckAll
    }

    private fun showMoreFilterPopu() {
        if (mOrderFilterPopu == null) {
            mOrderFilterPopu = PandianOrderFilterPopu(this)
            mOrderFilterPopu!!.addDimView(mRefreshLayout)
            // The popup commits either a command string, which opens a goods or user picker, or a
            // complete replacement request model.
            mOrderFilterPopu!!.setOnCommitListener { data ->
                if (data is String) {
                    if (data == "chooseGoods") {
                        chooseGoods()
                    } else if (data == "chooseUser") {
                        chooseUser()
                    }
                } else if (data != null) {
                    // The popup's model becomes the request as a whole, including the fields that
                    // the other filters write.
                    mRequestModel = data as PandianOrderSearchRequestModel
                    pageIndex = 1
                    getList()
                }
            }
            mOrderFilterPopu!!.setOnDismissListener { setFilterSelect() }
        }
        mFilterBtn.isSelected = true
        // The current request is pushed into the popup on every show, so it reflects changes made
        // through the other filters.
        mOrderFilterPopu!!.setData(mRequestModel)
        mOrderFilterPopu!!.showAsDropDown(mFilterBtn)
    }

    private fun setFilterSelect() {
        // The more-filter button is highlighted when any of the order id, goods ids, SKU ids,
        // warehouse or creator filters is set.
        val isCheckAll: Boolean = !(mRequestModel.ioId.isNullOrEmpty())
                || !(mRequestModel.iIds.isNullOrEmpty())
                || !(mRequestModel.skuIds.isNullOrEmpty())
                || !(mRequestModel.wmsCoId.isNullOrEmpty())
                || !(mRequestModel.creator.isNullOrEmpty())
        mFilterBtn.isSelected = isCheckAll
    }

    //选择商品
    private fun chooseGoods() {
        val intent = Intent(this, ChooseGoodsOrSkuActivity::class.java)
        // Request code 105 is the one handled as the goods choice in onActivityResult.
        startActivityForResult(intent, 105)
    }

    private fun chooseUser() {
        UserListActivity.startActivityForResult2Select(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For the goods picker, RESULT_OK carries a single SKU, while RESULT_CANCELED with data
        // carries a whole product.
        if (requestCode == 105 && data != null) {
            if (resultCode == RESULT_OK) {
                val skuCheckModel = data.getSerializableExtra("sku") as SkuCheckModel?
                if (mOrderFilterPopu != null && skuCheckModel != null) {
                    // The label shows the style id plus the SKU property values, and the SKU id is
                    // passed as the filter.
                    mOrderFilterPopu!!.setGoodsText(skuCheckModel.iId + " " + skuCheckModel.propertiesValue, "",
                            skuCheckModel.skuId)
                }
            } else if (resultCode == RESULT_CANCELED) {
                val model = data.getSerializableExtra("productModel") as ProductModel?
                if (model != null && mOrderFilterPopu != null) {
                    // A whole product passes its iId both as the label and as the second argument,
                    // with an empty SKU id.
                    mOrderFilterPopu!!.setGoodsText(model.iId, model.iId, "")
                }
            }
        } else if (resultCode == RESULT_OK) {
            // Every request code other than 105 is handled only on RESULT_OK.
            if (requestCode == UserListActivity.REQUEST_CODE) {
                val userModel = data!!.getSerializableExtra("userModel") as UserModel?
                if (mOrderFilterPopu != null) {
                    mOrderFilterPopu!!.setSellerModel(userModel)
                }
            } else if (requestCode == 10) {
                // Request code 10 and any other successful result both reload from page 1.
                pageIndex = 1
                getList()
            } else {
                pageIndex = 1
                getList()
            }
        }
    }

    private fun getList() {
        // A progress indicator is shown for every request, including load-more, and both callbacks
        // dismiss it.
        showProgress()
        InOutApi.loadStockInouts(mRequestModel, pageIndex, pageSize, object : OkHttpCallback<java.util.ArrayList<PandianModel>>() {
            override fun onResponse(code: Int, response: java.util.ArrayList<PandianModel>, id: Int) {
                dismissProgress()
                // Page 1 replaces the adapter data and ends any pull-to-refresh in progress.
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh()
                    mAdapter.setNewData(response)
                } else {
                    mAdapter.addData(response)
                }
                // A short page ends paging, for example 23 rows against a page size of 50. A full
                // page 1 makes no load-more call. A full later page marks load-more complete so
                // the next page can be requested.
                if (response.size < pageSize) {
                    mAdapter.loadMoreEnd()
                } else if (pageIndex > 1) {
                    mAdapter.loadMoreComplete()
                }
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                // Every failure shows the server's error message in a dialog.
                JhtDialog.showError(this@PanDianListActivity, errorMessage)
                // On a failed load-more pageIndex is stepped back, so the next load-more asks
                // for the failed page again.
                if (pageIndex == 1) {
                    // A failed page-1 load only stops the refresh indicator and leaves the rows
                    // already shown in place.
                    mRefreshLayout.finishRefresh()
                } else {
                    pageIndex--
                    mAdapter.loadMoreFail()
                }
            }
        })
    }
}
