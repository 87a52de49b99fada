/*
 * Shows a bottom sheet dialog with a paged goods report for booking orders, with a totals row,
 * pull-to-refresh, load-more, a search box and rows that expand into child SKU rows. A caller
 * hands in a BookReportRequestModel through setRequestModel, which starts getData; getData calls
 * ReportApi.getBookOrderReport, bindData writes the totals, and the rows either replace the list
 * on page 1 or are appended. The shared requestModel carries paging state: refresh and search
 * reset pageIndex to 1, load-more advances it and a failed later page steps it back. Expanding a
 * row fetches its SKUs once through getSkusData, then later taps insert or remove the cached
 * children locally. Progress and error display go through the hosting BaseActivity, which is found
 * by unwrapping the dialog's context.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tortarel.JustErp.lib.utils.Animator
import com.tortarel.JustErp.lib.utils.ViewUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.hrv.HorizontalRecyclerView
import com.tortarel.jht.basemodule.widget.rv.hrv.SwipeHorizontalScrollView
import com.tortarel.jht.midappfeaturesmodule.model.request.BookReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.BookReportResultModel
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.GoodsReportOfBookOrderAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class DrpBookReportDetailDialog(context: Context) : BottomSheetDialog(context, R.style.BottomSheetDialogFragmentTheme) {
    /**
     * Material's own bottom sheet container, used to clear its background and to reach its
     * BottomSheetBehavior.
     */
    private val mParentView by lazy { findViewById<FrameLayout>(R.id.design_bottom_sheet) }
    private val mSwipeHorizontalView by lazy { findViewById<SwipeHorizontalScrollView>(R.id.swipeHorizontalView) }
    private val mAdapter: GoodsReportOfBookOrderAdapter = GoodsReportOfBookOrderAdapter()
    private val mRecyclerView by lazy { findViewById<HorizontalRecyclerView>(R.id.rv) }

    private val mTotalCustomerQtyTv by lazy { findViewById<TextView>(R.id.tv_total_qty_customer) }
    private val mTotalBookOrderQtyTv by lazy { findViewById<TextView>(R.id.tv_total_qty_book_order) }
    private val mTotalSaleOrderQtyTv by lazy { findViewById<TextView>(R.id.tv_total_qty_sale_order) }
    private val mTotalUnSentQtyTv by lazy { findViewById<TextView>(R.id.tv_total_qty_un_sent) }
    private val mTotalEndQtyTv by lazy { findViewById<TextView>(R.id.tv_total_qty_end) }

    private val mTitleTv by lazy { findViewById<TextView>(R.id.top_title) }
    private val mCloseView by lazy { findViewById<View>(R.id.iv_close) }
    private val mCusTitleTv by lazy { findViewById<TextView>(R.id.tv_title_cus) }

    private val mRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshlayout) }

    private val mSearchBtn by lazy { findViewById<View>(R.id.btn_s) }
    private val mCancelSearchBtn by lazy { findViewById<View>(R.id.btn_cancel) }
    private val mSearchLayout by lazy { findViewById<View>(R.id.layout_search_goods) }
    private val mSearchEdit by lazy { findViewById<EditText>(R.id.ed_search) }

    /**
     * Stays null until setRequestModel runs; getData and getSkusData dereference it with !!, so it
     * must be set before any refresh, load-more or search starts a request.
     */
    private var requestModel: BookReportRequestModel? = null

    /**
     * setContentView has to come first, because every lazy view field resolves through
     * findViewById on this inflated layout.
     */
    init {
        setContentView(R.layout.dialog_drp_book_report_detail)
        initView()
        initListener()
    }

    @SuppressLint("InflateParams")
    private fun initView() {
        mTitleTv?.text = "商品明细汇总"
        mAdapter.showType = "商品分析"
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
        val view = layoutInflater.inflate(R.layout.footer_room, null)
        mAdapter.addFooterView(view)
        // The !! means the layout must contain swipeHorizontalView; the list is tied to that
        // header scroll view.
        mRecyclerView?.bindHeadScrollView(mSwipeHorizontalView!!)
    }

    fun initListener() {
        mCloseView?.setOnClickListener { dismiss() }
        mSearchBtn?.setOnClickListener { showSearchLayout() }
        mCancelSearchBtn?.setOnClickListener { hideSearchLayout() }
        mSearchEdit?.setOnEditorActionListener { _, actionId, event ->
            val activity = scanForActivity(context)
            // The search runs only when the hosting BaseActivity judges the action to be an enter
            // key; returning false leaves the editor's default handling in place.
            if (activity != null && activity.isKeyEnter(actionId, event)) {
                doSearch()
            }
            return@setOnEditorActionListener false
        }
        mParentView?.setBackgroundResource(android.R.color.transparent)

        // The sheet's height is known once it is shown, so the peek height is set to the full
        // height then, which opens it completely in one step; dragging is then disabled, so
        // closing goes through the close button.
        setOnShowListener {
            val parent = mParentView!!.parent as CoordinatorLayout
            BottomSheetBehavior.from(mParentView!!).peekHeight = mParentView!!.height
            parent.parent.requestLayout()

            mParentView?.let {
                BottomSheetBehavior.from(it).isDraggable = false
            }
        }

        // The shared DataControllerManager singleton is cleared on each dismiss.
        setOnDismissListener { DataControllerManager.getInstance().clear() }

        mSwipeHorizontalView?.setOnDrawShadowListener { canvas, x, h, paint ->
            val w = ViewUtil.dip2px(context, 40f).toFloat()
            val right = x + 36f
            canvas.drawRect(x, 0f, right, w, paint)
            canvas.drawRect(x, h - w, right, h.toFloat(), paint)
        }

        mRefreshLayout?.setOnRefreshListener {
            requestModel?.apply {
                pageIndex = 1
            }
            getData()
        }

        mAdapter.setOnLoadMoreListener({
            requestModel?.apply {
                // pageIndex moves forward before the request; a failed request steps it back.
                pageIndex++
            }
            getData()
        }, mRecyclerView)

        // A row whose children are already cached toggles them: for example, a row at 3 with two
        // children inserts them at 4 and 5, or removes them again by equality. A row with no
        // cached children fetches them instead.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val model = mAdapter.getItem(position)
            if (model?.items != null) {
                model.showItems = !model.showItems
                if (model.showItems) {
                    mAdapter.addData(position + 1, mAdapter.getItem(position)?.items!!)
                    mAdapter.notifyItemChanged(position)
                } else {
                    mAdapter.data.removeAll(mAdapter.getItem(position)?.items!!)
                    mAdapter.notifyDataSetChanged()
                }
            } else {
                getSkusData(position)
            }
        }
    }

    private fun doSearch() {
        // Search text goes into iId and paging restarts at 1, so the results replace the list
        // rather than append to it.
        requestModel?.apply { iId = "${mSearchEdit?.text}" }
        this.requestModel?.pageIndex = 1
        getData()
    }

    private fun bindData(model: BookReportResultModel) {
        mTotalCustomerQtyTv?.text = model.cusQty
        mTotalBookOrderQtyTv?.text = model.totalQty
        mTotalSaleOrderQtyTv?.text = model.orderQty
        mTotalUnSentQtyTv?.text = model.notSendQty
        mTotalEndQtyTv?.text = model.doneQty
        if (requestModel?.pageIndex == 1) mAdapter.setNewData(model.items)
    }

    /**
     * The public entry point: storing the model and loading the first page happens in one call.
     */
    fun setRequestModel(requestModel: BookReportRequestModel) {
        this.requestModel = requestModel
        getData()
    }

    @SuppressLint("CheckResult")
    private fun getData() {
        scanForActivity(context)?.showProgress()
        ReportApi.getBookOrderReport(requestModel!!, "商品分析")
                .autoDispose2MainE(scanForActivity(context)!!)
                .subscribe({ result ->
                    scanForActivity(context)?.dismissProgress()
                    bindData(result)
                    if (requestModel?.pageIndex == 1) {
                        mAdapter.setNewData(result.items)
                        mRefreshLayout?.finishRefresh()
                        // Elvis binds tighter than <, so this compares (size ?: 0) with (pageSize
                        // ?: 50); with pageSize 20 and 12 rows the page is short and load-more
                        // ends, and a null item list counts as 0.
                        if (result.items?.size ?: 0 < requestModel?.pageSize ?: 50)
                            mAdapter.loadMoreEnd()
                    } else {
                        result.items?.let {
                            mAdapter.addData(it)
                        }
                        // A full page keeps load-more enabled; a short one marks the end.
                        if (result.items?.size ?: 0 < requestModel?.pageSize ?: 50)
                            mAdapter.loadMoreEnd()
                        else mAdapter.loadMoreComplete()
                    }
                }, {
                    scanForActivity(context)?.dismissProgress()
                    if (requestModel?.pageIndex == 1) {
                        mRefreshLayout?.finishRefresh()
                    } else {
                        // A failed later page rolls pageIndex back, so the next load-more asks for
                        // the same page again.
                        requestModel?.apply { pageIndex-- }
                        mAdapter.loadMoreFail()
                    }
                    JhtDialog.showError(scanForActivity(context) as Activity?, it.message)
                })
    }

    /**
     * A dialog created with a theme gets a ContextThemeWrapper, so the method walks baseContext
     * through the wrappers until it reaches a BaseActivity, and returns null if it finds none.
     */
    private fun scanForActivity(cont: Context?): BaseActivity? {
        if (cont == null) {
            return null
        } else if (cont is BaseActivity) {
            return cont
        } else if (cont is ContextWrapper) return scanForActivity(cont.baseContext)
        return null
    }

    @SuppressLint("CheckResult")
    private fun getSkusData(position: Int) {
        scanForActivity(context)?.showProgress()
        // A copy carries the tapped row's iId, so the shared requestModel keeps its own iId and
        // paging for the main list.
        ReportApi.getPageFairSkuReport(requestModel?.copy()?.apply { iId = mAdapter.getItem(position)?.iId }!!)
                .autoDispose2MainE(scanForActivity(context)!!)
                .subscribe({ result ->
                    scanForActivity(context)?.dismissProgress()
                    // Children are flagged and cached on the parent row and the row is marked
                    // expanded, so the next tap toggles them without another request.
                    result.items?.forEach { it.isChild = true }
                    mAdapter.getItem(position)?.items = result.items
                    mAdapter.getItem(position)?.showItems = true
                    if (mAdapter.getItem(position)?.items != null) {
                        mAdapter.addData(position + 1, mAdapter.getItem(position)?.items!!)
                        mAdapter.notifyItemChanged(position)
                    }
                }, {
                    scanForActivity(context)?.dismissProgress()
                    JhtDialog.showError(scanForActivity(context)!!, it.message)
                })
    }

    private fun showSearchLayout() {
        mSearchLayout?.visibility = View.VISIBLE
        Animator.alpha(mSearchLayout, 0f, 1f, 300)
        scanForActivity(context)?.showIme(mSearchEdit)
    }

    private fun hideSearchLayout() {
        // Visibility becomes GONE only when the 300ms fade ends, so the fade stays visible.
        Animator.alpha(mSearchLayout, 1f, 0f, 300).addListener(object : android.animation.Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: android.animation.Animator) {
            }

            override fun onAnimationEnd(animation: android.animation.Animator) {
                mSearchLayout?.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: android.animation.Animator) {
            }

            override fun onAnimationStart(animation: android.animation.Animator) {
            }
        })
        // Clearing the text before doSearch makes the search rerun with an empty iId from page 1.
        mSearchEdit?.setText("")
        mSearchEdit?.clearFocus()
        doSearch()
    }
}
