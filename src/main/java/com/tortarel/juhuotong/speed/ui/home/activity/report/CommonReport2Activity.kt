/*
 * Runs paged report tables in which a frozen left-column list and a horizontally scrolling right
 * list show the same rows, a bottom bar shows the totals, and a date bar, sort header and filter
 * button change the query. Subclasses call setContentView, whose override runs initView, initData
 * and initListener in that order; the first onStart then slides the content in, and only when that
 * animation ends is the first request sent. Every query goes through getData with the shared
 * mRequestModel: refresh, date and sort changes reset its pageIndex to 1, and load-more raises it.
 * Page 1 replaces both lists and rebinds the totals, while later pages append. mItemShowArrayList,
 * the chosen column labels, drives the sort header, the right adapter and which total text views
 * are filled.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil
import com.tortarel.JustErp.lib.style.view.MTextView
import com.tortarel.JustErp.lib.utils.Animator
import com.tortarel.JustErp.lib.utils.ViewUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ScreenUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.loadmore.InvisibleLoadMoreView
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportResultModel
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi
import com.tortarel.jht.midappfeaturesmodule.utils.BindRvScrollHelper
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager
import com.tortarel.jht.midappfeaturesmodule.widget.dragfloating.DragFloatingView
import com.tortarel.jht.midappfeaturesmodule.widget.dragfloating.SwitchOrientationFloatingHelpView
import com.tortarel.juhuotong.speed.R.id as Id
import com.tortarel.juhuotong.speed.ui.home.adapter.GoodsReportNewAdapter
import com.tortarel.juhuotong.speed.util.ReportLabelsHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Subclasses supply the report type, the tab title that keys the stored column list, the left
 * header text, and what happens when a row is tapped.
 */
abstract class CommonReport2Activity<T> : BaseActivity() {

    /**
     * Called with a row taken from mAdapter.data and its position, whichever of the two lists was
     * tapped.
     */
    protected abstract fun onAdapterItemClick(reportModel: ReportModel, pos: Int)
    abstract fun getTabTitle(): String
    abstract fun getLeftText(): String
    abstract fun getReportTypeEnum(): ReportTypeEnum

