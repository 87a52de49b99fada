/*
 * Shows a paged list of held transfer (allocation) orders and lets the user filter, delete or
 * reopen them. All filters live in one HangRequestModel. Each picker (date, operator, out and in
 * warehouse, more) writes into it, resets currentIndex to 1 and calls getData. getData saves the
 * model as JSON before each request, and initRequestModel reads it back on the next launch for the
 * same user. Tapping a row loads the full order, fills the BillingDataManager singleton,
 * broadcasts an edit action and opens MainActivity.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPop
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopCallback
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.order.HangRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.order.HangOrderApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.AllocateWarehouseEntity
import com.tortarel.juhuotong.speed.model.HangFilterMorePopuModel
import com.tortarel.juhuotong.speed.model.OrderBillingEnum
import com.tortarel.juhuotong.speed.ui.home.adapter.TransferHangAdapter
import com.tortarel.juhuotong.speed.ui.home.popu.HangFilterMorePopu
import com.tortarel.juhuotong.speed.ui.setting.activity.UserListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 调拨单挂单列表
 */
class TransferHangListActivity : BaseActivity() {
    private val mDateTv by lazy { findViewById<TextView>(R.id.tv_date) }
    private val mUserTv by lazy { findViewById<TextView>(R.id.tv_user) }
    private val mOutWmsTv by lazy { findViewById<TextView>(R.id.tv_wms_out) }
    private val mInWmsTv by lazy { findViewById<TextView>(R.id.tv_wms_in) }
    private val mMoreTv by lazy { findViewById<TextView>(R.id.tv_more) }

