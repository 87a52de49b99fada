/*
 * Shows the customer-analysis (DRP) report on the shared CommonReport2Activity list screen,
 * supplying its tab title, left column header and report type. Tapping a row opens
 * DrpReportDetail2Activity with that customer, the current date range, and the date strip's
 * selection and scroll offset, so the detail page can restore the same state. A filter popup is
 * built on first use and edits mRequestModel. Committing it clears the new-customer limit and
 * refreshes the list, and picks made on pages opened from the popup come back through
 * onActivityResult. The screen registers with EventBus in onCreate and unregisters in onDestroy so
 * it can follow orientation-change events.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.tortarel.jht.midappfeaturesmodule.event.GoodsReportPageOrientationChangeEvent
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.model.GoodsReportDetailShowType
import com.tortarel.juhuotong.speed.ui.home.popu.DrpReportFilterPopu
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Names the base screen specialised to ReportModel rows; GoodsReport2Activity declares its own
 * alias for the same type.
 */
typealias BaseReportActivity2 = CommonReport2Activity<ReportModel>

/**
 * Drp报表
 */
open class DrpReport2Activity : BaseReportActivity2() {


    companion object {
        @JvmStatic
        fun startActivity(cxt: Context) {
            // Starts the screen with no extras, so onCreate reads isLimitNewCustomer as false.
            cxt.startActivity(Intent(cxt, DrpReport2Activity::class.java))
        }

    }

    override fun getTabTitle(): String = "客户分析"

    override fun getLeftText(): String = "客户名称"
    override fun getReportTypeEnum(): ReportTypeEnum = ReportTypeEnum.DRP

    override fun onAdapterItemClick(reportModel: ReportModel, position: Int) {
        val intent = Intent(this, DrpReportDetail2Activity::class.java)
        intent.putExtra("drp_co_id", reportModel.cusId)
        intent.putExtra("drp_co_name", reportModel.cusName)
        intent.putExtra("date_type", mRequestModel?.dateType)
        intent.putExtra("date_type_str", mRequestModel?.dateTypeStr)
        intent.putExtra("begin_date", mRequestModel?.beginDate)
        intent.putExtra("end_date", mRequestModel?.endDate)
        // The date-strip position and scroll offset let the detail page reopen with the same date
        // selected and scrolled into place.
        intent.putExtra("checkDatePosition", mHorDateView.checkPosition)
        intent.putExtra("scrollX", mHorDateView.scrollOffset)
        intent.putExtra("isHorShow", mHorDateView.visibility == View.GONE)
        startActivity(intent)
        applyDim()
    }

    // Created on the first showFilterPopu call and then reused, so its listeners are attached once
    // and later calls only reshow it and push the current request model.
    private var mDrpReportFilterPopu: DrpReportFilterPopu? = null
    override fun showFilterPopu() {
        if (mDrpReportFilterPopu == null) {
            mDrpReportFilterPopu = DrpReportFilterPopu(this)
            mDrpReportFilterPopu?.addDimView(mRefreshLayout)
            mDrpReportFilterPopu?.addDimView(mBottomLayout as ViewGroup)
            mDrpReportFilterPopu?.tag = "更多"
            mDrpReportFilterPopu?.setOnDismissListener {

            }
            // Committing adopts the popup's model and turns off the new-customer limit, so a
            // screen opened with isLimitNewCustomer true shows all customers after any filter
            // commit.
            mDrpReportFilterPopu?.setOnCommitListener { requestModel, reportTypeEnum ->
                mRequestModel = requestModel as ReportRequestModel
                mRequestModel?.isLimitNewCustomer = false
                doRefresh()
            }
            mDrpReportFilterPopu?.setOnDismissListener {
                // The filter button stays highlighted only while at least one shop, customer or
                // label filter is set; for example, shopIds of size 0 and cusIds of size 2 leave
                // it selected.
                val shopFlag = (mRequestModel?.shopIds?.size ?: 0) > 0
                val cusFlag = (mRequestModel?.cusIds?.size ?: 0) > 0
                val labelFlag = (mRequestModel?.cusLabels?.size ?: 0) > 0
                mFilterBtn.isSelected = shopFlag || cusFlag || labelFlag
            }
        }
        mDrpReportFilterPopu?.showAsDropDown(mFilterBtn)
        mDrpReportFilterPopu?.setRequestModel(mRequestModel)
        // The button is forced selected while the popup is open; the dismiss listener recomputes
        // it afterwards.
        mFilterBtn.isSelected = true
    }


    // Copied from the launch intent in onCreate and applied to mRequestModel in initData, before
    // the base class loads data.
    private var isLimitNewCustomer = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isLimitNewCustomer = intent.getBooleanExtra("isLimitNewCustomer", false)
        setContentView(R.layout.activity_goods_report2)
        initTitleLayout("客户分析")
        mLeftAdapter.setShowType(GoodsReportDetailShowType.DRP)
        mAdapter.setShowType(GoodsReportDetailShowType.DRP)
        mLeftAdapter.setRightShow(false)
        mLeftAdapter.setForbidPic(true)
        mAdapter.setForbidPic(true)
        mLeftAdapter.setShowToRightArrow(true)
        mAdapter.setShowToRightArrow(true)

        EventBus.getDefault().register(this)
    }

    override fun initData() {
        // Set before super.initData so the first request the base class makes already carries the
        // flag; if mRequestModel is still null here, the flag is not applied.
        mRequestModel?.isLimitNewCustomer = isLimitNewCustomer
        super.initData()
    }

    // Runs on the main thread because it changes requestedOrientation and the switch button; in
    // landscape the button offers a return to vertical, and in any other orientation it offers a
    // switch to horizontal.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun orientationChangeEvent(eventBus: GoodsReportPageOrientationChangeEvent) {
        requestedOrientation = eventBus.orientation
        if (eventBus.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mSwitchOrientationBtn.showHorToVer()
        } else {
            mSwitchOrientationBtn.showVerToHor()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled. Request code 10013 delivers customer labels as a
        // Parcelable list. Every other code is treated as a customer pick whose DrpModel goes to
        // the popup, and it is ignored when that extra is missing.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            10013 -> {
                mDrpReportFilterPopu?.setCustomerLabel(data?.getParcelableArrayListExtra("list"))
            }
            else -> {
                val drpModel: DrpModel =
                    data?.getSerializableExtra("drpModel") as DrpModel?
                        ?: return
                mDrpReportFilterPopu?.setDrpModel(drpModel)
            }
        }
    }
}
