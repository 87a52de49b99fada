/*
 * Shows a paged, filterable list of book orders and turns selected orders into purchase orders
 * grouped by supplier. Loading goes through getBookOrderList, which sends mRequestModel and
 * pageIndex. Top filters, the filter popup, pull-to-refresh and load-more change those two fields
 * and then reload. In batch mode the rows show checkboxes, and doCommit takes the selected order
 * ids through a supplier lookup. If any SKU still lacks a supplier it goes to SetSupplierActivity,
 * otherwise to createPurchaseOrders and then PoActivity. A per-row SKU dialog is filled on demand,
 * and its data is cached on the row model.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.model.TopFilterModel
import com.tortarel.jht.midappfeaturesmodule.model.request.BookOrderSearchRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PurchaseOrderItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.BookOrderItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.BookOrderModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.PurchaseSkuModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.PurchaseOrderApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.jht.midappfeaturesmodule.widget.TopFilterView
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity
import com.tortarel.juhuotong.speed.ui.goods.activity.SetSupplierActivity
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity
import com.tortarel.juhuotong.speed.ui.home.popu.BookOrderFilterPop
import com.tortarel.juhuotong.speed.ui.order.adapter.BookOrderAdapter
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PoActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlin.jvm.JvmStatic

/**
 * @Description : 订货单
 */