    /**
     * Set on the first onStart so the slide-in animation and first load run once per instance, not
     * again when the screen returns from the column-settings screen.
     */
    private var mIsLoadStart = false
    /**
     * Totals from the latest page-1 response that had rows, kept so a column change can rebind the
     * bottom bar without a new request.
     */
    private var mAllData: ReportModel? = null
    /**
     * Set by applyDim; onResume clears the overlay only when this is true.
     */
    private var hasAddDimView = false
    private var mLabelsHelper: ReportLabelsHelper? = null
    private val mHorScrollView by lazy { findViewById<HorizontalScrollView>(Id.hs) }
    private val mBottomHorScrollView by lazy { findViewById<HorizontalScrollView>(Id.hsv_bottom) }
    protected val mHorDateView by lazy { findViewById<HorDateView>(Id.hor_date) }
    protected val mLeftRecyclerView by lazy { findViewById<RecyclerView>(Id.rv_left) }
    protected val mRecyclerView by lazy { findViewById<RecyclerView>(Id.recyclerView) }
    protected val mSortView by lazy { findViewById<GoodsReportSortCustomView>(Id.sort_view) }
    protected val mAdapter by lazy { GoodsReportNewAdapter() }
    protected val mLeftAdapter by lazy { GoodsReportNewAdapter() }
    /**
     * Column labels in display order; the same list instance is handed to the sort view and the
     * right adapter.
     */
    private var mItemShowArrayList: ArrayList<String> = ArrayList()
    /**
     * Evaluated while the base class is being constructed, so a subclass's getReportTypeEnum runs
     * before that subclass's own property initializers and should not depend on them.
     */
    protected var mReportEnum: ReportTypeEnum = getReportTypeEnum()
    protected val mRefreshLayout by lazy { findViewById<SmartRefreshLayout>(Id.refreshlayout) }
    private val mNoDataText by lazy { findViewById<TextView>(Id.tv_no_data) }
    protected val mBottomLayout by lazy { findViewById<View>(Id.layout_bottom) }
    /**
     * Filled in a fixed order by initView; bindSumData matches these views to columns by position,
     * not by id.
     */
    private val mSumTextArray = ArrayList<TextView>()
    protected val mLeftContentLayout by lazy { findViewById<View>(Id.content_left) }
    private val mTotalText by lazy { findViewById<TextView>(Id.tv_total_bottom) }
    private val mTotalLayout by lazy { findViewById<View>(Id.layout_item_left) }
    private val mHorTotalText by lazy { findViewById<TextView>(Id.tv_total_bottom_hor) }
    protected val mLeftTitleText by lazy { findViewById<TextView>(Id.tv_title_name) }
    protected val mFilterBtn by lazy { findViewById<View>(Id.layout_filter) }
    protected val mFilteText by lazy { findViewById<TextView>(Id.tv_filter) }
    protected val mTopLayout by lazy { findViewById<View>(Id.layout_top_report) }
    private val mSpaceView by lazy { findViewById<View>(Id.space) }
    private val mSpaceBottomView by lazy { findViewById<View>(Id.space_bottom) }
    private val mItemSettingBtn by lazy { findViewById<View>(Id.btn_filter) }
    protected val mSwitchOrientationBtn by lazy { findViewById<SwitchOrientationFloatingHelpView>(Id.btn_direction) }
    private val mContentLayout by lazy { findViewById<View>(Id.layout_report) }
    private val mHorBackBtn by lazy { findViewById<LinearLayout>(Id.btn_back_hor) }
    /**
     * Shared query state: dates, shops, sort and pageIndex are written by initData and the
     * listeners and read by getData.
     */
    protected var mRequestModel: ReportRequestModel? = ReportRequestModel()
    /**
     * Read once when the activity is constructed and used as the precision argument for every
     * amount shown in the totals.
     */
    private val floatLength: Int = UserConfigManager.getSkuPriceDot()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        if (mIsLoadStart) {
            return
        }
        mIsLoadStart = true
        // Sets the portrait left-column width before the first layout; initOrientationChangeView
        // is not called here, so the other views keep their XML visibility until a configuration
        // change.
        initLeftLayoutWidth(Configuration.ORIENTATION_PORTRAIT)
        //动画打开
        mContentLayout.post {
            // Posting defers this until after layout, so height is measured and non-zero; the
            // finish override uses the same translate call with the last two offsets swapped to
            // slide back out.
            mContentLayout.visibility = View.VISIBLE
            val animatorSet = Animator.translate(mContentLayout, 0f, 0f, mContentLayout.height.toFloat(), 0f, 300)
            animatorSet.addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: android.animation.Animator) {

                }

                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // The first request waits for the animation, so rows are never bound while the
                    // content is still moving.
                    getData()
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {

                }

