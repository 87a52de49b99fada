/*
 * Shows the goods report on the shared CommonReport2Activity list screen, with a goods tab title,
 * a style-number column header and the GOODS report type. Tapping a row opens
 * GoodsReportDetail2Activity with no transition animation, passing the row's style id, the current
 * date range, the chosen suppliers and the date strip state. A GoodsReportFilterPopu is built on
 * first use and edits mRequestModel; committing it resets paging and reloads the list. Goods or
 * supplier picks made from the popup come back through onActivityResult and are fed into it.
 * EventBus registration spans onCreate to onDestroy so orientation-change events reach this
 * screen.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.midappfeaturesmodule.event.GoodsReportPageOrientationChangeEvent
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity
import com.tortarel.juhuotong.speed.ui.home.popu.GoodsReportFilterPopu
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

typealias BaseReportActivity = CommonReport2Activity<ReportModel>
class GoodsReport2Activity : BaseReportActivity() {
    override fun getTabTitle(): String {
        return "商品"
    }

    override fun getLeftText(): String {
        return "商品款号"
    }

    override fun getReportTypeEnum(): ReportTypeEnum {
        return ReportTypeEnum.GOODS
    }

    override fun onAdapterItemClick(reportModel: ReportModel, position: Int) {
        // The item is re-read from mAdapter.data at position rather than taken from the
        // reportModel argument, and out-of-range positions are ignored. mRequestModel must be
        // non-null here or the !! calls throw.
        val list = mAdapter.data
        if (position >= 0 && position < list.size) {
            val itemModel = list[position]
            val intent = Intent(this, GoodsReportDetail2Activity::class.java)
            intent.putExtra("i_id", itemModel.iId)
            intent.putExtra("date_type", mRequestModel!!.dateType)
            intent.putExtra("date_type_str", mRequestModel!!.dateTypeStr)
            intent.putExtra("begin_date", mRequestModel!!.beginDate)
            intent.putExtra("end_date", mRequestModel!!.endDate)
            // The cast selects the Serializable overload of putExtra; a null supplier list is put
            // as null.
            intent.putExtra("suppliers", mRequestModel!!.supplierModels as Serializable?)
            intent.putExtra("checkDatePosition", mHorDateView.checkPosition)
            intent.putExtra("scrollX", mHorDateView.scrollOffset)
            intent.putExtra("isHorShow", mHorDateView.visibility == View.GONE)
            startActivity(intent)
            overridePendingTransition(0, 0)
            applyDim()
        }
    }

    // Built on the first showFilterPopu call and reused afterwards, so listeners are attached only
    // once.
    private var mFilterPopu: GoodsReportFilterPopu? = null
    override fun showFilterPopu() {
        if (mFilterPopu == null) {
            mFilterPopu = GoodsReportFilterPopu(this)
            mFilterPopu!!.addDimView(mRefreshLayout)
            mFilterPopu!!.addDimView(mBottomLayout as ViewGroup)
            mFilterPopu!!.setOnCommitListener { requestModel ->
                mRequestModel = requestModel as ReportRequestModel
                // Paging is reset to 1 so getData fetches the filtered results from the first
                // page.
                mRequestModel!!.pageIndex = 1
                getData()
            }
            mFilterPopu!!.setOnDismissListener {
                // Because && binds tighter than ||, the button stays selected when a style id is
                // set, or when shopIds is non-null and non-empty; for example, an empty iId with
                // two shop ids still selects it.
                mFilterBtn.isSelected = !StringUtil.isEmpty(mRequestModel!!.iId) || mRequestModel!!.shopIds != null
                        && mRequestModel!!.shopIds.size > 0
            }
        }
        mFilterBtn.isSelected = true
        // The current request model is bound before the popup is shown, so it opens with the
        // active filters.
        mFilterPopu!!.bindData(mRequestModel)
        mFilterPopu!!.showAsDropDown(mFilterBtn)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_report2)
        initTitleLayout("商品分析")
        mLeftAdapter.setRightShow(false)
        val backBtn = findViewById<View>(R.id.top_back_btn)
        // The lookup result is used with a safe call, so a layout without top_back_btn just gets
        // no back handler.
        backBtn?.setOnClickListener { finish() }
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun orientationChangeEvent(eventBus: GoodsReportPageOrientationChangeEvent) {
        // In landscape the switch button offers a return to vertical; in any other orientation it
        // offers a switch to horizontal.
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
        // Request code 105 carries the goods picked in the filter popup: a style (sent back with
        // RESULT_CANCELED), or a SKU whose style is taken.
        if (requestCode == 105 && data != null) {
            // The product's style id takes priority; the SKU's id is used only when the
            // productModel extra is missing or its iId is null.
            val iId = (data.getSerializableExtra("productModel") as ProductModel?)?.iId
                ?: (data.getSerializableExtra("sku") as SkuCheckModel?)?.iId
            if (iId != null) mFilterPopu?.setIId(iId)
        }
        // Everything after the goods pick requires RESULT_OK, which is why the style handling
        // above runs before this check.
        if (RESULT_OK != resultCode) return
        // A supplier pick replaces the filter's supplier list with just that supplier and rebinds
        // the popup so it shows the choice; nothing happens when mRequestModel is null.
        if (ChooseSupplierActivity.REQUEST_CODE == requestCode && data != null && data.hasExtra("supplierModel")) {
            val supplierModel = data
                .getSerializableExtra("supplierModel") as SupplierModel?
            if (supplierModel != null && mRequestModel != null) {
                mRequestModel!!.supplierModels = arrayListOf(supplierModel)
                mFilterPopu?.bindData(mRequestModel)
            }
        }
    }
}
