/*
 * Shows one of three rankings (salesperson, supplier or category) on top of the shared report base
 * activity, and switches between them through a drop-down menu on the top title. Choosing a menu
 * entry sets mReportEnum and the adapters' show type, retitles the columns, clears the filter
 * fields in mRequestModel, rebuilds the tabs and reloads. The filter button opens a shop picker in
 * salesperson mode and OtherReportFilterPopu in the other modes. Both write into mRequestModel and
 * trigger a reload, and when they close the button's highlight is recomputed from that model.
 * Supplier and brand picks that come back in onActivityResult are pushed into the filter popup.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.ViewUtil
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseBrandActivity
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingTopPopu
import com.tortarel.juhuotong.speed.ui.home.model.GoodsReportDetailShowType
import com.tortarel.juhuotong.speed.ui.home.popu.OtherReportFilterPopu
import java.io.Serializable

/**
 * 业务员/供应商/分类分析报表
 *
 */
open class SellerReport2Activity : CommonReport2Activity<ReportModel>() {

    /**
     * Resolved lazily, so it must not be read before setContentView in onCreate has run.
     */
    protected val mTopTitleText: TextView by lazy { findViewById(R.id.top_title) }
    /**
     * Created the first time the filter is opened outside salesperson mode, then reused;
     * onActivityResult pushes supplier and brand choices into it.
     */
    private var mFilterPop: OtherReportFilterPopu? = null
    /**
     * Built once, on the first tap on the title, so the item list passed at that point is kept for
     * all later taps.
     */
    var dropMenu2Pop: BillingTopPopu? = null

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(
                Intent(context, SellerReport2Activity::class.java)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any lazy view lookup such as mTopTitleText.
        setContentView(R.layout.activity_goods_report2)
        initTitleLayout("业务员分析")

        // Salesperson mode filters by shop, so the button reads shop here; clearParams switches it
        // to filter for the other modes.
        mFilteText.text = "店铺"

        mLeftAdapter.setShowType(GoodsReportDetailShowType.USER)
        mAdapter.setShowType(GoodsReportDetailShowType.USER)

        //这个地方业务员名称和查看详情为一体
        mLeftAdapter.isRightShow = false
        mLeftAdapter.setForbidPic(true)
        mAdapter.setForbidPic(true)

        mLeftAdapter.setShowToRightArrow(false)
        mAdapter.setShowToRightArrow(false)

        //店铺列表为空时不显示筛选框
        mFilterBtn.visibility = if (ShopGroupManager.getInstance().shopList.isEmpty()) View.GONE else View.VISIBLE
        // Starts in the normal (salesperson) style with the black arrow.
        setShowGoodsType(true)

        // These labels also act as keys in showMenuPop's item handler and in its permission
        // lookup, so the three places must use the same strings.
        mTopTitleText.setOnClickListener {
            showMenuPop(
                mTopTitleText,
                "业务员分析",
                "供应商分析",
                "分类分析"
            )
        }

        mLeftTitleText.setOnClickListener {
            showToast("目前供应商和分类都以款式为准")
        }
    }

    override fun getTabTitle(): String {
        // Both SELLER and any unlisted value fall through to the salesperson title.
        return when (mReportEnum) {
            ReportTypeEnum.SUPPLIER -> "供应商分析"
            ReportTypeEnum.CATEGORY -> "分类分析"
            else -> "业务员分析"
        }
    }

    override fun getLeftText(): String {
        return "业务员名称"
    }

    override fun getReportTypeEnum(): ReportTypeEnum {
        // Always SELLER; the mode picked from the menu is held in mReportEnum instead.
        return ReportTypeEnum.SELLER
    }

    override fun onAdapterItemClick(reportModel: ReportModel, position: Int) {
        // In salesperson mode a row click does nothing. In the other modes it opens the detail
        // screen with the row's supplier and category, the current date range, the filter ids and
        // the date strip position.
        if (mReportEnum != ReportTypeEnum.SELLER) {
            //其他类型下跳转详情页
            val intent = Intent(this, SupplierOrCategoryReportDetailActivity::class.java)
            intent.putExtra("supplierId", reportModel.supplierId)
            intent.putExtra("supplierName", reportModel.supplierName)
            intent.putExtra("category", reportModel.category)
            intent.putExtra("date_type", mRequestModel?.dateType)
            intent.putExtra("date_type_str", mRequestModel?.dateTypeStr)
            intent.putExtra("begin_date", mRequestModel?.beginDate)
            intent.putExtra("end_date", mRequestModel?.endDate)
            // The casts select the Serializable putExtra overload, and a null list is passed on as
            // null.
            intent.putExtra("iIdBrands", mRequestModel?.iIdBrands as Serializable?)
            intent.putExtra("iIdCategorys", mRequestModel?.iIdCategorys as Serializable?)
            intent.putExtra("iIdSupplierIds", mRequestModel?.iIdSupplierIds as Serializable?)
            // The selected date index and scroll offset let the detail screen show its date strip
            // at the same place.
            intent.putExtra("checkDatePosition", mHorDateView.checkPosition)
            intent.putExtra("scrollX", mHorDateView.scrollOffset)
            intent.putExtra("isHorShow", mHorDateView.visibility == View.GONE)
            startActivity(intent)
            applyDim()
        }
    }

