/*
 * Lists pack shipping records from SaleOrderApi.getPrintPageList in pages of 40, filtered by the
 * shared PackListRequestModel that holds date range, customer id and pack or order id. The date
 * menu, custom date picker, customer chooser result and filter popup each write into
 * mRequestModel, reset mPageIndex to 1 and call getPackList. That method replaces the adapter data
 * for page 1 and appends for later pages. Pull-to-refresh restarts at page 1, and load-more asks
 * for the next index until a page comes back shorter than the page size. Popups are built on first
 * use and reused afterwards.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu
import com.tortarel.jht.midappfeaturesmodule.model.request.PackListRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.PackListAdapter
import com.tortarel.juhuotong.speed.ui.home.popu.PackFilterPopu
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class PackSentListActivity : BaseActivity() {
    /**
     * The popup fields stay null until first shown; after that the same instances and their
     * listeners are reused.
     */
    private var datePickerWindow: DatePickerWindow? = null
    private var mDatePop: DropMenuPopu? = null
    private var mFilterPopu: PackFilterPopu? = null
    private val mDateBtn by lazy { findViewById<View>(R.id.layout_date) }
    private val mChooseCustomerBtn by lazy { findViewById<View>(R.id.layout_customer) }
    private val mFilterBtn by lazy { findViewById<View>(R.id.layout_more_filter) }
    private val mDateTv by lazy { findViewById<TextView>(R.id.tv_date) }
    private val mChooseCustomerTv by lazy { findViewById<TextView>(R.id.tv_customer) }
    private val mFilterTv by lazy { findViewById<TextView>(R.id.tv_more_filter) }
    private val mRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshlayout) }
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val mAdapter = PackListAdapter()
    /**
     * Single source of filter state; every request sends whatever it holds at that moment.
     */
    private val mRequestModel = PackListRequestModel()
    /**
     * One-based page number; the value 1 means the response replaces the list instead of
     * appending.
     */
    private var mPageIndex = 1
    private val mPageSize = 40

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pack_sent_list)
        initTitleLayout("箱码发货记录")
        initListener()
        // The first load uses the request model as constructed, before any filter has been chosen.
        getPackList()
    }

    private fun initListener() {
        mAdapter.bindToRecyclerView(mRecyclerView)
        mDateBtn.setOnClickListener {
            showDatePop()
        }
        mChooseCustomerBtn.setOnClickListener {
            gotoChooseDrp()
        }
        mFilterBtn.setOnClickListener { showFilterPop() }
        // Resetting to page 1 makes the refreshed response replace the whole list.
        mRefreshLayout.setOnRefreshListener {
            mPageIndex = 1
            getPackList()
        }
        mAdapter.setOnLoadMoreListener({
            // The index is incremented before the request and is rolled back on failure, so a
            // retry after loadMoreFail asks for the same index again.
            mPageIndex++
            getPackList()
        }, mRecyclerView)
    }

    private fun showDatePop() {
        if (mDatePop == null) {
            mDatePop = DropMenuPopu(this)
            mDatePop?.addDimView(mRefreshLayout)
            mDatePop?.initItems("今天", "昨天", "近7天", "近30天", "自定义")
            mDatePop?.setOnDismissListener {
                // After the menu closes, the date button stays highlighted only when the chosen
                // label differs from "今天", the label treated as unfiltered.
                mDateBtn.isSelected = (mDateTv.text.toString() != "今天")
            }
            // The item label is asserted non-null and handed to doDateChoose.
            mDatePop?.setOnItemClickListener { s, integer -> doDateChoose(s!!) }
        }
        // The button is highlighted while the menu is open, and the current label is marked as the
        // checked item.
        mDateBtn.isSelected = true
        mDatePop?.setCheckItem(mDateTv.text.toString())
        mDatePop?.showAsDropDown(mDateBtn)
    }

    private fun showDatePickerWindow() {
        if (datePickerWindow == null) {
            // The picker is created once with the dates current at that time; initDate below
            // reloads the current range on every later show.
            datePickerWindow =
                DatePickerWindow(this, mRequestModel.beginDate, mRequestModel.endDate) { start, end ->
                    mRequestModel.beginDate = start
                    mRequestModel.endDate = end
                    mPageIndex = 1
                    getPackList()
                }
        }
        datePickerWindow?.apply {
            show()
            initDate(mRequestModel.beginDate, mRequestModel.endDate)
        }
    }

    private fun doDateChoose(item: String) {
        // The label is set first, even for "自定义"; that case returns without reloading, because the
        // picker callback performs the load.
        mDateTv.text = item
        if (item == "自定义") {
            showDatePickerWindow()
            return
        }
        if (item == "今天") {
            mRequestModel.apply {
                beginDate = DateUtil.getNextDay(DateUtil.YMD, 0)
                endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
            }
        } else if (item == "昨天") {
            mRequestModel.apply {
                beginDate = DateUtil.getNextDay(DateUtil.YMD, -1)
                endDate = DateUtil.getNextDay(DateUtil.YMD, -1)
            }
        } else if (item == "近7天") {
            mRequestModel.apply {
                // Offsets are days relative to today, so -6 through 0 covers seven calendar days
                // including today, and -29 through 0 below covers thirty.
                beginDate = DateUtil.getNextDay(DateUtil.YMD, -6)
                endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
            }
        } else if (item == "近30天") {
            mRequestModel.apply {
                beginDate = DateUtil.getNextDay(DateUtil.YMD, -29)
                endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
            }
        }
        // An item matching no branch leaves the dates unchanged but still reloads from page 1.
        mPageIndex = 1
        getPackList()
    }

    private fun getPackList() {
        showProgress()
        SaleOrderApi.getPrintPageList(mRequestModel, mPageIndex, mPageSize)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                if (mRefreshLayout.isRefreshing) {
                    mRefreshLayout.finishRefresh()
                }
                if (mPageIndex == 1) {
                    mAdapter.setNewData(it)
                } else {
                    mAdapter.addData(it)
                }
                // A full page (e.g. 40 rows) allows another load-more; a short one (e.g. 25 rows)
                // marks the end so no further page is requested.
                if (it.size < mPageSize) {
                    mAdapter.loadMoreEnd()
                } else {
                    mAdapter.loadMoreComplete()
                }
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
                if (mRefreshLayout.isRefreshing) {
                    mRefreshLayout.finishRefresh()
                }
                // A failed first page leaves the current list and load-more state as they were;
                // only later pages are rolled back.
                if (mPageIndex > 1) {
                    mPageIndex--
                    mAdapter.loadMoreFail()
                }
            })
    }

    private fun gotoChooseDrp() {
        // The chosen customer comes back through onActivityResult, which handles request code 99
        // and reads a drpModel extra.
        ChooseDrpActivity.startActivityForResult(this, true, true, true)
    }

    private fun showFilterPop() {
        if (mFilterPopu == null) {
            mFilterPopu = PackFilterPopu(this)
            mFilterPopu?.addDimView(mRefreshLayout)
            mFilterPopu?.setOnCommitListener {
                // The popup result is read as a string map: "pack" goes to autoId and "oId" to
                // oId, and a missing key yields null, which clears that filter.
                it as HashMap<String, String>
                mRequestModel.apply {
                    autoId = it["pack"]
                    oId = it["oId"]
                }
                mPageIndex = 1
                getPackList()
            }
            mFilterPopu?.setOnDismissListener {
                // The filter button stays highlighted after closing only while either filter value
                // is non-empty.
                mFilterBtn.isSelected =
                    StringUtil.isNotEmpty(mRequestModel.autoId) || StringUtil.isNotEmpty(mRequestModel.oId)
            }
        }
        mFilterBtn.isSelected = true
        mFilterPopu?.showAsDropDown(mFilterBtn)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 99 is handled; other results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                val drpModel = data?.getSerializableExtra("drpModel") as? DrpModel
                // A missing model or "全部客户" resets the label to "选择客户" and clears the highlight;
                // cusId then becomes the model's value, or null when there is no model.
                if (drpModel != null && drpModel.text != "全部客户") {
                    mChooseCustomerBtn.isSelected = true
                    mChooseCustomerTv.text = drpModel.text
                } else {
                    mChooseCustomerTv.text = "选择客户"
                    mChooseCustomerBtn.isSelected = false
                }
                mRequestModel.cusId = drpModel?.value
                mPageIndex = 1
                getPackList()
            }
        }
    }

    companion object {
        @JvmStatic
        fun startActivity() {
            (ActivityUtils.getCurrentActivity() ?: return).apply {
                startActivity(Intent(this, PackSentListActivity::class.java))
            }
        }

    }
}