    /**
     * Labels for the date drop-down, in display order. bindDate handles the first four. The last
     * one, "自定义" (custom), opens the date picker instead of setting a fixed range.
     */
    private val mDateArray = arrayOf("今天", "昨天", "近7天", "近30天", "自定义")
    private var mDatePopu: DropMenuPopu? = null

    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val mRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }
    /**
     * The single filter model behind every request. Picker callbacks change it in place, and it is
     * saved as JSON on every getData call.
     */
    private val mRequestModel = HangRequestModel()
    private val mAdapter = TransferHangAdapter()
    /**
     * The 1-based page number sent to getHangOrders. A value of 1 means the response replaces the
     * list; any higher value appends to it.
     */
    private var currentIndex = 1
    private var pageSize = 50
    var datePickerWindow: DatePickerWindow? = null

    /**
     * initView runs before initRequestModel so the request type is set before cached filters are
     * restored. getData runs last, so the first request already uses the restored filters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_requestion_hang_list)
        initView()
        initRequestModel()
        initListener()
        getData()
    }

    private fun initView() {
        initTitleLayout("加载挂单")
        // The same "AllocateInout" type is passed to deleteHangOrder and HangListLogActivity, so
        // all three calls refer to the same kind of held order.
        mRequestModel.hangOrderType = "AllocateInout"
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_empty)
    }

    private fun initListener() {
        mRefreshLayout.setOnRefreshListener {
            currentIndex = 1
            getData()
        }

        mAdapter.setOnLoadMoreListener {
            currentIndex++
            getData()
        }

        // Child views are told apart by id. btn_del asks for confirmation and then deletes. Any
        // other child opens the log screen for that held order.
        mAdapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, view, i ->
            if (view.id == R.id.btn_del) {
                JhtDialog.showConfirm(this, "确认删除？") {
                    // A missing item falls back to an empty hangId, and the delete request is
                    // still sent with that empty id.
                    val hangId = mAdapter.getItem(i)?.hangId ?: ""
                    deleteItem(hangId, i)
                }
                return@OnItemChildClickListener
            }

            val hangId = mAdapter.getItem(i)?.hangId ?: ""
            HangListLogActivity.startActivity(this, hangId, "AllocateInout")
        })

        // Rows in the deleted-status view cannot be opened for editing. Taps on them are ignored
        // until another status filter is chosen.
        mAdapter.setOnItemClickListener { _, _, i ->
            if (!mAdapter.isCancelStatus) {
                val hangId = mAdapter.getItem(i)?.hangId ?: ""
                getDetail(hangId)
            }
        }
    }

    /**
     * The filters are saved before the request is sent, so a filter change persists even if the
     * request fails.
     */
    internal fun getData() {
        cacheRequestModel()

        showProgress()
        HangOrderApi.getHangOrders(mRequestModel, currentIndex, pageSize).autoDispose2MainE(this)
            .subscribe(
                {
                    // The cancel state comes from the status filter used for this request,
                    // compared without regard to case. The adapter uses it to block row taps.
                    mAdapter.isCancelStatus =
                        ("deleted".equals(mRequestModel.status, ignoreCase = true))
                    if (currentIndex == 1) {
                        mRefreshLayout.finishRefresh(true)
                        mAdapter.setNewData(it)
                    } else {
                        mAdapter.addData(it)
                    }

                    // A full page (for example 50 rows with pageSize 50) means another page may
                    // exist, so load-more stays on. A shorter page ends paging.
                    if (it.size >= pageSize)
                        mAdapter.loadMoreComplete()
                    else
                        mAdapter.loadMoreEnd()

                    dismissProgress()
                },
                {
                    if (mRefreshLayout.isRefreshing)
                        mRefreshLayout.finishRefresh()
                    // A failed load-more steps currentIndex back, so the next load-more asks for
                    // the same page again instead of skipping it.
                    if (currentIndex > 1) {
                        currentIndex--
                        mAdapter.loadMoreFail()
                    }

                    JhtDialog.showError(this, it.message)
                    dismissProgress()
                }
            )
    }

    /**
     * position is the adapter index captured when the delete button was tapped. The row at that
     * index is removed only after the server confirms the delete.
     */
    private fun deleteItem(hangId: String, position: Int) {
        showProgress()
        HangOrderApi.deleteHangOrder(hangId, "AllocateInout").autoDispose2MainE(this)
            .subscribe(
                {
                    dismissProgress()
                    mAdapter.remove(position)
                    showToast("删除成功")
                },
                {
                    dismissProgress()
                    JhtDialog.showError(this, it.message)
                }
            )
    }

    /**
     * 获取单据详情
     */
    private fun getDetail(hangId: String) {
        showProgress()
        HangOrderApi.getHangOrder(hangId).autoDispose2MainE(this)
            .subscribe(
                {
                    dismissProgress()
                    gotoModify(it)
                }, {
                    dismissProgress()
                    JhtDialog.showError(this, it.message)
                }
            )
    }

    //跳转到修改订单界面
    private fun gotoModify(model: OrderDetailModel) {
        // The singleton is cleared first so that nothing from an earlier billing session mixes
        // with the held order being reopened.
        val billingDataManager = BillingDataManager.getInstance()
        billingDataManager.clear()
        billingDataManager.orderType = OrderType.REQUISITION
        billingDataManager.hangKey = model.hangId

        billingDataManager.setAllocateOrderIOID(model.ioId ?: "")

        // A null item list becomes an empty list, so addSkus always gets a list, possibly empty.
        val checkSkuList = (model.items ?: arrayListOf()).map { changeSkuCheckModel(it) }
        billingDataManager.addSkus(checkSkuList)

        // Maps the order's warehouses onto the edit entity. The in-warehouse company and warehouse
        // become linkCoId and linkWhId. The out side becomes wmsCoId and wmsWhId.
        val allocateWarehouse = AllocateWarehouseEntity()
        billingDataManager.remark = model.remark ?: ""
        allocateWarehouse.linkCoId = model.inWmsCoId
        allocateWarehouse.linkWhId = model.inWhId
        allocateWarehouse.wmsCoId = model.wmsCoId
        allocateWarehouse.wmsWhId = model.outWhId
        allocateWarehouse.hangId = model.hangId

        val intent = Intent()
        intent.putExtra("orderBillingEnum", OrderBillingEnum.HANG_ORDER)
        intent.putExtra("allocateware", allocateWarehouse)
        intent.action = ActionConstant.ACTION_EDITALLOCATE_ORDER
        // The edit intent is broadcast before MainActivity starts. It is only received by
        // listeners that are already registered at that moment.
        LocalBroadcasts.sendLocalBroadcast(intent)

        startActivity(Intent(this, MainActivity::class.java))
    }

    /**
     * Copies one order line into a SkuCheckModel. checkedQty takes rQty when it parses above zero
     * and otherwise falls back to qty. For example, rQty "3" with qty 5 gives 3, while rQty "0"
     * with qty 5 gives 5.
     */
    fun changeSkuCheckModel(item: OrderDetailModel.OrderSkuItem): SkuCheckModel {
        val skuCheckModel = SkuCheckModel()
        skuCheckModel.name = item.name
        skuCheckModel.ioiId = item.ioiId
        skuCheckModel.skuId = item.skuId
        skuCheckModel.checkedQty = if (item.rQty.parseInt() > 0) item.rQty.parseInt() else item.qty
        skuCheckModel.iId = item.iId
        skuCheckModel.bin = item.bin
        skuCheckModel.pic = item.pic
        skuCheckModel.propertiesValue = item.propertiesValue
        skuCheckModel.stockQty = item.stockQty
        skuCheckModel.qty = item.qty.toString()
        skuCheckModel.rQty = item.rQty

        return skuCheckModel
    }

    /**
     * Dispatches filter-bar taps on the view's String tag. A view without a tag, or with a
     * non-String tag, fails the cast. Tags not listed here do nothing.
     */
    fun onItemClick(v: View) {
        when (v.tag as String) {
            "日期" -> {
                showDatePop()
            }
            "更多" -> {
                showMorePop()
            }
            "操作员" -> {
                UserListActivity.startActivityForResult2SelectAll(this)
            }
            "调入仓",
            "调出仓" -> {
                // One method handles both warehouse filters. The flag is true only for the
                // in-warehouse ("调入仓") tag.
                showWarehouse(v.tag as String == "调入仓")
            }
            else -> {

            }
        }
    }

    /**
     * The date popup is created on first use and reused afterwards. Each time it opens, its
     * checked item is set from the current dateStr.
     */
    private fun showDatePop() {
        if (mDatePopu == null)
            mDatePopu = getDropMenuPop(mDateArray, "日期")

        mDatePopu?.setCheckItem(getDateCheckItemStr())
        mDatePopu?.showAsDropDown(mDateTv)
    }

    private fun getDropMenuPop(items: Array<String>, tag: String): DropMenuPopu {
        val popu = DropMenuPopu(this)
        popu.addDimView(mRefreshLayout)
        popu.setTag(tag)
        popu.setOnItemClickListener(mDropItemClickListener)
        // Only the date popup refreshes its label on dismiss. This runs after both preset picks
        // and custom picks.
        popu.setOnDismissListener { if (tag == "日期") setDateText() }
        popu.initItems(*items)
        return popu
    }

    /**
     * An empty dateStr is shown as the default "近7天" (last 7 days). The label is highlighted only
     * when it shows something other than that default.
     */
    private fun setDateText() {
        var dateStr = mRequestModel.dateStr
        if (StringUtil.isEmpty(dateStr)) {
            dateStr = "近7天"
        }

        mDateTv.isSelected = (dateStr != "近7天")
        mDateTv.text = dateStr
    }

    /**
     * Custom ranges are stored as "MM.dd-MM.dd" and are the only values containing "-". They map
     * back to the "自定义" entry; preset labels are returned unchanged. dateStr must not be null
     * here.
     */
    private fun getDateCheckItemStr(): String {
        val dateStr = mRequestModel.dateStr
        if (dateStr!!.contains("-")) {
            return "自定义"
        }
        return dateStr
    }

    /**
     * For the date tag, a preset label sets the range and reloads page 1. "自定义" returns early and
     * opens the picker, which reloads later from its own callback. Clicks with any other tag skip
     * the date handling and just reload page 1.
     */
    val mDropItemClickListener = DropMenuPopu.onItemClickListener { item, tag ->
        when (tag) {
            "日期" -> {
                mRequestModel.dateStr = item
                if ("自定义" == item) {
                    showDatePickerWindow()
                    return@onItemClickListener
                }
                bindDate(item)
            }
        }
        currentIndex = 1
        getData()
    }

    /**
     * Turns a preset label into begin and end dates using day offsets to getNextDay. "近7天" spans
     * offsets -6 to 0, which is seven day values including both ends; "近30天" spans -29 to 0. Any
     * other label, such as a custom range, leaves the dates unchanged.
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

    /**
     * 显示自定义日期
     */
    private fun showDatePickerWindow() {
        // The picker is built once and its callback is fixed at creation. Later openings reuse the
        // same window and only resync its dates through initDate.
        if (null == datePickerWindow) {
            datePickerWindow = DatePickerWindow(
                this, mRequestModel.beginDate, mRequestModel.endDate
            ) { bday, eday ->
                mRequestModel.beginDate = bday
                mRequestModel.endDate = eday
                currentIndex = 1
                // Each date is expected as yyyy-MM-dd. substring(5) drops the year and its dash,
                // and the remaining dashes become dots, so the label reads "MM.dd-MM.dd". If
                // either string is too short, the label is not rebuilt, but the data is still
                // reloaded.
                if (bday.length > 5 && eday.length > 5) {
                    mRequestModel.dateStr =
                        "${bday.substring(5, bday.length).replace("-", ".")}-" +
                                eday.substring(5, eday.length).replace("-", ".")
                    setDateText()
                }
                getData()
            }
        }
        datePickerWindow?.show()
        // Reloads the picker with the current range, since the constructor arguments only applied
        // when the window was first created.
        datePickerWindow?.initDate(mRequestModel.beginDate, mRequestModel.endDate)
    }

    /**
     * Holds the last state of the "more" filter. It is passed into each new popup so earlier
     * choices show up again.
     */
    private var mMoreFilterModel = HangFilterMorePopuModel()
    private var mFilterMorePopu: HangFilterMorePopu? = null
    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 105 returns a goods choice for the "more" popup. It is ignored when no
        // popup exists and never reaches the operator branch below.
        if (requestCode == 105) {
            if (mFilterMorePopu == null) return

            if (data != null) {
                // RESULT_OK carries a single SKU and filters by skuId. RESULT_CANCELED with data
                // carries a product and filters by its iId. No data at all clears the goods
                // filter.
                if (resultCode == RESULT_OK) {
                    val sku = data.getSerializableExtra("sku") as SkuCheckModel
                    mFilterMorePopu?.updateGood(
                        sku.iId + " " + sku.propertiesValue,
                        null,
                        sku.skuId
                    )
                } else if (resultCode == RESULT_CANCELED) {
                    val productModel = data.getSerializableExtra("productModel") as ProductModel
                    mFilterMorePopu?.updateGood(productModel.iId, productModel.iId, null)
                }
            } else {
                mFilterMorePopu?.updateGood("", null, null)
            }
            return
        }

        // data is assumed non-null on an OK result from the user list.
        if (resultCode == RESULT_OK && requestCode == UserListActivity.REQUEST_CODE) {
            val userModel: UserModel = data!!.getSerializableExtra("userModel") as UserModel
            // An empty coId marks the "all staff" choice. The operator id becomes empty and the
            // label becomes "全部员工" (all staff).
            if (StringUtil.isEmpty(userModel.coId)) {
                userModel.name = "全部员工"
                userModel.id = ""
            }
            mUserTv.text = userModel.name
            mRequestModel.operator = userModel.id
            mRequestModel.operatorName = userModel.name
            currentIndex = 1
            getData()
        }
    }

    private fun showMorePop() {
        mMoreTv.isSelected = true

        // A new popup is built on every opening. Its callback replaces the stored filter model and
        // copies skuId, iId and the delete status into the request before reloading page 1.
        mFilterMorePopu = HangFilterMorePopu.create(this, mMoreFilterModel) {
            mMoreFilterModel = it
            mRequestModel.skuId = it.skuId
            mRequestModel.iId = mMoreFilterModel.iId
            mRequestModel.status = mMoreFilterModel.deleteStatus
            currentIndex = 1
            getData()
        }
        mFilterMorePopu!!.addDimView(mRefreshLayout)
        mFilterMorePopu?.showAsDropDown(mMoreTv)
        // The "more" label stays highlighted after dismiss only while the filter differs from its
        // default.
        mFilterMorePopu?.setOnDismissListener { mMoreTv.isSelected = !mMoreFilterModel.isDefault }
    }

    /**
     * Each warehouse list starts with an "全部" (all) entry that carries no data. A list size of 1
     * therefore means the warehouses have not been loaded yet.
     */
    private val mAllWareHouseModel = TopModelSingleSelectPopModel("全部", "全部", true)
    val mShowWareHouseList = arrayListOf(mAllWareHouseModel)
    var mSelectWareHouseModel = mAllWareHouseModel
    private val mAllLinkWareHouseModel = TopModelSingleSelectPopModel("全部", "全部", true)
    val mShowLinkWareHouseList = arrayListOf(mAllLinkWareHouseModel)
    var mSelectLinkWareHouseModel = mAllLinkWareHouseModel

    private fun showWarehouse(isLinkW: Boolean) {
        // The list is loaded the first time either picker is opened. The method then calls itself
        // once the data arrives, but only if some warehouses came back; otherwise the next tap
        // tries again.
        if ((!isLinkW && mShowWareHouseList.size == 1) || (isLinkW && mShowLinkWareHouseList.size == 1)) {
            WarehouseManager.getDiaoBoWarehouseList(this) {
                for (warehouse in it) {
                    val model = TopModelSingleSelectPopModel(
                        warehouse.wareHouseName,
                        warehouse.wareHouseName,
                        false,
                        warehouse
                    )
                    // The same model objects go into both lists, so one load fills the out and in
                    // pickers together.
                    mShowWareHouseList.add(model)
                    mShowLinkWareHouseList.add(model)
                    // Restores the highlighted entry from cached filters by matching company id
                    // and warehouse id. The out side compares against wmsCoId and outWhId, and the
                    // in side against inWmsCoId and inWhId.
                    if (StringUtil.isNotEmpty(mRequestModel.wmsCoId)
                        && warehouse.wmsCoId == mRequestModel.wmsCoId
                        && warehouse.whId == mRequestModel.outWhId
                    ) {
                        mSelectWareHouseModel = model
                    }
                    if (StringUtil.isNotEmpty(mRequestModel.inWmsCoId)
                        && warehouse.wmsCoId == mRequestModel.inWmsCoId
                        && warehouse.whId == mRequestModel.inWhId
                    ) {
                        mSelectLinkWareHouseModel = model
                    }
                }

                if (it.isNotEmpty()) showWarehouse(isLinkW)
            }
            return
        }

        if (isLinkW) {
            mInWmsTv.isSelected = true
        } else {
            mOutWmsTv.isSelected = true
        }
        val wareHousePop = TopModelSingleSelectPop.create(
            this,
            if (isLinkW) mShowLinkWareHouseList else mShowWareHouseList,
            if (isLinkW) mSelectLinkWareHouseModel else mSelectWareHouseModel,
            if (isLinkW) "搜索调入仓" else "搜索调出仓",
            object :
                TopModelSingleSelectPopCallback {
                override fun callback(selectModel: TopModelSingleSelectPopModel) {
                    // Picking "全部" gives null data. The ids then become null and the label returns
                    // to its placeholder text, which clears that warehouse filter.
                    val wareHouse = selectModel.data as? WareHouseEntity
                    if (isLinkW) {
                        mSelectLinkWareHouseModel = selectModel
                        mInWmsTv.text = wareHouse?.wmsCoName ?: "调入仓"
                        mRequestModel.inWmsCoId = wareHouse?.wmsCoId
                        mRequestModel.inWhId = wareHouse?.whId
                        // The placeholder name is also stored as the warehouse name, so a cleared
                        // filter comes back as placeholder text after a restart.
                        mRequestModel.inWmsName = wareHouse?.wmsCoName ?: "调入仓"
                    } else {
                        mSelectWareHouseModel = selectModel
                        mOutWmsTv.text = wareHouse?.wmsCoName ?: "调出仓"
                        mRequestModel.wmsCoId = wareHouse?.wmsCoId
                        mRequestModel.outWhId = wareHouse?.whId
                        mRequestModel.outWmsName = wareHouse?.wmsCoName ?: "调出仓"
                    }
                    currentIndex = 1
                    getData()
                }
            })

        wareHousePop.addDimView(mRefreshLayout)
        wareHousePop.showAsDropDown(mDateTv)
        wareHousePop.setOnDismissListener {
            // Highlight state is worked out from the label text: a label still showing its
            // placeholder counts as unfiltered.
            mInWmsTv.isSelected = mInWmsTv.text != "调入仓"
            mOutWmsTv.isSelected = mOutWmsTv.text != "调出仓"
        }
    }

    /**
     * 缓存筛选条件
     */
    fun cacheRequestModel() {
        // Stamps the current user id so that initRequestModel only restores filters saved by the
        // same user.
        mRequestModel.curUserId = UserInfoManager.getUId()
        mSp.addJustSetting("transHangRequest", JSON.toJSONString(mRequestModel))
    }

    /**
     * 初始化请求参数
     */
    fun initRequestModel() {
        // An empty cache means first use: the operator defaults to the current user. A cache saved
        // by a different user restores nothing and sets no operator.
        val justSetting = mSp.getJustSetting("transHangRequest", "")
        if (justSetting.isNotEmpty()) {
            val model = JSON.parseObject(justSetting, HangRequestModel::class.java)
            if (model.curUserId.equals(UserInfoManager.getUId())) {
                mRequestModel.operator = model.operator
                mRequestModel.operatorName = model.operatorName
                if (StringUtil.isNotEmpty(mRequestModel.operator)) {
                    mUserTv.text = mRequestModel.operatorName
                } else {
                    mUserTv.text = "全部员工"
                }
                // The operator label is highlighted whenever the filter is not the current user,
                // and that includes "all staff".
                mUserTv.isSelected = (UserInfoManager.getUId() != mRequestModel.operator)

                mRequestModel.dateStr = model.dateStr
                // A custom range keeps its saved dates. A preset label is recomputed through
                // bindDate, so ranges like "近7天" follow the current day rather than the day they
                // were saved. dateStr must be present in the cache.
                if (mRequestModel.dateStr!!.contains("-")) {
                    mRequestModel.beginDate = model.beginDate
                    mRequestModel.endDate = model.endDate
                } else {
                    bindDate(mRequestModel.dateStr!!)
                }
                mDateTv.text = mRequestModel.dateStr
                mDateTv.isSelected = ("近7天" != mRequestModel.dateStr)

                mRequestModel.wmsCoId = model.wmsCoId
                mRequestModel.outWhId = model.outWhId
                mRequestModel.outWmsName = model.outWmsName
                mOutWmsTv.text = model.outWmsName
                // Highlight state follows whether a company id was restored, not the label text.
                mOutWmsTv.isSelected = StringUtil.isNotEmpty(mRequestModel.wmsCoId)

                mRequestModel.inWmsCoId = model.inWmsCoId
                mRequestModel.inWhId = model.inWhId
                mRequestModel.inWmsName = model.inWmsName
                mInWmsTv.text = model.inWmsName
                mInWmsTv.isSelected = StringUtil.isNotEmpty(mRequestModel.inWmsCoId)
            }
        } else {
            mRequestModel.operator = UserInfoManager.getUId()
            mRequestModel.operatorName = UserInfoManager.getUName()
            mUserTv.text = UserInfoManager.getUName()
        }
    }
}