    override fun showFilterPopu() {
        // Salesperson mode filters by shop; every other mode uses the supplier, brand and category
        // popup.
        if (mReportEnum === ReportTypeEnum.SELLER) {
            showShopFilter()
        } else {
            if (mFilterPop == null) {
                mFilterPop = OtherReportFilterPopu(this)
                // Dim views are registered only once, when the popup is created.
                mFilterPop!!.addDimView(mRefreshLayout)
                mFilterPop!!.addDimView(mBottomLayout as ViewGroup)
                // On commit the popup's model replaces the whole request model, and the page
                // resets to 1 before the reload (for example page 3 becomes 1).
                mFilterPop!!.setOnCommitListener { o: Any? ->
                    mRequestModel = o as ReportRequestModel
                    mRequestModel!!.pageIndex = 1
                    getData()
                }
                // The highlight set on opening is recomputed on dismiss, so the button stays lit
                // only while a filter is in effect.
                mFilterPop!!.setOnDismissListener { setFilterBtnStatus() }
            }
            mFilterBtn.isSelected = true
            // Rebound on every opening so the popup reflects the current model, including resets
            // made by a mode switch.
            mFilterPop!!.bindData(mRequestModel)
            mFilterPop!!.showAsDropDown(mFilterBtn)
        }
    }

    /**
     * 设置筛选按钮的状态
     */
    private fun setFilterBtnStatus() {
        // Salesperson mode lights the button when at least one shop id is set. Other modes light
        // it when any of the three id lists is non-empty; for example, no suppliers but brands
        // ["A"] gives selected.
        if (mReportEnum === ReportTypeEnum.SELLER) {
            mFilterBtn.isSelected = !mRequestModel?.shopIds.isNullOrEmpty()
        } else {
            mFilterBtn.isSelected =
                !mRequestModel?.iIdSupplierIds.isNullOrEmpty() || !mRequestModel?.iIdBrands.isNullOrEmpty() || !mRequestModel?.iIdCategorys.isNullOrEmpty()
        }
    }

    private fun showShopFilter() {
        // When this check returns true, the shop picker is not shown at all.
        if (VersionDetailManager.gotoVersionDetailActivity(
                ActivityUtils.getCurrentActivity(),
                "多店铺"
            )
        ) {
            return
        }
        mFilterBtn.isSelected = true
        showShopChoosePopu(
            mRequestModel!!.shopIds, mRecyclerView, mFilterBtn,
            { o, _ ->
                val shopModels = o as? ArrayList<MulCheckModel>
                // clearParams sets shopIds to null on a mode switch, so the list is recreated
                // before use.
                if (mRequestModel!!.shopIds == null) {
                    mRequestModel!!.shopIds = ArrayList()
                }
                // A new selection replaces the old one. A null or empty selection leaves an empty
                // list, which setFilterBtnStatus treats as no filter.
                mRequestModel!!.shopIds.clear()
                if (shopModels != null) {
                    for (shopModel in shopModels) {
                        // Each checked item's data is cast to ShopModel.
                        mRequestModel!!.shopIds.add((shopModel.data as ShopModel).shopId)
                    }
                }
                doRefresh()
            },
            { setFilterBtnStatus() }
        )
    }

