/*
 * Bottom-sheet dialog fragment that lists the sale orders belonging to one booking order id, page
 * by page, with pull-to-refresh and load-more. Each fetched order gets settlement labels and a
 * display status before it reaches the adapter. Tapping an order the user may edit opens its
 * detail screen for a result. A successful return reloads the list and marks it changed. When the
 * view is destroyed, the caller's callback fires only if that change flag was set.
 */
package com.tortarel.juhuotong.speed.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightRecyclerView
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderItemModel
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity
import com.tortarel.juhuotong.speed.ui.home.adapter.OrdersAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SaleOrdersOfBookOrderDialog : DFBase() {

    /**
     * This falls back to an empty string when no arguments are present; showNow always supplies
     * the id.
     */
    private val mOId: String by lazy { arguments?.getString("oId") ?: "" }

    /**
     * These lazy lookups call requireView, so they must first be touched only after the view
     * exists, as in initView.
     */
    private val mCloseIv: ImageView by lazy { requireView().findViewById(R.id.close_iv) }
    private val mSrl: SmartRefreshLayout by lazy { requireView().findViewById(R.id.srl) }
    private val mRv: MaxHeightRecyclerView by lazy { requireView().findViewById(R.id.rv) }
    private val mTitleTv: TextView by lazy { requireView().findViewById(R.id.tv_title) }

    private val mAdapter: OrdersAdapter by lazy {
        OrdersAdapter().apply {
            setmShowTypeEnum(OrdersAdapter.ShowTypeEnum.UNSHIPPED_ORDER)
        }
    }

    /**
     * This holds the page number last requested, starting at 1: a refresh resets it to 0 and then
     * increments it.
     */
    private var mCurrentPager: Int = 0

    /**
     * This is set once any opened detail returns RESULT_OK, and read in onDestroyView.
     */
    private var mIsChange: Boolean = false
    private var mCallback: (() -> Unit)? = null


    private fun setCallback(callback: () -> Unit) {
        this.mCallback = callback
    }

    /**
     * Any request code is accepted; only RESULT_OK marks a change and reloads from the first page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode != Activity.RESULT_OK -> {
            }
            else -> {
                mIsChange = true
                netOrders(true)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback runs at most once per view destruction, and only after at least one
        // successful detail result.
        if (mIsChange) {
            mCallback?.invoke()
        }
    }

    override fun initView(view: View) {
        mTitleTv.setText("销售单明细")

        // The list is set up before the first request so that results always find the adapter
        // bound.
        initRv()
        netOrders(true)

        // Taps on the close button are throttled and tied to the view lifecycle; each accepted tap
        // dismisses the dialog.
        mCloseIv.preventMultipoint(viewLifecycleOwner).subscribe { dismiss() }
    }

    private fun initRv() {
        // Pull-to-refresh restarts at page 1, while load-more asks for the next page.
        mSrl.setOnRefreshListener { netOrders(true) }
        mSrl.setOnLoadMoreListener { netOrders(false) }
        mAdapter.bindToRecyclerView(mRv)
        mAdapter.setEmptyView(R.layout.layout_empty)
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.layout_content -> {
                    val orderItem = mAdapter.getItem(i) ?: return@setOnItemChildClickListener
                    // Orders with isEdit false only show a permission toast and never open the
                    // detail screen.
                    if (!orderItem.isEdit) {
                        ToastUtil.getInstance().showToast("员工无查看该单据的权限，请联系管理员开通。")
                        return@setOnItemChildClickListener
                    }
                    // The fragment itself starts the activity, so its result comes back to
                    // onActivityResult above; a null oId is sent as an empty string.
                    OrderDetailActivity.startActivityForResult(this, orderItem.oId ?: "")
                }
                else -> {
                }
            }
        }
    }

    private fun netOrders(isRefresh: Boolean) {
        // Nothing is requested while the fragment is detached from its activity.
        if (activity == null) return

        if (isRefresh) {
            mCurrentPager = 0
        }
        // For example, a refresh requests page 1 and the next load-more requests page 2; the error
        // branch decrements the counter so a retry asks for the same page again.
        mCurrentPager++
        DialogJst.startLoading(activity)

        SaleOrderApi.getOrderListOfBookOrder(mOId, mCurrentPager)
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                DialogJst.stopLoading()
                mSrl.closeHeaderOrFooter()
                // Load-more stays enabled only if the page info reports more pages after the
                // current one; missing page info disables it.
                mSrl.setEnableLoadMore(it.page?.hasNextPages(mCurrentPager) ?: false)
                it.data?.let { data ->
                    data.forEach { orderItem ->
                        if (orderItem.labelsMap == null) {
                            // A null label list is created here; otherwise the labels below are
                            // appended to whatever the server already sent.
                            orderItem.labelsMap = ArrayList()
                        }
                        // The amounts are compared as floats: equal payAmount and paidAmount adds
                        // "已结清", a payAmount above paidAmount adds "欠" (for example 100 against
                        // 40), and an overpaid order gets neither.
                        if (StringUtil.toFloat(orderItem.payAmount) == (StringUtil.toFloat(orderItem.paidAmount))) {
                            orderItem.labelsMap.add("已结清")
                        } else if (StringUtil.toFloat(orderItem.payAmount) > StringUtil.toFloat(orderItem.paidAmount)) {
                            orderItem.labelsMap.add("欠")
                        }
                        if (orderItem.statusText == "已发货") {
                            // Only the exact status "已发货" is renamed; other statuses are shown as
                            // received.
                            orderItem.statusText = "全部发货"
                        }
                    }
                }
                if (isRefresh) {
                    // A refresh replaces the list and a load-more appends to it; a null data field
                    // counts as an empty page.
                    mAdapter.setNewData(it.data ?: ArrayList())
                } else {
                    mAdapter.addData(it.data ?: ArrayList())
                }
            }, {
                DialogJst.stopLoading()
                mSrl.closeHeaderOrFooter()
                // A failed request hides the loading state, closes the refresh header or footer,
                // and shows the error message.
                mCurrentPager--
                ToastUtil.getInstance().showToast(it.message)
            })
    }

    /**
     * The window is full width with wrap-content height, anchored to the bottom and animated with
     * the bottom-to-top style.
     */
    override fun setDialogParams(window: Window) {
        val size = Point()
        val display = window.windowManager.defaultDisplay
        display.getSize(size)
        val p = window.attributes
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT
        p.width = ViewGroup.LayoutParams.MATCH_PARENT
        p.gravity = Gravity.BOTTOM
        p.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = p
    }

    override fun createView(): Int =
        R.layout.appm_df_unshipped_goods

    companion object {
        /**
         * This passes the id through arguments, so it is still available if the fragment is
         * recreated. The callback is only a field and is set before the dialog is shown
         * synchronously under the fixed tag.
         */
        fun showNow(fm: FragmentManager, oId: String, callback: () -> Unit) {
            SaleOrdersOfBookOrderDialog().apply {
                arguments = Bundle().apply {
                    putString("oId", oId)
                }
                setCallback(callback)
                showNow(fm, "DFUnshippedGoods")
            }
        }
    }

}
