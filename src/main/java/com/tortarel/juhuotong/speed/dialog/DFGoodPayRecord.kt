/*
 * Shows a bottom dialog listing one customer's purchase records for one item, loaded page by page
 * from ReportApi. initView wires the refresh layout and the adapter, then posts the first request.
 * A refresh resets currentPage and dateList, and each load-more raises currentPage before calling
 * netRecord. Each response is flattened into one list in which the first record of any date not
 * yet seen is marked as a group header, and the record count then decides whether more pages are
 * offered.
 */
package com.tortarel.juhuotong.speed.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightRecyclerView
import com.tortarel.jht.midappfeaturesmodule.model.response.report.GoodPayRecordCModel
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi
import com.tortarel.juhuotong.speed.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.functions.Consumer

/**
 * 商品购买记录弹框
 *
 */
class DFGoodPayRecord : DFBase() {


    override fun createView(): Int = R.layout.appm_df_good_pay_record

    /**
     * Both ids come from the arguments bundle filled by showNow, and a missing key falls back to
     * an empty string.
     */
    private val mPutCusId: String by lazy { "${arguments?.getString("cusId") ?: ""}" }
    private val mPutGoodId: String by lazy { "${arguments?.getString("goodId") ?: ""}" }

    private val mCloseIv: ImageView by lazy { requireView().findViewById(R.id.close_iv) }
    private val mSrl: SmartRefreshLayout by lazy { requireView().findViewById(R.id.srl) }
    private val mAdapter = GoodsPayRecordAdapter()
    private val mRv: MaxHeightRecyclerView by lazy { requireView().findViewById(R.id.rv) }

    /**
     * It persists across pages, so a date whose records run onto the next page gets only one
     * header item.
     */
    private val dateList = ArrayList<String>()//记录已经展示的日期

    private var currentPage = 1
    private val pageSize = 10

    override fun initView(view: View) {
        initRv()
        initEvent()
        // Posting defers the first request to the main thread queue, so it runs after initView has
        // finished wiring the listeners.
        mRv.post { netRecord(true) }
    }


    private fun netRecord(isRefresh: Boolean) {
        // The request is skipped once the fragment has no context, since the loading dialog needs
        // the activity.
        if (context == null) return
        DialogJst.startLoading(activity as Activity)
        ReportApi.getItemBuyHistoryReport(
                mPutCusId,
                mPutGoodId,
                currentPage,
                pageSize
            ).autoDispose2MainE(viewLifecycleOwner)
            .subscribe(Consumer {
                DialogJst.stopLoading()
                mSrl.closeHeaderOrFooter()

                // For example, groups A with 3 records and B with 2 give a 5-entry list with
                // entries 0 and 3 flagged as type 1. If A was already in dateList from an earlier
                // page, only entry 3 is flagged.
                val list = ArrayList<GoodPayRecordCModel>()
                it.forEach {
                    val items = it.items
                    // A group whose items are null adds no records and does not register its date.
                    items ?: return@forEach
                    if (items.isNotEmpty() && !dateList.contains(it.date)) {
                        items[0].localRvItemType = 1//date分组第一项
                        items[0].orderDate = it.date
                        dateList.add(it.date ?: "")
                    }
                    list.addAll(items)
                }

                if (currentPage == 1) {
                    mAdapter.setNewData(list)
                } else {
                    mAdapter.addData(list)
                }
                // The count is of flattened records, not date groups: with pageSize 10, 7 records
                // end loading, while 10 leave it open. loadMoreComplete is only called after the
                // first page.
                if (list.size < pageSize) {
                    mAdapter.loadMoreEnd()
                } else {
                    if (currentPage > 1) {
                        mAdapter.loadMoreComplete()
                    }
                }
            }, Consumer {
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(it.message)

                mSrl.closeHeaderOrFooter()
                // On a failed later page currentPage steps back; loadMoreFail lets the
                // adapter retry the same page.
                if (currentPage > 1) {
                    currentPage--
                    mAdapter.loadMoreFail()
                }
            })
    }


    private fun initEvent() {
        mCloseIv.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }


    private fun initRv() {
        // Clearing dateList along with the page lets headers be rebuilt from page 1.
        mSrl.setOnRefreshListener {
            currentPage = 1
            dateList.clear()
            netRecord(true)
        }
        mSrl.setOnLoadMoreListener {
            currentPage++
            netRecord(false)
        }
        // The adapter is bound before setOnLoadMoreListener, which takes the same RecyclerView.
        mAdapter.bindToRecyclerView(mRv)
        mAdapter.setOnLoadMoreListener({
            currentPage++
            netRecord(false)
        }, mRv)
    }


    /**
     * The window is made full width and bottom-anchored with a slide animation.
     */
    override fun setDialogParams(window: Window) {
        val attributes = window.attributes
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.gravity = Gravity.BOTTOM //可设置dialog的位置
        attributes.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = attributes
    }


    companion object {
        @JvmStatic
        fun showNow(fm: FragmentManager, cusId: String?, goodId: String) {
            // A null or empty cusId shows a toast instead of opening the dialog, while goodId is
            // passed on unchecked.
            if (!cusId.isNullOrEmpty()) {
                val df = DFGoodPayRecord()
                val bundle = Bundle()
                bundle.putString("cusId", cusId)
                bundle.putString("goodId", goodId)
                df.arguments = bundle
                df.showNow(fm, "DFGoodPayRecord")
            } else {
                ToastUtil.getInstance().showToast("请先选择客户")
            }

        }

    }


}