@SuppressLint("NotifyDataSetChanged")
class BookOrdersActivity : BaseActivity() {
    private val mBottomLayout: View by lazy { findViewById(R.id.layout_bottom) }
    private val mAllCheckBox: CheckBox by lazy { findViewById(R.id.check_all) }
    private val mSelectedQtyText: TextView by lazy { findViewById(R.id.tv_qty_selected) }
    private val mCaiBtn: View by lazy { findViewById(R.id.view_cai) }
    private val mLockCaiIv: View by lazy { findViewById(R.id.cai_lock_iv) }
    private val mTopFilterView: TopFilterView by lazy { findViewById(R.id.top_filter) }
    private val mRefreshLayout: SmartRefreshLayout by lazy { findViewById(R.id.refreshlayout) }
    private val mRecyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    private val mAdapter: BookOrderAdapter by lazy { BookOrderAdapter() }
    /**
     * Page to request next, starting at 1. Refresh and every filter change reset it to 1,
     * load-more increments it, and a failed later-page load rolls it back.
     */
    private var pageIndex = 1
    /**
     * A single dialog instance, created on first use and reused for every row's SKU details.
     */
    var skusDialog: BookOrderSkuDetailDialog? = null
    /**
     * Current search filter sent with every list request; top filters mutate it in place, while a
     * popup commit replaces it with the popup's model.
     */
    private var mRequestModel = BookOrderSearchRequestModel()
    /**
     * Created lazily on the first tap of "更多筛选", so its listeners are attached only once.
     */
    private var bookOrderFilterPop: BookOrderFilterPop? = null
    private val mCancelBtn: View by lazy { findViewById(R.id.btn_cancel) }
    private val mCommitBtn: View by lazy { findViewById(R.id.btn_create_purchase_order) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_orders)
        initView()
        initListener()
        getBookOrderList()
    }

    private fun initView() {
        initTitleLayout("订货单")
        mCaiBtn.visibility = if (UserConfigManager.createPurchaseType.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The lock icon appears only when a purchase type is configured and the user's version is
        // not the higher tier; otherwise it stays hidden.
        mLockCaiIv.setNewVisibility( if(UserConfigManager.createPurchaseType.isNullOrEmpty() || UserConfigManager.getVersionIsSupper()) View.GONE else View.VISIBLE)
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setFooterView(layoutInflater.inflate(R.layout.footer_room, null))
        initTopFilterView()
        mCaiBtn.visibility = View.GONE
    }

    private fun initListener() {
        // A single child-click handler routes by view id: the remark button, the row body (toggle
        // selection in batch mode, otherwise open details) and the detail/room views (SKU dialog).
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.btn_edit_remark) {
                showAddRemarkDialog(position)
            } else {
                val item = mAdapter.getItem(position)
                if (view.id == R.id.layout_content) {
                    // mCaiBtn's selected state doubles as the batch-selection flag, so a row tap
                    // toggles its checkbox instead of navigating.
                    if (mCaiBtn.isSelected) {
                        item?.isSelected = !item?.isSelected!!
                        (mAdapter.getViewByPosition(position, R.id.check_item) as CheckBox).isChecked =
                            item?.isSelected == true
                        // Recounts after every single toggle so the count and the select-all box
                        // stay in step with the row flags.
                        setSelectedQtyText()
                    } else {
                        if (item != null) {
                            val oId = item.oId
                            if (oId != null) {
                                BookOrderDetailActivity.startActivity(oId)
                            }
                        }
                    }

                } else if (view.id == R.id.btn_detail || view.id == R.id.view_room) {
                    // itemModels is null until fetched once, so the first tap requests the items
                    // and later taps reuse the cached list.
                    val itemModels = item?.itemModels
                    if (itemModels == null) {
                        getFairOrderItems(item?.cusName ?: "", position)
                    } else {
                        showOverStockDialog(item?.cusName ?: "", itemModels)
                    }
                }
            }
        }

        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageIndex = 1
                getBookOrderList()
            }

        })

        // The adapter fires this when the list end is reached, until loadMoreEnd has been called
        // for a short page.
        mAdapter.setOnLoadMoreListener({
            pageIndex++
            getBookOrderList()
        }, mRecyclerView)

        mCaiBtn.setOnClickListener {
            // Batch purchase creation is limited to the higher version tier; other users are sent
            // to its introduction page and the mode is not toggled.
            if (!UserConfigManager.getVersionIsSupper()){
                VersionDetailManager.gotoVersionIntroduction(
                    this,
                    "高阶版"
                )
                return@setOnClickListener
            }

            mCaiBtn.isSelected = !mCaiBtn.isSelected
            // showCheck tells the adapter to render row checkboxes, so the whole list must be
            // rebound with notifyDataSetChanged.
            mAdapter.showCheck = mCaiBtn.isSelected
            mBottomLayout.visibility = if (mCaiBtn.isSelected) View.VISIBLE else View.GONE
            mAdapter.notifyDataSetChanged()
        }

        // The click has already flipped the checkbox, so notifyCheck reads its new state and
        // copies it to every row.
        mAllCheckBox.setOnClickListener {
            notifyCheck()
        }

        // Leaves batch mode by hiding the checkboxes and bottom bar; the rows' isSelected flags
        // are not touched here.
        mCancelBtn.setOnClickListener {
            mCaiBtn.isSelected = false
            mAdapter.showCheck = false
            mBottomLayout.visibility = View.GONE
            mAdapter.notifyDataSetChanged()
        }

        mCommitBtn.setOnClickListener {
            doCommit()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setSelectedQtyText() {
        // Counts rows flagged isSelected. The select-all box is checked only when that count
        // equals the row count; for example, 3 of 3 checks it and 2 of 3 clears it. An empty list
        // gives 0 == 0 and also checks it.
        var sum = 0
        val data = mAdapter.data
        for (model in data) {
            if (model.isSelected)
                sum++
        }
        mAllCheckBox.isChecked = sum == data.size
        mSelectedQtyText.text = "$sum"
    }

    private fun notifyCheck() {
        val data = mAdapter.data
        for (model in data) {
            model.isSelected = mAllCheckBox.isChecked
        }
        // Selecting all shows the total number of loaded rows, not the number of orders on the
        // server.
        mSelectedQtyText.text = if (mAllCheckBox.isChecked) data.size.toString() else "0"
        mAdapter.notifyDataSetChanged()
    }

    private fun getFairOrderItems(cusName: String, position: Int) {
        val item = mAdapter.getItem(position)
        // Nothing is requested for a row without an order id.
        val oId = item?.oId ?: return
        showProgress()
        SaleOrderApi.getFairOrderItems(oId, object : OkHttpCallback<ArrayList<BookOrderItemModel>>() {
            override fun onResponse(code: Int, response: ArrayList<BookOrderItemModel>, id: Int) {
                dismissProgress()
                // Caches the fetched items on the row model, so the next tap on this row goes
                // straight to showOverStockDialog.
                mAdapter.getItem(position)?.itemModels = response
                showOverStockDialog(cusName, response)
            }

            override fun onError(code: Int, msg: String?, id: Int, request: OkHttpRequest?) {
                super.onError(code, msg, id, request)
                dismissProgress()
                JhtDialog.showError(this@BookOrdersActivity, msg)
            }

        })
    }

    private fun showOverStockDialog(cusName:String, models: ArrayList<BookOrderItemModel>) {
        if (skusDialog == null)
            // The dialog is shown before bindData and setTitleText are called on it.
            skusDialog = BookOrderSkuDetailDialog(this)
        skusDialog?.show()
        skusDialog?.bindData(models)
        skusDialog?.setTitleText(cusName)
    }

    private fun showAddRemarkDialog(position: Int) {
        val item = mAdapter.getItem(position)
        val remark: String? = item?.remark
        // Opens a text input prefilled with the row's current remark; confirming sends the entered
        // text to addRemark.
        JhtDialog.showHighInputText(
            this@BookOrdersActivity, "修改备注", remark
        ) { remark ->
            addRemark(position, remark!!)
        }
    }

    private fun addRemark(position:Int, remark:String) {
        showProgress()
        val item = mAdapter.getItem(position)
        // The local remark is changed only after the server accepts the edit, and then only that
        // row is redrawn.
        SaleOrderApi.editBookOrderRemark(item?.oId ?: "", remark, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, response: String?, id: Int) {
                dismissProgress()
                item?.remark = remark
                mAdapter.notifyItemChanged(position)
                showToast("编辑成功")
            }

            override fun onError(code: Int, msg: String?, id: Int, request: OkHttpRequest?) {
                super.onError(code, msg, id, request)
                dismissProgress()
                JhtDialog.showError(this@BookOrdersActivity, msg)
                if (pageIndex == 1)
                    mRefreshLayout.finishRefresh()
            }
        })
    }

    /**
     * 初始化顶部筛选入口
     */
    private fun initTopFilterView() {
        // Date filter: a single choice whose default item and title are "近7天".
        val dateModel = TopFilterModel.TopFilterBuilder()
            .buildFlag("日期")
            .buildCheckItem("近7天")
            .buildDateArray()
            .buildDefaultCheckItem("近7天")
            .buildTitleText("近7天")
            .buildFilterEnum(TopFilterModel.TopFilterEnum.CHOOSE_DATE)
            .build()
        // Shipping-status filter: a multi-choice over five states, with three of them pre-checked.
        val statusModel = TopFilterModel.TopFilterBuilder()
            .buildFlag("发货状态")
            .buildItemArray(arrayListOf("未发货","部分发货","全部发货","已结束","已作废"))
            .buildCheckArray(arrayListOf("未发货","部分发货","已结束"))
            .buildTitleText("发货状态")
            .buildFilterEnum(TopFilterModel.TopFilterEnum.MUL_CHOOSE)
            .build()
        // This entry has no built-in dropdown; tapping it runs showFilterPop through the custom
        // listener.
        val moreModel = TopFilterModel.TopFilterBuilder()
            .buildFlag("更多筛选")
            .buildDateArray()
            .buildDefaultCheckItem("更多筛选")
            .buildTitleText("更多筛选")
            .buildCustomClickListener {
                showFilterPop()
            }
            .buildFilterEnum(TopFilterModel.TopFilterEnum.CUSTOM)
            .build()

        // Entries are added in the order status, date, more, which is the order TopFilterView
        // receives them in.
        val arrayList = ArrayList<TopFilterModel>()
        arrayList.add(statusModel)
        arrayList.add(dateModel)
        arrayList.add(moreModel)
        mTopFilterView.setData(arrayList)
        mTopFilterView.addDimView(mRefreshLayout)

        // Routes each commit by its flag string. Date flags carry a String and the status flag
        // carries the list of checked labels.
        mTopFilterView.setOnItemClickListener(object : OnCommitListener {
            override fun onCommit(item: Any, flag: String) {
                when (flag) {
                    "日期" -> doDateChoose("日期", item as String)
                    "自定义时间" -> doDateChoose("自定义时间", item as String)
                    "发货状态" -> doStatusFilter(item as ArrayList<String>)
                }
            }

        })
    }

    /**
     * Sets beginDate and endDate on mRequestModel and then reloads from page 1. An unmatched
     * preset leaves the previous dates in place.
     */
    private fun doDateChoose(flag:String, data:String) {
        if (flag == "日期") {
            when (data) {
                "今天" -> {
                    mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, 0)
                    mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
                }
                "昨天" -> {
                    mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -1)
                    mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, -1)
                }
                "本周" -> {
                    mRequestModel.beginDate = DateUtil.getNextMonday(DateUtil.YMD, 0)
                    mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
                }
                "本月" -> {
                    mRequestModel.beginDate = DateUtil.getNextMonthFirstDay(DateUtil.YMD, 0)
                    mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
                }

                "近7天" -> {
                    // Both ends are inclusive, so today plus the 6 previous days gives 7 days. The
                    // "近30天" preset below uses -29 for 30 days in the same way.
                    mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -6)
                    mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
                }
                "近30天" -> {
                    mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -29)
                    mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
                }
            }
        } else if (flag == "自定义时间") {
            // Custom ranges arrive as "begin|end", so index 0 is the start and index 1 is the end.
            val list = data.split("|")
            mRequestModel.beginDate = list[0]
            mRequestModel.endDate = list[1]
        }

        pageIndex = 1
        getBookOrderList()
    }

    private fun doStatusFilter(list:ArrayList<String>) {
        // Rebuilds the status list from scratch, converting each checked label into its request
        // value through getStatusValue.
        mRequestModel.statuss.clear()
        for (s in list) {
            mRequestModel.statuss.add(mRequestModel.getStatusValue(s))
        }
        pageIndex = 1
        getBookOrderList()
    }

    /**
     * Single loader for both refresh and paging. Page 1 replaces the adapter data and ends the
     * refresh animation, while later pages are appended. The server page size is treated as 50.
     */
    private fun getBookOrderList() {
        showProgress()
        SaleOrderApi.getBookOrders(mRequestModel, pageIndex, object : OkHttpCallback<ArrayList<BookOrderModel>>() {
            override fun onResponse(code: Int, response: ArrayList<BookOrderModel>, id: Int) {
                dismissProgress()
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh()
                    mAdapter.setNewData(response)
                }else {
                    mAdapter.addData(response)
                    // A later page of exactly 50 rows means more may follow, so load-more is
                    // re-armed.
                    if (response.size == 50) {
                        mAdapter.loadMoreComplete()
                    }
                }
                // Any page shorter than 50, including page 1, ends paging; for example, 12 rows on
                // page 1 shows the list with no load-more footer.
                if (response.size < 50) {
                    mAdapter.loadMoreEnd()
                }
            }

            override fun onError(code: Int, msg: String?, id: Int, request: OkHttpRequest?) {
                super.onError(code, msg, id, request)
                dismissProgress()
                JhtDialog.showError(this@BookOrdersActivity, msg)
                if (pageIndex == 1)
                    mRefreshLayout.finishRefresh()
                else {
                    // Undoes the increment from the load-more listener, so a retry asks for the
                    // same page again.
                    pageIndex--
                    mAdapter.loadMoreFail()
                }
            }

        })
    }

    companion object {
        @JvmStatic
        fun startActivity() {
            // Starts from whatever activity is currently in front; if none is found, nothing
            // happens.
            val activity: AppCompatActivity = ActivityUtils.getCurrentActivity() ?: return
            val intent = Intent(activity, BookOrdersActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private fun showFilterPop() {
        if (bookOrderFilterPop == null) {
            bookOrderFilterPop = BookOrderFilterPop(this)
            bookOrderFilterPop?.addDimView(mRefreshLayout)
            bookOrderFilterPop?.setItemClickListener(View.OnClickListener { view ->
                if (view.id == R.id.btn_drp) {
                    gotoChooseDrp()
                } else if (view.id == R.id.btn_goods) {
                    chooseGoods()
                }
            })
            // The popup returns its own request model, which becomes the new filter before
            // reloading from page 1.
            bookOrderFilterPop?.setOnCommitListener { data ->
                mRequestModel = data as BookOrderSearchRequestModel
                pageIndex = 1
                getBookOrderList()
            }
            bookOrderFilterPop?.setOnDismissListener {
                // Highlights "更多筛选" after dismissal only if an advanced field is set, or if
                // dateType differs from "order_date".
                val selected = mRequestModel.oIds.isNotEmpty()
                        || StringUtil.isNotEmpty(mRequestModel.skuId)
                        || StringUtil.isNotEmpty(mRequestModel.iId)
                        || StringUtil.isNotEmpty(mRequestModel.cusId)
                        || StringUtil.isNotEmpty(mRequestModel.ownerId)
                        || StringUtil.isNotEmpty(mRequestModel.remark)
                        || StringUtil.isNotEmpty(mRequestModel.hasPay)
                        || mRequestModel.dateType != "order_date"
                mTopFilterView.getTextView("更多筛选").isSelected = selected
            }
        }
        // Each time it opens, the popup gets the current filter, so it reflects changes made
        // through the top bar.
        bookOrderFilterPop?.setRequestModel(mRequestModel)
        bookOrderFilterPop?.showAsDropDown(mTopFilterView)
        // The entry is highlighted while the popup is open; the dismiss listener then decides
        // whether it stays highlighted.
        mTopFilterView.getTextView("更多筛选").isSelected = true
    }

    private fun chooseGoods() {
        val intent = Intent(this, ChooseGoodsOrSkuActivity::class.java)
        // Request code 105 is matched in onActivityResult to pass the chosen goods back into the
        // filter popup.
        startActivityForResult(intent, 105)
    }

    private fun gotoChooseDrp() {
        ChooseDrpActivity.startActivityForResult(this, true, false, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 105 && data != null) {
            // For this request, RESULT_OK carries a SKU under "sku", while RESULT_CANCELED carries
            // a whole product under "productModel"; either result is handed to the popup.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val skuCheckModel = data.getSerializableExtra("sku") as SkuCheckModel
                    bookOrderFilterPop?.setGoods(null, skuCheckModel)
                }
                Activity.RESULT_CANCELED -> {
                    val productModel = data.getSerializableExtra("productModel") as ProductModel
                    bookOrderFilterPop?.setGoods(productModel, null)
                }
            }
        }

        // A DRP choice updates the popup's filter; a missing intent passes null to setDrpModel.
        if (resultCode == RESULT_OK && requestCode == 99) {
            val model = if (data != null) data.getSerializableExtra("drpModel") as DrpModel else null
            bookOrderFilterPop?.setDrpModel(model)
        } else if (requestCode == 996 && resultCode == RESULT_OK) {
            pageIndex = 1
            getBookOrderList()
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            val data = mAdapter.data
            for (item in data) {
                item.isSelected = false
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Collects the ids of selected rows, skipping rows without an id, and joins them with commas
     * for a single SKU-and-supplier lookup. For example, two selected ids become "id1,id2".
     */
    private fun doCommit() {
        val orderIdsArray = ArrayList<String>()
        val data = mAdapter.data
        for (model in data) {
            val oId = model.oId
            if (model.isSelected && oId != null) {
                orderIdsArray.add(oId)
            }
        }
        if (orderIdsArray.isEmpty()) {
            showToast("请至少选择一个订货单")
            return
        }
        showProgress()
        val oid = StringUtil.listToString(orderIdsArray, ",")
        ItemApi.getSkuAndSupplierById(oid, "订货单", object : OkHttpCallback<ArrayList<PurchaseSkuModel>>() {
            override fun onResponse(code: Int, response: ArrayList<PurchaseSkuModel>, id: Int) {
                dismissProgress()
                // An empty result means the selected orders have no SKUs that can go on a purchase
                // order, so the flow stops here.
                if (response.isEmpty()) {
                    showToast("无可生成采购单的商品")
                    return
                }
                doPurchaseOrder(orderIdsArray, response)
            }

            override fun onError(code: Int, msg: String?, id: Int, request: OkHttpRequest?) {
                super.onError(code, msg, id, request)
                dismissProgress()
                JhtDialog.showError(this@BookOrdersActivity, msg)
            }

        })
    }

    private fun doPurchaseOrder(
        orderIdsArray: java.util.ArrayList<String>,
        data: ArrayList<PurchaseSkuModel>
    ) {
        // A single SKU without a supplier sends the whole batch to SetSupplierActivity. Purchase
        // orders are created here only when every SKU already has a supplier.
        for (model in data) {
            if (!model.isSetSupplier){
                gotoSetSupplierActivity(orderIdsArray, data)
                return
            }
        }
        createPurchaseOrders(data)
    }

    private fun gotoSetSupplierActivity(
        orderIdsArray: java.util.ArrayList<String>,
        data: ArrayList<PurchaseSkuModel>
    ) {
        val intent = Intent(this@BookOrdersActivity, SetSupplierActivity::class.java)
        // Passes both the SKUs and the source order ids so the supplier screen can continue the
        // purchase flow.
        intent.putExtra("skuModels", data)
        intent.putExtra("oids", orderIdsArray)
        intent.putExtra("fromBookOrder", true)
        startActivityForResult(intent, 10)
    }


    private fun createPurchaseOrders(data: ArrayList<PurchaseSkuModel>) {
        val purchaseModelArr: ArrayList<PurchaseOrderItemModel> = getPurchaseOrderModels(data)
        // Sends one purchase model per supplier in a single request; on success, selections are
        // cleared and the purchase order list opens.
        PurchaseOrderApi.createPurchaseAndItem(purchaseModelArr, object : OkHttpCallback<Any>() {
            override fun onResponse(code: Int, response: Any, id: Int) {
                dismissProgress()
                gotoPoActivity()
            }

            override fun onError(code: Int, msg: String?, id: Int, request: OkHttpRequest?) {
                super.onError(code, msg, id, request)
                dismissProgress()
            }

        })
    }

    /**
     * Clears every row's selection before leaving, so a return to this screen starts with nothing
     * selected.
     */
    private fun gotoPoActivity() {
        val data = mAdapter.data
        for (model in data) {
            model.isSelected = false
        }
        mAdapter.notifyDataSetChanged()
        showToast("创建成功")
        PoActivity.startActivity(this, true)
    }

    /**
     * Groups SKUs by supplierId into one PurchaseOrderItemModel per supplier. Each SKU becomes an
     * item with its qty, its cost price and the order ids it came from. For example, SKUs with
     * suppliers A, B, A give two models, and A's model holds two items.
     */
    private fun getPurchaseOrderModels(data: java.util.ArrayList<PurchaseSkuModel>): java.util.ArrayList<PurchaseOrderItemModel> {
        val map: MutableMap<Any, PurchaseOrderItemModel> = HashMap()
        for (model in data) {
            val itemModel: PurchaseOrderItemModel
            // The first SKU for a supplier creates its model and takes the supplier name; later
            // SKUs for that supplier reuse it.
            if (!map.containsKey(model.supplierId)) {
                itemModel = PurchaseOrderItemModel()
                itemModel.supplierId = model.supplierId
                itemModel.supplierName = model.supplierName
                itemModel.itemList = ArrayList()
                map[model.supplierId] = itemModel
            } else {
                itemModel = map[model.supplierId]!!
            }
            val item = PurchaseOrderItemModel.ItemModel()
            item.skuId = model.skuId
            item.qty = model.qty
            item.price = model.costPrice
            item.fairOrderIds = model.fairOrderIds
            itemModel.itemList?.add(item)
        }
        val arrayList = ArrayList<PurchaseOrderItemModel>()
        // The result follows HashMap key iteration order, not the order of the input SKUs.
        for (s in map.keys) {
            val model = map[s]
            if (model != null) {
                arrayList.add(model)
            }
        }
        return arrayList
    }
}
