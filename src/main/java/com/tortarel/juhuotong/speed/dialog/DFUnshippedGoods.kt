/*
 * Shows a bottom dialog listing one customer's orders that are waiting to be shipped, loaded page
 * by page from SaleOrderApi into an OrdersAdapter. showNow puts the customer id into the arguments
 * and keeps the callback in a field. initView wires pull-to-refresh and load-more to netOrders,
 * then loads the first page. Tapping an order the user may edit opens its detail screen for a
 * result. An OK result marks the list as changed and reloads it, and the callback runs when the
 * view is destroyed only if such a change happened.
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

import androidx.fragment.app.FragmentManager

import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightRecyclerView
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity
import com.tortarel.juhuotong.speed.ui.home.adapter.OrdersAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * @Description: 未发货的单据
 */
class DFUnshippedGoods : DFBase() {

    /**
     * Customer id from the arguments set by showNow; it falls back to an empty string when there
     * are no arguments.
     */
    private val mPutCusId by lazy { arguments?.getString("cusId") ?: "" }

    private val mCloseIv by lazy { requireView().findViewById<ImageView>(R.id.close_iv) }
    private val mSrl by lazy { requireView().findViewById<SmartRefreshLayout>(R.id.srl) }
    private val mRv by lazy { requireView().findViewById<MaxHeightRecyclerView>(R.id.rv) }
    private val mAdapter by lazy {
        OrdersAdapter().apply {
            setmShowTypeEnum(OrdersAdapter.ShowTypeEnum.UNSHIPPED_ORDER)
        }
    }

    /**
     * Number of the last page requested; 0 means nothing has been requested yet, so the next
     * request asks for page 1.
     */
    private var mCurrentPager = 0

    private var mCallback: (() -> Unit)? = null
    /**
     * Set only by an OK result from the detail screen; it decides whether mCallback fires in
     * onDestroyView.
     */
    private var mIsChange = false

    companion object {
        fun showNow(fm: FragmentManager, cusId: String, callback: () -> Unit) {
            val dfUnshippedGoods = DFUnshippedGoods()
            dfUnshippedGoods.arguments = Bundle().apply {
                putString("cusId", cusId)
            }
            dfUnshippedGoods.setCallback(callback)
            dfUnshippedGoods.showNow(fm, "DFUnshippedGoods")
        }
    }

    private fun setCallback(callback: () -> Unit) {
        mCallback = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result leaves both the list and the change flag untouched.
        if (resultCode != Activity.RESULT_OK) return
        mIsChange = true
        netOrders(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (mIsChange) {
            mCallback?.invoke()
        }
    }

    override fun initView(view: View) {
        initRv()
        netOrders(true)
        mCloseIv.preventMultipoint(this@DFUnshippedGoods.viewLifecycleOwner)
            .subscribe {
                dismiss()
            }
    }

    /**
     * 初始化RV
     */
    private fun initRv() {
        mSrl.setOnRefreshListener {
            netOrders(true)
        }
        mSrl.setOnLoadMoreListener {
            netOrders(false)
        }
        mAdapter.run {
            bindToRecyclerView(mRv)
            setEmptyView(R.layout.layout_empty)
            // Only the layout_content child reacts; an item with isEdit false shows a
            // no-permission toast instead of opening the detail.
            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.layout_content -> {
                        val orderItemModelTmp = mAdapter.getItem(position) ?: return@setOnItemChildClickListener
                        if (!orderItemModelTmp.isEdit) {
                            ToastUtil.getInstance().showToast("员工无查看该单据的权限，请联系管理员开通。")
                            return@setOnItemChildClickListener
                        }
                        // The activity is started from this fragment, so its result comes back to
                        // onActivityResult above; a null oId is passed on as an empty string.
                        OrderDetailActivity.startActivityForResult(this@DFUnshippedGoods, orderItemModelTmp.oId ?: "")
                    }
                }
            }
        }
    }

    /**
     * 获取数据。isRefresh代表刷新或者加载更多
     */
    private fun netOrders(isRefresh: Boolean) {
        // Stops when the fragment is detached, since the loading dialog is shown on the activity.
        if (activity == null) return
        // The page before this request is restored on failure. Example: with pages 1–2 loaded
        // (counter 2), load-more asks for page 3; if that fails the counter goes back to 2, so the
        // next load-more asks for page 3 again.
        val lastPager = mCurrentPager
        if (isRefresh) {
            mCurrentPager = 0
        }
        mCurrentPager++

        DialogJst.startLoading(activity)
        SaleOrderApi
                .searchWaitSentPayOrders(mPutCusId, mCurrentPager)
                .autoDispose2MainE(this@DFUnshippedGoods.viewLifecycleOwner)
                .subscribe({
                    DialogJst.stopLoading()
                    mSrl.closeHeaderOrFooter()
                    // Load-more stays enabled only while the page info reports pages after the
                    // current one; missing page info turns it off.
                    mSrl.setEnableLoadMore(it.page?.hasNextPages(mCurrentPager) ?: false)
                    if (isRefresh) {
                        // A refresh replaces the list and load-more appends to it; null data
                        // counts as an empty list.
                        mAdapter.setNewData(it.data ?: arrayListOf())
                    } else {
                        mAdapter.addData(it.data ?: arrayListOf())
                    }
                }, {
                    DialogJst.stopLoading()
                    mSrl.closeHeaderOrFooter()
                    mCurrentPager = lastPager
                    ToastUtil.getInstance().showToast(it.message)
                })
    }

    /**
     * 设置必要参数
     */
    override fun setDialogParams(window: Window) {
        val size = Point()
        window.windowManager.defaultDisplay.getSize(size)
        val params = window.attributes
        // Full width, as tall as its content, anchored to the bottom of the screen.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = params
    }

    override fun createView(): Int = R.layout.appm_df_unshipped_goods

}
