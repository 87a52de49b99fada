/*
 * Shows a booking-order report as a horizontally scrollable table with a totals row. It has two
 * modes, chosen by the "bookReportShowType" extra: by product style (the default) or by customer.
 * The single mutable mRequestModel holds dates, paging, sort and filter fields. The date picker,
 * filter popup, sort headers, pull-to-refresh and load-more all change it and then call getData,
 * which pages rows into the adapter and fills the totals. In product mode, tapping a row loads SKU
 * child rows under it, while in customer mode it opens a detail dialog. Export downloads a
 * server-built spreadsheet and passes it to the share manager.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.PermissionsUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.fileConversion
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.hrv.HorizontalRecyclerView
import com.tortarel.jht.basemodule.widget.rv.hrv.SwipeHorizontalScrollView
import com.tortarel.jht.midappfeaturesmodule.model.request.BookReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.BookReportResultModel
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi
import com.tortarel.jht.midappfeaturesmodule.netservice.file.ExportApi
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.GoodsReportOfBookOrderAdapter
import com.tortarel.juhuotong.speed.ui.home.popu.BookReportFilterPopu
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class GoodsReportOfBookOrderActivity : BaseActivity() {

    private val mSwipeHorizontalView by lazy { findViewById<SwipeHorizontalScrollView>(R.id.swipeHorizontalView) }
    private val mHorDateView by lazy { findViewById<HorDateView>(R.id.hor_date) }

    private val mRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshlayout) }
    /**
     * Created eagerly but only attached to mRecyclerView in initView, so initView must run before
     * any getData result arrives.
     */
    private val mAdapter = GoodsReportOfBookOrderAdapter()

    private val mRecyclerView by lazy { findViewById<HorizontalRecyclerView>(R.id.rv) }

    /**
     * Shared by every list query, so a change to any field here takes effect on the next getData
     * call. Row detail requests work on copy() so their iId/cusId never leak into the main list
     * request.
     */
    private val mRequestModel = BookReportRequestModel()

    private val mTotalCustomerQtyTv by lazy { findViewById<TextView>(R.id.tv_total_qty_customer) }
    private val mTotalBookOrderQtyTv by lazy { findViewById<TextView>(R.id.tv_total_qty_book_order) }

    private val mTotalOrderPriceQtyTv by lazy { findViewById<TextView>(R.id.tv_total_order_price) }
    private val mTotalPreSalePriceQtyTv by lazy { findViewById<TextView>(R.id.tv_total_pre_sale_price) }

    private val mTotalSaleOrderQtyTv by lazy { findViewById<TextView>(R.id.tv_total_qty_sale_order) }
    private val mTotalUnSentQtyTv by lazy { findViewById<TextView>(R.id.tv_total_qty_un_sent) }
    private val mTotalEndQtyTv by lazy { findViewById<TextView>(R.id.tv_total_qty_end) }

    private val mLeftTitleTv by lazy { findViewById<TextView>(R.id.view_left) }
    private val mCusTitleTv by lazy { findViewById<TextView>(R.id.tv_title_cus) }

    private val mTitleBookOrderTv by lazy { findViewById<TextView>(R.id.tv_title_book_order) }
    private val mTitleOrderPriceTv by lazy { findViewById<TextView>(R.id.tv_title_order_price) }
    private val mTitlePreSalePriceTv by lazy { findViewById<TextView>(R.id.tv_title_pre_sale_price) }

    private val mTitleSaleOrderTv by lazy { findViewById<TextView>(R.id.tv_title_sale_order) }
    private val mTitleUnSentTv by lazy { findViewById<TextView>(R.id.tv_title_un_sent) }
    private val mTitleEndTv by lazy { findViewById<TextView>(R.id.tv_title_end) }

    /**
     * When the extra is missing, this falls back to product mode. isGoodAnalysisType compares
     * against the same literal.
     */
    private val showType: String by lazy { intent.getStringExtra("bookReportShowType") ?: "商品分析" }

    private val mFilterBtn by lazy { findViewById<View>(R.id.layout_filter) }
    private val mExportTv by lazy { findViewById<View>(R.id.tv_export) }

    private val mContentLayout by lazy { findViewById<RelativeLayout>(R.id.layout_content) }


    /**
     * Sort state: sortView is the header currently showing an arrow, and sortType is sent as
     * orderByFld. isAsc stays null until the first header click, so earlier requests carry no
     * ordering.
     */
    private var sortView: TextView? = null
    private var sortType: String? = null
    private var isAsc: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_report_of_book_order)
        initView()
        initListener()
        getData()
    }

    private fun initView() {
        initTitleLayout(showType)

        mRequestModel.beginDate = intent.getStringExtra("begin_date")
        mRequestModel.endDate = intent.getStringExtra("end_date")
        // Falls back to -2 when the extra is absent, which is the case when the activity is opened
        // through the companion startActivity.
        val checkDatePosition = intent.getIntExtra("checkDatePosition", -2)
        mHorDateView.initData(
            intent.getStringExtra("date_type_str"),
            checkDatePosition,
            mRequestModel.beginDate, mRequestModel.endDate, 0
        )
        mAdapter.showType = showType
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
        // The footer is added after the empty view; both are inflated once and kept for the
        // adapter's lifetime.
        mAdapter.addFooterView(layoutInflater.inflate(R.layout.footer_room, null))

        mRecyclerView.bindHeadScrollView(mSwipeHorizontalView)

        // In product mode the first column is the style number and the customer-count column is
        // shown, but both amount columns and their totals are hidden. In customer mode this is
        // reversed.
        mLeftTitleTv.text = if (isGoodAnalysisType()) "商品款号" else "客户名称"
        mCusTitleTv.visibility = if (isGoodAnalysisType()) View.VISIBLE else View.GONE
        mTotalCustomerQtyTv.visibility = if (isGoodAnalysisType()) View.VISIBLE else View.GONE

        mTitleOrderPriceTv.setNewVisibility(if (isGoodAnalysisType()) View.GONE else View.VISIBLE)
        mTitlePreSalePriceTv.setNewVisibility(if (isGoodAnalysisType()) View.GONE else View.VISIBLE)

        mTotalOrderPriceQtyTv.setNewVisibility(if (isGoodAnalysisType()) View.GONE else View.VISIBLE)
        mTotalPreSalePriceQtyTv.setNewVisibility(if (isGoodAnalysisType()) View.GONE else View.VISIBLE)


        // Every sortable header starts with the neutral triangle at 16x16. refreshSortView
        // restores this icon on the previously sorted header.
        ViewUtil.setRightBtnImg(mCusTitleTv, resources.getDrawable(R.drawable.ic_sort_triangle_style_default), 0, 0, 16, 16)
        ViewUtil.setRightBtnImg(mTitleBookOrderTv, resources.getDrawable(R.drawable.ic_sort_triangle_style_default), 0, 0, 16, 16)
        ViewUtil.setRightBtnImg(mTitleOrderPriceTv, resources.getDrawable(R.drawable.ic_sort_triangle_style_default), 0, 0, 16, 16)
        ViewUtil.setRightBtnImg(mTitlePreSalePriceTv, resources.getDrawable(R.drawable.ic_sort_triangle_style_default), 0, 0, 16, 16)
        ViewUtil.setRightBtnImg(mTitleSaleOrderTv, resources.getDrawable(R.drawable.ic_sort_triangle_style_default), 0, 0, 16, 16)
        ViewUtil.setRightBtnImg(mTitleUnSentTv, resources.getDrawable(R.drawable.ic_sort_triangle_style_default), 0, 0, 16, 16)
        ViewUtil.setRightBtnImg(mTitleEndTv, resources.getDrawable(R.drawable.ic_sort_triangle_style_default), 0, 0, 16, 16)


    }

    private fun initListener() {
        mExportTv.preventMultipoint(this).subscribe {
            doExport()
        }
        //筛选
        mFilterBtn.setOnClickListener {
            showFilterPop()
        }

        //设置滚动阴影
        mSwipeHorizontalView.setOnDrawShadowListener(object :
            SwipeHorizontalScrollView.OnDrawShadowListener {
            override fun onDrawShadow(canvas: Canvas, x: Float, height: Int, paint: Paint) {
                // Draws two strips 36 px wide starting at x: one over the top 40 dp and one over
                // the bottom 40 dp. For example, at density 3 with height 600 px, the strips cover
                // y 0..120 and 480..600.
                val shadowWidth = 36f
                canvas.drawRect(
                    x,
                    0f,
                    x + shadowWidth,
                    40.dp2px().toFloat(),
                    paint
                )
                canvas.drawRect(
                    x,
                    (height - 40.dp2px()).toFloat(),
                    x + shadowWidth,
                    height.toFloat(),
                    paint
                )
            }

        })
        // dateType is ignored, and only the range is stored. Resetting to page 1 makes getData
        // replace the list instead of appending to it.
        mHorDateView.setOnDateChooseListener { dateType, beginDate, endDate ->
            mRequestModel.beginDate = beginDate
            mRequestModel.endDate = endDate
            mRequestModel.pageIndex = 1
            getData()
        }
        //标题点击排序
        mCusTitleTv.preventMultipoint(this).subscribe {
            refreshSortView(mCusTitleTv, "cusQty")
        }
        mTitleBookOrderTv.preventMultipoint(this).subscribe {
            refreshSortView(mTitleBookOrderTv, "totalQty")
        }
        mTitleOrderPriceTv.preventMultipoint(this).subscribe {
            refreshSortView(mTitleOrderPriceTv, "payAmount")
        }
        mTitlePreSalePriceTv.preventMultipoint(this).subscribe {
            refreshSortView(mTitlePreSalePriceTv, "paidAmount")
        }
        mTitleSaleOrderTv.preventMultipoint(this).subscribe {
            refreshSortView(mTitleSaleOrderTv, "orderQty")
        }
        mTitleUnSentTv.preventMultipoint(this).subscribe {
            refreshSortView(mTitleUnSentTv, "notSendQty")
        }
        mTitleEndTv.preventMultipoint(this).subscribe {
            refreshSortView(mTitleEndTv, "doneQty")
        }

        mRefreshLayout.setOnRefreshListener {
            mRequestModel.pageIndex = 1
            getData()
        }
        // The page is incremented before the fetch. getData's error branch decrements it again, so
        // a failed load-more retries the same page.
        mAdapter.setOnLoadMoreListener({
            mRequestModel.pageIndex++
            getData()
        }, mRecyclerView)

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val itemModel = mAdapter.getItem(position)
            // Child rows are cached on the parent item after the first fetch. Later taps insert
            // them right after the parent or remove them by equality from the adapter data,
            // without refetching.
            if (isGoodAnalysisType()) {
                if (itemModel?.items != null) {
                    //已经有数据了，切换展开/收起
                    itemModel.showItems = !itemModel.showItems
                    if (itemModel.showItems) {
                        mAdapter.addData(position + 1, itemModel.items!!)
                        mAdapter.notifyItemChanged(position)
                    } else {
                        mAdapter.data.removeAll(itemModel.items!!)
                        mAdapter.notifyDataSetChanged()
                    }
                } else {
                    // This is the first expansion of this row: getSkusData fetches the children,
                    // caches them and inserts them.
                    getSkusData(position)
                }
            } else {
                // Customer mode works on a copy so the cusId added for the dialog does not filter
                // the main list.
                val request = mRequestModel.copy()
                request.cusId = itemModel?.cusId
                showDrpReportDetailDialog(request)
            }
        }

    }

    /**
     * 导出excel
     */
    private fun doExport() {
        // The name is a prefix, picked by whether showType contains "商品", plus a timestamp in the
        // pattern yyyy-MM-dd_HH-mm-ss-SSS (offset 0 days). It is then used as both the saved file
        // name and the share title.
        val fileName = (if (showType.contains("商品")) "订货商品统计-" else "订货客户统计-") +
                DateUtil.getNextDay("yyyy-MM-dd_HH-mm-ss-SSS", 0) +
                ".xlsx"
        PermissionsUtil.requestWritePermission(this, object : PermissionsUtil.PermissionsCallback {
            override fun success() {
                showProgress()
                // The export call returns a model whose fileUrl is downloaded via flatMap into a
                // file named fileName. The whole chain is bound to this activity, and both
                // branches close the progress dialog.
                ExportApi.exportGoodsReportOfBookOrder(isGoodAnalysisType(), mRequestModel)
                    .flatMap {
                        return@flatMap OkHttpUtils.get()
                            .url(it.fileUrl)
                            .build()
                            .rxJava
                            .fileConversion(fileName)
                    }
                    .autoDispose2MainE(this@GoodsReportOfBookOrderActivity)
                    .subscribe({
                        dismissProgress()
                        // Created on the first successful export and reused for later shares.
                        if (mShareManager == null) {
                            mShareManager = WechatShareManager(this@GoodsReportOfBookOrderActivity)
                        }
                        mShareManager?.shareFile(it, 0, fileName)
                    }, {
                        dismissProgress()
                        showToast(it.message)
                    })
            }
        })
    }

    /**
     * Trace: the first click on header A sees isAsc null, which becomes false, giving a down
     * arrow. A second click on A sets it to true, giving an up arrow. A click on header B resets
     * A's icon and sets isAsc true, which then flips to false. So each new column starts
     * descending, and repeat clicks alternate.
     */
    private fun refreshSortView(clickView: TextView, type: String) {

        sortType = type
        if (sortView != null && sortView != clickView) {
            ViewUtil.setRightBtnImg(
                sortView,
                resources.getDrawable(R.drawable.ic_sort_triangle_style_default),
                0,
                0,
                16,
                16
            )
            isAsc = true
        }
        sortView = clickView
        // After this line isAsc is never null, so the !! on the next line cannot throw.
        isAsc = isAsc != null && !isAsc!!
        val resId = if (isAsc!!) R.drawable.ic_sort_triangle_style_up else
            R.drawable.ic_sort_triangle_style_down
        ViewUtil.setRightBtnImg(clickView, resources.getDrawable(resId), 0, 0, 16, 16)

        // Sorting restarts paging from page 1 so the reordered list replaces the old one.
        mRequestModel.pageIndex = 1
        getData()
    }

    internal var mShareManager: WechatShareManager? = null

    private fun getData() {
        showProgress()
        // The sort fields are copied in on every call, so they also apply to refreshes, date
        // changes and load-more pages.
        mRequestModel.orderByFld = sortType
        mRequestModel.isAsc = isAsc
        ReportApi.getBookOrderReport(mRequestModel, showType)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                bindData(it)
                // Page 1 replaces the data and ends the refresh. Null items count as 0, so a short
                // page (say 12 rows with pageSize 20) ends load-more at once. A full first page
                // leaves load-more enabled.
                if (mRequestModel.pageIndex == 1) {
                    mAdapter.setNewData(it.items)
                    mRefreshLayout.finishRefresh()
                    if ((it.items?.size ?: 0) < mRequestModel.pageSize) {
                        mAdapter.loadMoreEnd()
                    }
                } else {
                    // Later pages append. A page shorter than pageSize ends paging, and a full one
                    // lets the next scroll request another.
                    it.items?.let { it1 -> mAdapter.addData(it1) }
                    if ((it.items?.size ?: 0) < mRequestModel.pageSize) {
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreComplete()
                    }
                }
            }, {
                dismissProgress()
                // Refresh is finished as failed. Load-more failures roll pageIndex back so the
                // page number matches the rows actually shown.
                mRefreshLayout.finishRefresh(false)
                if (mRequestModel.pageIndex > 1) {
                    mRequestModel.pageIndex--
                    mAdapter.loadMoreFail()
                }
                JhtDialog.showError(this, it.message)
            })
    }

    /**
     * The server strings are bound as they are. All seven totals are set in either mode, including
     * the ones initView hid.
     */
    private fun bindData(it: BookReportResultModel) {
        mTotalCustomerQtyTv.text = it.cusQty
        mTotalBookOrderQtyTv.text = it.totalQty
        mTotalOrderPriceQtyTv.text = it.payAmount
        mTotalPreSalePriceQtyTv.text = it.paidAmount

        mTotalSaleOrderQtyTv.text = it.orderQty
        mTotalUnSentQtyTv.text = it.notSendQty
        mTotalEndQtyTv.text = it.doneQty
    }

    /**
     * 获取尺码数据
     */
    private fun getSkusData(position: Int) {
        showProgress()
        // This works on a copy of the current request, so the dates, sort and filters match the
        // visible list. Only the row's iId (product mode) or cusId is added.
        val request = mRequestModel.copy()
        if (isGoodAnalysisType()) {
            request.iId = mAdapter.getItem(position)?.iId
        } else {
            request.cusId = mAdapter.getItem(position)?.cusId
        }
        ReportApi.getPageFairSkuReport(request)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // The children are flagged isChild and cached on the parent with showItems true,
                // then inserted after it. If the response has null items, nothing is inserted and
                // the parent's items stay null, so the next tap fetches again.
                it.items?.forEach { item ->
                    item.isChild = true
                }
                mAdapter.getItem(position)?.items = it.items
                mAdapter.getItem(position)?.showItems = true
                if (mAdapter.getItem(position)?.items != null) {
                    mAdapter.addData(position + 1, mAdapter.getItem(position)?.items!!)
                    mAdapter.notifyItemChanged(position)
                }
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
    }

    private fun isGoodAnalysisType(): Boolean {
        return showType == "商品分析"
    }

    /**
     * 筛选
     */
    private var mFilterPop: BookReportFilterPopu? = null

    private fun showFilterPop() {
        //筛选
        if (mFilterPop == null) {
            mFilterPop = BookReportFilterPopu(this, showType)
            mFilterPop?.addDimView(mContentLayout)
            // Only iId and cusId are taken from the popup's model. The cast requires the popup to
            // commit a BookReportRequestModel.
            mFilterPop?.setOnCommitListener {
                val model = it as BookReportRequestModel
                mRequestModel.iId = model.iId
                mRequestModel.cusId = model.cusId
                mRequestModel.pageIndex = 1
                getData()
            }
            mFilterPop?.setOnDismissListener {
                mFilterBtn.isSelected = StringUtil.isNotEmpty(mRequestModel.iId) ||
                        StringUtil.isNotEmpty(mRequestModel.cusId)
            }
        }
        mFilterBtn.isSelected = true
        // The popup is refreshed from the current request each time it opens, so it shows the
        // filters already in force.
        mFilterPop?.bindData(mRequestModel)
        mFilterPop?.showAsDropDown(mFilterBtn)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A DrpModel returned with RESULT_OK is passed to the popup, but only if the popup exists
        // and the extra is present.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            val model = data?.getSerializableExtra("drpModel") as DrpModel?
            mFilterPop?.let {
                if (model != null) {
                    it.setDrpModel(model)
                }
            }
        }
        // Request code 105 carries the goods picked in the filter popup: a style, or a SKU whose
        // style is taken.
        if (requestCode == 105 && data != null) {
            // "productModel" takes priority; "sku" is only read when that gives no iId. If neither
            // gives one, the popup is left unchanged.
            val iId = (data.getSerializableExtra("productModel") as ProductModel?)?.iId
                ?: (data.getSerializableExtra("sku") as SkuCheckModel?)?.iId
            if (iId != null) mFilterPop?.setIId(iId)
        }
    }

    /**
     * 显示订货客户统计详情
     */
    private fun showDrpReportDetailDialog(request: BookReportRequestModel) {
        // The dialog is shown first and then given the request copy, which already carries the
        // tapped row's cusId.
        val dialog = DrpBookReportDetailDialog(this)
        dialog.show()
        dialog.setRequestModel(request)
    }

    companion object {

        @JvmStatic
        fun startActivity(context: Context) {
            // No extras are passed, so the screen opens in product mode with null begin and end
            // dates.
            context.startActivity(Intent(context, GoodsReportOfBookOrderActivity::class.java))
        }
    }
}