    private fun showMenuPop(
        anchorView: View,
        vararg items: String
    ) {
        val rootView = anchorView.parent as View
        if (dropMenu2Pop == null) {
            dropMenu2Pop = BillingTopPopu(this).apply {
                initItems(*items)
                // The focus offset is 0 when the adapter is in horizontal mode and 13dp converted
                // to pixels otherwise.
                setFocusView(
                    rootView, if (mAdapter.isHorShow) 0 else ViewUtil.dip2px(
                        this@SellerReport2Activity,
                        13f
                    )
                )

                setOnItemClickListener { obj, _ ->
                    val selected = obj as String
                    // Turns the label into its menu permission key; an unknown label gives an
                    // empty key.
                    val menuKey = when (selected) {
                        "分类分析" -> "@更多-分类分析"
                        "供应商分析" -> "@更多-供应商分析"
                        "业务员分析" -> "@更多-业务员分析"
                        else -> ""
                    }
                    // Both the parent entry and the specific entry must be enabled; if not, a
                    // toast is shown and the mode stays unchanged.
                    if (MenuConfigManager.isShow("@更多") && MenuConfigManager.isShow(menuKey)) {
                        // Supplier and category modes use the blue, selected title style.
                        setShowGoodsType(selected == "业务员分析")
                        // Runs before the mode changes so the old mode's filters don't carry into
                        // the new request.
                        clearParams(selected)
                        when (selected) {
                            "业务员分析" -> {
                                mReportEnum = ReportTypeEnum.SELLER
                                mLeftAdapter.setShowType(GoodsReportDetailShowType.USER)
                                mAdapter.setShowType(GoodsReportDetailShowType.USER)
                            }

                            "供应商分析" -> {
                                mReportEnum = ReportTypeEnum.SUPPLIER
                                mLeftAdapter.setShowType(GoodsReportDetailShowType.SUPPLIER)
                                mAdapter.setShowType(GoodsReportDetailShowType.SUPPLIER)
                            }

                            "分类分析" -> {
                                mReportEnum = ReportTypeEnum.CATEGORY
                                mLeftAdapter.setShowType(GoodsReportDetailShowType.CATEGORY)
                                mAdapter.setShowType(GoodsReportDetailShowType.CATEGORY)
                            }
                        }
                        // Salesperson tabs start from sales amount; supplier and category tabs
                        // start from quantity.
                        initTab(if (selected == "业务员分析") "销售金额" else "销量")
                        setFilterBtnStatus()
                        doRefresh()
                    } else {
                        showToast("您没有查看" + selected + "的权限，请联系管理员开通")
                    }
                }
            }
        }
        // Marks the entry that matches the title text, which clearParams keeps equal to the
        // current mode's label.
        dropMenu2Pop?.setCheckItem(
            mTopTitleText.text.toString()
        )
        dropMenu2Pop?.show(Gravity.TOP)
    }

    /**
     * Retitles the name column and the top title from the label, e.g. "供应商分析" becomes "供应商名称". It
     * then resets sorting, renames the filter button and clears every filter field.
     */
    private fun clearParams(selected: String) {
        //列表列名称
        mLeftTitleText.text = selected.replace("分析", "名称")
        mTopTitleText.text = selected

        mRequestModel?.sortBy?.sort = if (selected == "业务员分析") "sale_qty" else "amount"
        mRequestModel?.sortBy?.sort = "desc"
        mFilteText.text = if (selected == "业务员分析") "店铺" else "筛选"

        // With every list null, setFilterBtnStatus (called next by the menu handler) leaves the
        // button unlit.
        mRequestModel?.shopIds = null
        mRequestModel?.iIdSupplierIds = null
        mRequestModel?.iIdBrands = null
        mRequestModel?.iIdCategorys = null
        mRequestModel?.supplierModels = null
    }

    open fun setShowGoodsType(isNormal: Boolean) {
        // A hidden date strip is treated as a single-day period, and then the title gets no arrow
        // at all.
        val isOneDayTime = mHorDateView.visibility == View.GONE
        // Selected is true for the supplier and category modes, matching the blue arrow.
        mTopTitleText.isSelected = !isNormal
        val rightImg =
            if (isOneDayTime) null else resources.getDrawable(if (isNormal) R.drawable.icon_arrow_down_black2 else R.drawable.icon_arrow_down_blue)
        mTopTitleText.setCompoundDrawables(null, null, rightImg, null)
        com.tortarel.JustErp.lib.logic.util.ViewUtil.setRightBtnImg(mTopTitleText, 0, 0, 10, 10)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) return
        // A chosen supplier is wrapped in a one-item list on the request model and rebound into
        // the popup. Nothing happens if the model is still null.
        if (ChooseSupplierActivity.REQUEST_CODE == requestCode && data != null && data.hasExtra("supplierModel")) {
            val supplierModel: SupplierModel? = data
                .getSerializableExtra("supplierModel") as SupplierModel?
            if (supplierModel != null && mRequestModel != null) {
                mRequestModel?.supplierModels = arrayListOf(supplierModel)
                mFilterPop?.bindData(mRequestModel)
            }
        } else if (requestCode == ChooseBrandActivity.REQUEST_CHOOSE_BRAND) {
            // The brand names are joined with commas before they go to the popup, e.g. ["A","B"]
            // becomes "A,B".
            val brands = data!!.getStringArrayListExtra("brands")
            if (brands != null) {
                mFilterPop?.setBrand(StringUtil.listToString(brands, ","))
            }
        }
    }

}
