/*
 * Fills the hooks of BaseReportActivity2 to build a goods report for one customer: the tab is
 * titled 商品, the left column is 商品款号 and the request type is GOODS. onCreate sets the customer
 * name as the title and hides the filter button. initData runs the base's own setup first, then
 * narrows the request to the drp_co_id customer and to the optional suppliers list.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report

import android.os.Bundle
import android.view.View
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.juhuotong.speed.R

/**
 * 客户报表明细：一个客户在所选日期内的商品分析
 *
 * 由客户分析(drp_co_id、drp_co_name)和商品明细的采购方(另带 suppliers)进入，日期同来源页。
 */
class DrpReportDetail2Activity : BaseReportActivity2() {

    override fun getTabTitle(): String = "商品"

    override fun getLeftText(): String = "商品款号"

    override fun getReportTypeEnum(): ReportTypeEnum = ReportTypeEnum.GOODS

    override fun onAdapterItemClick(reportModel: ReportModel, pos: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_report2)
        initTitleLayout(intent.getStringExtra("drp_co_name"))
        mLeftAdapter.setRightShow(false)
        mFilterBtn.visibility = View.GONE
    }

    override fun initData() {
        super.initData()
        // The customer filter is always a one-element list, and that element is null when the
        // extra is missing; a missing suppliers extra casts to null.
        mRequestModel?.cusIds = arrayListOf(intent.getStringExtra("drp_co_id"))
        @Suppress("UNCHECKED_CAST")
        mRequestModel?.supplierModels = intent.getSerializableExtra("suppliers") as ArrayList<SupplierModel>?
    }
}