                override fun onAnimationStart(animation: android.animation.Animator) {

                }
            })
        }
    }

    override fun finish() {
        if (mIsLoadStart) {
            // Only a screen that has started and whose requested orientation is not exactly
            // SCREEN_ORIENTATION_LANDSCAPE slides out; otherwise, including before the first
            // onStart, it closes at once.
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                val animatorSet = Animator.translate(mContentLayout, 0f, 0f, 0f, mContentLayout.height.toFloat(), 300)
                animatorSet.addListener(object : android.animation.Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: android.animation.Animator) {
                    }

                    override fun onAnimationEnd(animation: android.animation.Animator) {
                        // Qualified super call reaches BaseActivity.finish directly; calling
                        // finish() here would re-enter this override and start the slide-out
                        // again.
                        super@CommonReport2Activity.finish()
                        // The slide-out has already played, so the system's exit transition is
                        // turned off.
                        overridePendingTransition(0, 0)
                    }

                    override fun onAnimationCancel(animation: android.animation.Animator) {
                    }

                    override fun onAnimationStart(animation: android.animation.Animator) {
                    }
                })
                return
            }
        }
        // No animation path: close immediately, also with no system transition.
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // The lazy view lookups need the layout, so init can only run after super.setContentView;
        // calling setContentView a second time would re-run init and append the 14 total views to
        // mSumTextArray again.
        init()
    }

    /**
     * initView binds the adapters before initData's initTab hands them the column list, and
     * listeners are attached last once the views are ready.
     */
    protected fun init() {
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setLoadMoreView(InvisibleLoadMoreView(true))
        mLeftAdapter.bindToRecyclerView(mLeftRecyclerView)
        mLeftAdapter.setLoadMoreView(InvisibleLoadMoreView(true))
        // Fourteen total views in this order; position i shows the total for the i-th chosen
        // column.
        mSumTextArray.add(findViewById(Id.tv_sale_qty_sum))
        mSumTextArray.add(findViewById(Id.tv_sale_amount_sum))
        mSumTextArray.add(findViewById(Id.tv_return_qty_sum))
        mSumTextArray.add(findViewById(Id.tv_return_amount_sum))
        mSumTextArray.add(findViewById(Id.tv_return_rate_sum))
        mSumTextArray.add(findViewById(Id.tv_profit_sum))
        mSumTextArray.add(findViewById(Id.tv_stock_sum))
        mSumTextArray.add(findViewById(Id.tv_stock_sum_able))
        mSumTextArray.add(findViewById(Id.tv_sale_avg_price))
        mSumTextArray.add(findViewById(Id.tv_profit_amount_rate))
        mSumTextArray.add(findViewById(Id.tv_net_sale_qty))
        mSumTextArray.add(findViewById(Id.tv_un_io_qty))
        mSumTextArray.add(findViewById(Id.tv_purchase_qty))
        mSumTextArray.add(findViewById(Id.tv_cost_price))

        mLeftTitleText.text = getLeftText()
    }

    protected open fun initData() {
        // Extras missing from the intent leave null in the request model; shopIds and wmsCoIds are
        // cast from serializable extras.
        mRequestModel?.dateType = intent.getStringExtra("date_type")
        mRequestModel?.dateTypeStr = intent.getStringExtra("date_type_str")
        mRequestModel?.beginDate = intent.getStringExtra("begin_date")
        mRequestModel?.endDate = intent.getStringExtra("end_date")
        mRequestModel?.shopIds = intent.getSerializableExtra("shopIds") as ArrayList<String>?
        mRequestModel?.wmsCoIds = intent.getSerializableExtra("wmsCoIds") as ArrayList<String>?
        mRequestModel?.shopNames = intent.getStringExtra("shopNames")
        // Only the date bar's label is changed to 自定义 ("custom"); dateType and both dates keep the
        // values passed in.
        if (mRequestModel?.dateTypeStr == "昨天") {
            mRequestModel?.dateTypeStr = "自定义"
        }
        // Without the extra, -2 is passed on to the date bar; scrollX defaults to 0.
        val checkPosition = intent.getIntExtra("checkDatePosition", -2)
        val scrollX = intent.getIntExtra("scrollX", 0)
        mHorDateView.initData(mRequestModel?.dateTypeStr,
                checkPosition,
                mRequestModel?.beginDate,
                mRequestModel?.endDate, scrollX)
        // null passes no pre-checked sort column.
        initTab(null)
    }

    protected fun initTab(checkItem: String?) {
        val labelsHelper = ReportLabelsHelper()
        this.mLabelsHelper = labelsHelper
        // The key combines the tab title with a fixed suffix, so each report tab keeps its own
        // column choice.
        mItemShowArrayList = labelsHelper.getItemShowList(getTabTitle() + "itemShowList")
        mSortView.setItemArray(mItemShowArrayList, checkItem)
        mAdapter.setItemArray(mItemShowArrayList)
    }

    protected open fun getData() {
        // The salesperson report needs both menu permissions; without either one the request is
        // skipped and any running pull-to-refresh is closed.
        if (mReportEnum == ReportTypeEnum.SELLER &&
                (!MenuConfigManager.isShow("@更多") || !MenuConfigManager.isShow("@更多-业务员分析"))) {
            showToast("您没有查看业务员分析的权限，请联系管理员开通")
            mRefreshLayout.finishRefresh()
            return
        }
        showProgress()
        // mRequestModel is assumed non-null here; it is created at construction and never set to
        // null in this class.
        ReportApi.getReport(mReportEnum, mRequestModel!!, object : OkHttpCallback<ReportResultModel>() {
            override fun onResponse(code: Int, reportResultModel: ReportResultModel?, id: Int) {
                dismissProgress()
                // Totals are bound only for page 1; if that page has no rows, getAllData returns
                // null and the bottom bar is hidden.
                if (mRequestModel?.pageIndex == 1) {
                    val data: ReportModel? = getAllData(reportResultModel)
                    bindSumData(data)
                }
                if (reportResultModel?.items != null) {
                    if (mRequestModel?.pageIndex == 1) {
                        mRefreshLayout.finishRefresh(true)
                        mAdapter.setNewData(reportResultModel.items)
                        mLeftAdapter.setNewData(reportResultModel.items)
                        mNoDataText.visibility = if (reportResultModel.items != null && reportResultModel.items.size > 0) View.GONE else View.VISIBLE
                        // A first page shorter than pageSize means there is no more data: with
                        // pageSize 20 and 13 rows, load-more ends on both lists.
                        if (reportResultModel.items.size < mRequestModel!!.pageSize) {
                            mAdapter.loadMoreEnd()
                            mLeftAdapter.loadMoreEnd()
                        }
                    } else {
                        // Both adapters hold the same list since page one: the rows are appended
                        // once and the left list is told of them, so the lists stay row-aligned.
                        mAdapter.addData(reportResultModel.items)
                        mLeftAdapter.notifyDataSetChanged()
                        // A full page, for example 20 of 20, allows another load; a shorter one,
                        // such as 7, ends paging.
                        if (mRequestModel != null && reportResultModel.items.size == mRequestModel!!.pageSize) {
                            mAdapter.loadMoreComplete()
                            mLeftAdapter.loadMoreComplete()
                        } else {
                            mAdapter.loadMoreEnd()
                            mLeftAdapter.loadMoreEnd()
                        }
                    }
                }
            }

            override fun onError(code: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@CommonReport2Activity, errorMessage)
                if (mRequestModel?.pageIndex == 1) {
                    mRefreshLayout.finishRefresh(false)
                } else {
                    // Undoes the increment made by the load-more listener, so the next load-more
                    // requests the same page again; only the right adapter is told that loading
                    // failed.
                    mRequestModel?.pageIndex = mRequestModel?.pageIndex!! - 1
                    mAdapter.loadMoreFail()
                }
            }
        })
    }

    private fun getAllData(reportResultModel: ReportResultModel?): ReportModel? {
        // Copies the response-level totals into a row model only when the page has rows; otherwise
        // it returns null, which hides the bottom bar.
        if (reportResultModel?.items != null && !reportResultModel.items.isEmpty()) {
            val reportModel = ReportModel()
            reportModel.saleQty = reportResultModel.saleQty
            reportModel.saleAmount = reportResultModel.saleAmount
            reportModel.returnQty = reportResultModel.returnQty
            reportModel.netSaleQty = reportResultModel.netSaleQty
            reportModel.returnAmount = reportResultModel.returnAmount
            // The return rate total is always blank.
            reportModel.returnRate = ""
            reportModel.profitAmount = reportResultModel.profitAmount
            reportModel.orderQty = reportResultModel.orderQty
            reportModel.orderAble = reportResultModel.orderAble
            reportModel.stockQty = reportResultModel.stockQty
            reportModel.profitAmountRate = reportResultModel.profitAmountRate
            reportModel.saleUnIoQty = reportResultModel.saleUnIoQty
            reportModel.purchaseQty = reportResultModel.purchaseQty
            return reportModel
        }
        return null
    }

    private fun bindSumData(reportResultModel: ReportModel?) {
        // null hides the bottom bar and leaves mAllData unchanged.
        if (reportResultModel == null) {
            mBottomLayout.visibility = View.GONE
            return
        }
        mBottomLayout.visibility = View.VISIBLE
        mAllData = reportResultModel
        val isShowCostPrice: Boolean = UserConfigManager.getIsShowCostPrice()
        val isShowSalePrice: Boolean = UserConfigManager.getIsShowSalePrice()
        val s = CurrencyUtil.div(reportResultModel.saleAmount, "1", floatLength)
        val r = CurrencyUtil.div(reportResultModel.returnAmount, "1", floatLength)
        val p = CurrencyUtil.div(reportResultModel.profitAmount, "1", floatLength)
        val c = CurrencyUtil.div(reportResultModel.costPrice, "1", floatLength)
        val map = HashMap<String, String?>()
        // Keys are the column labels stored in mItemShowArrayList; missing quantities show "-".
        map["销量"] = reportResultModel.saleQty ?: "-"
        map["净销量"] = reportResultModel.netSaleQty ?: "-"
        // Amounts are masked with "**" when the user's config hides sale prices, and profit
        // figures likewise depend on the cost-price setting.
        map["销售金额"] = if (isShowSalePrice) s else "**"
        map["销售均价"] = ""
        map["成本价"] = ""
        map["退货数"] = reportResultModel.returnQty ?: "-"
        map["退货金额"] = if (isShowSalePrice) (if (r == null) "" else r) else "**"
        map["退货率"] = ""
        map["毛利"] = if (isShowCostPrice) p else "**"
        map["毛利率"] = if (isShowCostPrice) (if (reportResultModel.profitAmountRate == null) "" else reportResultModel.profitAmountRate) else "**"
        map["订单数"] = reportResultModel.orderQty ?: "-"
        map["可用数"] = reportResultModel.orderAble ?: "-"
        map["库存"] = reportResultModel.stockQty ?: "-"
        map["未发数"] = reportResultModel.saleUnIoQty ?: "-"
        map["采购在途"] = reportResultModel.purchaseQty ?: "-"
        val size = mSumTextArray.size
        // Example: with three chosen columns, views 0 to 2 show those columns' totals and views 3
        // to 13 are hidden. A label with no entry in the map gets null text, and chosen columns
        // beyond the fourteenth have no view.
        for (i in 0 until size) {
            val textView = mSumTextArray[i]
            if (i < mItemShowArrayList.size) {
                textView.text = map[mItemShowArrayList[i]]
                textView.visibility = View.VISIBLE
            } else {
                // The first three views stay INVISIBLE, keeping their width, while later ones are
                // GONE; for example, with one column, views 1 and 2 keep their space.
                textView.visibility = if (i < 3) View.INVISIBLE else View.GONE
            }
        }
    }

    /**
     * Updates only the refresh and load-more state of the right adapter, using the same thresholds
     * as getData; it neither sets rows nor touches the left list.
     */
    open protected fun onLoadDataSuccess(reportResultModel: ReportResultModel?) {
        if (reportResultModel?.items != null) {
            val items = getList(reportResultModel)
            if (mRequestModel?.pageIndex == 1) {
                mRefreshLayout.finishRefresh(true)
                if (reportResultModel.items.size < mRequestModel!!.pageSize) {
                    mAdapter.loadMoreEnd()
                }
            } else if (mRequestModel != null && reportResultModel.items.size == mRequestModel!!.pageSize) {
                mAdapter.loadMoreComplete()
            } else {
                mAdapter.loadMoreEnd()
            }
        }
    }

    /**
     * Default returns the response rows unchanged; subclasses may override it.
     */
    protected open fun getList(reportResultModel: ReportResultModel): ArrayList<*> {
        return reportResultModel.items
    }

    /**
     * Page 1 makes getData replace both lists and rebind the totals.
     */
    protected open fun doRefresh() {
        mRequestModel?.pageIndex = 1
        getData()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Each configuration change re-applies the layout for the new orientation.
        initOrientationChangeView(newConfig.orientation)
    }

    /**
     * 切换横竖屏
     */
    private fun initOrientationChangeView(orientation: Int) {
        // Portrait shows the date bar, column-settings button, top bar and spacers; landscape
        // hides them and shows the first child of the landscape back button instead.
        mHorDateView.visibility = if (orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.GONE
        mItemSettingBtn.visibility = if (orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.GONE
        mTopLayout.visibility = if (orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.GONE
        mSpaceView.visibility = if (orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.GONE
        mSpaceBottomView.visibility = if (orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.GONE
        (mHorBackBtn.getChildAt(0)).visibility = if (orientation == Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.GONE
        mAdapter.notifyDataSetChanged()
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape hides the status bar and goes fullscreen; portrait restores a white status
            // bar.
            initStatusBar(false)
            this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            initStatusBar("#ffffff", true)
        }
        initLeftLayoutWidth(orientation)
        // Both adapters switch their row layout and are then redrawn, so rows match the new
        // orientation.
        mAdapter.setHorShow(orientation == Configuration.ORIENTATION_LANDSCAPE)
        mLeftAdapter.setHorShow(orientation == Configuration.ORIENTATION_LANDSCAPE)
        mAdapter.notifyDataSetChanged()
        mLeftAdapter.notifyDataSetChanged()
        setLeftMargin(orientation)
    }

    private fun setLeftMargin(orientation: Int) {
        // Only on screens with a notch does landscape pad the content's left edge by the status
        // bar height; portrait removes that padding.
        if (ScreenUtils.hasNotchInScreen(this)) {
            val isLand = (orientation == Configuration.ORIENTATION_LANDSCAPE)
            mContentLayout.setPadding(if (isLand) ScreenUtils.getStatusBarHeight(resources) else 0, 0, 0, 0)
        }
    }

    protected fun initLeftLayoutWidth(orientation: Int) {
        // MTextView.width is used first; if it is 0, the shorter side of the display is used, so
        // the same base applies in both orientations.
        var startWidth = MTextView.width //屏幕宽度
        if (startWidth == 0) {
            val displayMetrics = resources.displayMetrics
            val widthPixels = displayMetrics.widthPixels
            val heightPixels = displayMetrics.heightPixels
            startWidth = if (widthPixels > heightPixels) heightPixels else widthPixels
        }
        // Example: a base of 1080 gives 295 px in portrait (1080 × 0.274 = 295.92, truncated) and
        // 540 px in landscape.
        val width: Int = (startWidth * (if (orientation == Configuration.ORIENTATION_PORTRAIT) 0.274 else 0.5)).toInt()
        // A new LayoutParams replaces the one from the XML, so any alignment rules or margins set
        // there no longer apply to the left column.
        val layoutParams = RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        mLeftContentLayout.layoutParams = layoutParams
        mTotalText.visibility = if (orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.GONE
        mHorTotalText.visibility = if (orientation == Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.GONE
    }

    open fun initListener() {
        mHorBackBtn.setOnClickListener {
            // The date bar is GONE only in landscape, so this back button works only there.
            if (mHorDateView.visibility == View.GONE) {
                finish()
            }
        }
        mSwitchOrientationBtn.setCallback(object : DragFloatingView.Callback {
            override fun click() {
                // The toggle is based on the current configuration; setting requestedOrientation
                // locks the screen to the chosen side, which also makes finish close without the
                // slide-out after a switch to landscape.
                requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        })
        mItemSettingBtn.setOnClickListener {
            GoodsSaleItemShowSetActivity.startActivity(this, getTabTitle())
            // The dim stays until onResume, when the column-settings screen returns.
            applyDim()
        }
        mFilterBtn.setOnClickListener {
            showFilterPopu()
        }
        mHorDateView.setOnDateChooseListener { dateTypeStr, startDate, endDate ->
            var dateType = dateTypeStr
            mRequestModel?.dateTypeStr = dateType
            // Case-insensitive: day, month and Custom pass through; any other label, for example
            // "week", is sent as Custom, while dateTypeStr keeps the original label.
            if (!dateType.equals("day", true) &&
                    !dateType.equals("month", true) &&
                    !dateType.equals("Custom", true)) {
                dateType = "Custom"
            }
            mRequestModel?.dateType = dateType
            mRequestModel?.beginDate = startDate
            mRequestModel?.endDate = endDate
            mRequestModel?.isLimitNewCustomer = false
            // Every date change reloads from page 1.
            doRefresh()
        }
        mSortView.setOnSortChangedListener { sortBy, isDesc ->
            mRequestModel?.pageIndex = 1
            mRequestModel?.sortBy = sortBy
            // The second argument is the sort view's needCallBack, true for a user's tap in
            // either direction, so a tapped sort reloads; a muted programmatic click only records it.
            if (isDesc) {
                getData()
            }
        }
        mLeftAdapter.setOnItemClickListener { _, _, position ->
            val items = mAdapter.data
            if (position > -1 && position < items.size) {
                onAdapterItemClick(items[position], position)
            }
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val items = mAdapter.data
            if (position > -1 && position < items.size) {
                onAdapterItemClick(items[position], position)
            }
        }
        mRefreshLayout.setOnRefreshListener {
            doRefresh()
        }
        mAdapter.setOnLoadMoreListener({
            // Only the right list drives paging; on error, getData's handler undoes this
            // increment.
            mRequestModel?.pageIndex = mRequestModel?.pageIndex!! + 1
            getData()
        }, mRecyclerView)
        // An empty listener: the left list never requests pages itself and only receives load-more
        // state from getData.
        mLeftAdapter.setOnLoadMoreListener({

        }, mLeftRecyclerView)
        // setOnScrollChangeListener needs API 23, so on older versions the top and bottom
        // horizontal scrolls are not linked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //上下两个横向滚动视图同步滚动
            mHorScrollView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                mBottomHorScrollView.scrollTo(scrollX, scrollY)
                // While the scroll is under 80 dp, the left column and total cell rise by a
                // quarter of the scroll plus 4 dp. At density 3 with scrollX 100, that is 25 + 12
                // = 37 px. Past 80 dp the last value is kept.
                if (scrollX < ViewUtil.dip2px(this, 80f)) {
                    mLeftContentLayout.translationZ = (scrollX / 4 + ViewUtil.dip2px(this, 4f)).toFloat()
                    mTotalLayout.translationZ = (scrollX / 4 + ViewUtil.dip2px(this, 4f)).toFloat()
                }
            }
            mBottomHorScrollView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                mHorScrollView.scrollTo(scrollX, scrollY)
                if (scrollX < ViewUtil.dip2px(this, 80f)) {
                    mLeftContentLayout.translationZ = (scrollX / 4 + ViewUtil.dip2px(this, 4f)).toFloat()
                    mTotalLayout.translationZ = (scrollX / 4 + ViewUtil.dip2px(this, 4f)).toFloat()
                }
            }
        }
        BindRvScrollHelper().bindScroll(mLeftRecyclerView, mRecyclerView)
    }

    /**
     * Empty hook wired to the filter button; subclasses supply the filter UI.
     */
    open fun showFilterPopu() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On RESULT_OK, the returned data and its itemList extra are assumed present.
        if (requestCode == GoodsSaleItemShowSetActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val strings = data!!.getStringArrayListExtra("itemList")!!
            mItemShowArrayList = strings
            mSortView.setItemArray(mItemShowArrayList, null)
            mAdapter.setItemArray(mItemShowArrayList)
            // Rebinds the totals from the cached mAllData so the bottom bar follows the new
            // columns without a request.
            bindSumData(mAllData)
        }
    }

    private var chooseShopPopu: MulCheckPopu? = null

    /**
     * 显示筛选公共popu
     */
    open fun showShopChoosePopu(checkItems: ArrayList<String>?,
                                dimView: ViewGroup?,
                                dropView: View?,
                                onCommitListener: OnCommitListener?,
                                dismissListener: PopupWindow.OnDismissListener?) {
        // Created once; the dim view, flag and both listeners from the first call are kept, and
        // those passed later are ignored.
        if (chooseShopPopu == null) {
            chooseShopPopu = MulCheckPopu(this@CommonReport2Activity)
            chooseShopPopu?.addDimView(dimView)
            chooseShopPopu?.setFlag("店铺")
            chooseShopPopu?.addDimView(mRefreshLayout)
            chooseShopPopu?.addDimView(mBottomLayout as ViewGroup)
            chooseShopPopu?.setOnCommitListener(onCommitListener)
            chooseShopPopu?.setOnDismissListener(dismissListener)
        }

        val c: ArrayList<MulCheckModel> = ArrayList()
        val models = ShopGroupManager.getInstance().shopList
        // A shop is checked when its shopId equals any entry of checkItems. The copy is rebuilt
        // for each shop, so checkItems itself is never changed.
        for (model in models) {
            val choseModel = MulCheckModel(model.shopName, model, false)
            if (checkItems != null && checkItems.isNotEmpty()) {
                val list = ArrayList(checkItems)
                for (item in list) {
                    if (model.shopId == item) {
                        choseModel.isChecked = true
                        list.remove(item)
                        break
                    }
                }
            }
            c.add(choseModel)
        }
        // The check states are rebuilt from checkItems on every call, not kept from the previous
        // popup.
        chooseShopPopu!!.setModels(c)
        chooseShopPopu!!.showAsDropDown(dropView)
    }

    open fun applyDim() {
        // Draws a black layer at 40% opacity (alpha 102) over the whole decor view through its
        // overlay, sized to the view's current width and height.
        val parent = decorView
        val dim = ColorDrawable(Color.BLACK)
        dim.setBounds(0, 0, parent.width, parent.height)
        dim.alpha = (255 * 0.4f).toInt()
        parent.overlay.add(dim)
        hasAddDimView = true
    }

    override fun onResume() {
        super.onResume()
        if (hasAddDimView) {
            hasAddDimView = false
            // Runs once per applyDim; the flag is cleared first.
            clearDim()
        }
    }

    open fun clearDim() {
        // Clears every drawable on the decor view's overlay, not only the dim layer.
        decorView.overlay.clear()
    }
}
