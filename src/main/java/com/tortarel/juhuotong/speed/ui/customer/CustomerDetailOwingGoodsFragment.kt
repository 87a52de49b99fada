/*
 * Shows one customer's owed and shipped goods, with summary counters above one of several child
 * fragments placed in the fl container. A single InoutReportRequestModel, built lazily from the
 * fragment arguments, holds every query setting; the time-type, date and filter popups each change
 * it and then call getList. getList fetches totals through ReportApi.getSttlReport, writes the
 * three counters, marks every child as stale and calls showFragment. showFragment picks a child
 * from the selected tab and from whether the time type is outbound time, and only a stale child
 * reloads. mActivity must be set in onViewCreated before onLazyLoad runs, or getList returns
 * without loading.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.constant.OrderTabEnum
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu
import com.tortarel.jht.midappfeaturesmodule.model.request.InoutReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi
import com.tortarel.jht.midappfeaturesmodule.widget.SegmentTabLayout
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.fragment.EmptyFragment
import com.tortarel.juhuotong.speed.ui.home.fragment.InoutGoodsFragment
import com.tortarel.juhuotong.speed.ui.home.fragment.OrdersSubFragment
import com.tortarel.juhuotong.speed.ui.home.fragment.OutOrdersFragment
import com.tortarel.juhuotong.speed.ui.home.popu.OldInoutReportFilterPopu
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 客户详情-欠货信息，内部嵌套OrdersSubFragment展示未发货、已发货的订单信息
 */
class CustomerDetailOwingGoodsFragment : BaseFragment() {
    /**
     * The "cusId" and "cusName" keys written here are the ones mCusId and mCusName read back, so a
     * fragment built any other way queries with empty customer values.
     */
    companion object {
        fun newInstance(cusId: String,cusName: String): CustomerDetailOwingGoodsFragment {
            val args = Bundle()
            args.putString("cusId",cusId)
            args.putString("cusName",cusName)
            val fragment = CustomerDetailOwingGoodsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Lazy, so the argument is read once on first use; a missing Bundle or key gives an empty
     * string.
     */
    private val mCusId: String by lazy { arguments?.getString("cusId","")?:"" }
    private val mCusName: String by lazy { arguments?.getString("cusName","")?:"" }
    /**
     * Set in onViewCreated and cleared in onDestroyView; getList does nothing while it is null, so
     * loading only happens while the view exists.
     */
    private var mActivity:BaseActivity? = null
    /**
     * Each view getter calls requireView() and findViewById on every access, so it throws
     * IllegalStateException if used when the fragment has no view.
     */
    private val mSrl: SmartRefreshLayout get() = requireView().findViewById(R.id.srl)
    private val mTypeLl:LinearLayout get() = requireView().findViewById(R.id.type_ll)
    private val mTypeTv: TextView get() = requireView().findViewById(R.id.type_tv)
    private val mDateLl:LinearLayout get() = requireView().findViewById(R.id.date_ll)
    private val mDateTv: TextView get() = requireView().findViewById(R.id.date_tv)
    private val mFilterLl:LinearLayout get() = requireView().findViewById(R.id.filter_ll)
    private val mFilterTv: TextView get() = requireView().findViewById(R.id.filter_tv)
    private val mAllSaleNumberTv: TextView get() = requireView().findViewById(R.id.all_sale_number_tv)
    private val mOwingGoodNumberTv: TextView get() = requireView().findViewById(R.id.owing_good_number_tv)
    private val mIssuedNumberTv: TextView get() = requireView().findViewById(R.id.issued_number_tv)
    private val mStl: SegmentTabLayout get() = requireView().findViewById(R.id.stl)
    private val mFl: FrameLayout get() = requireView().findViewById(R.id.fl)

    /**
     * Keys must match exactly the labels given to initItems in showTypePopu, because
     * getTimeTypeFile looks them up with !! and throws NullPointerException on any other label.
     */
    private val mTimeTypeHm =
        hashMapOf<String, String>("按下单时间" to "order_date", "按发货时间" to "send_date", "按出库时间" to "io_date")
    /**
     * The default label is also the value that the type popup's dismiss listener treats as not
     * highlighted.
     */
    private var mTimeTypeStr: String = "按下单时间"//排序类型
    private var mMoreFilterPopu: OldInoutReportFilterPopu?=null
    /**
     * "近7天" is the default and unhighlighted value; "自定义" means the range lives only in the two
     * builders below.
     */
    private var mSelectDateType: String="近7天" //选择的日期类型
    /**
     * The start and end builders are shared by getDateFile, which writes preset ranges, and by the
     * date picker, which reads them as its initial range and writes the chosen one.
     */
    private val mStartDateSb: StringBuilder =StringBuilder()
    private val mEndDateSb: StringBuilder =StringBuilder()

    /**
     * Only the "欠货数" entry is used here, so lists are sorted by lack_qty in descending order.
     */
    private val mSortFile = hashMapOf<String, String>("欠货数" to "lack_qty", "库存" to "stock_qty","已发数" to "out_qty")
    private val ASC = "asc"
    private val DESC = "desc"

    /**
     * This single instance is shared by the whole fragment. The first access runs getTimeTypeFile
     * and getDateFile with the defaults, so the first query uses order_date and the "近7天" range.
     * The goods tab receives this object itself, and the order tabs receive
     * OrderSearchRequestModel objects built from it.
     */
    private val mGoodRequestModel by lazy {
        InoutReportRequestModel().apply {
            this.groupFld = "i_id"
            this.cusName = mCusName
            this.cusIds.clear()
            this.cusIds.add(mCusId)
            getTimeTypeFile(this)
            getDateFile(this)
            this.sortBy.field = mSortFile["欠货数"]
            this.sortBy.sort = DESC
            this.pageIndex = 1
            this.pageSize = 50
        }
    }

    //当前选择的tab索引，有商品汇总，欠货，已发，
    private var mIndex: Int = 1

    /**
     * 是否需要刷新
     */
    private var mIsRefreshSent: Boolean = true
    /**
     * One stale flag per child tag (sent, sentG, owing, good). handleFragmentRefresh sets all of
     * them after each successful fetch, and a child clears its flag when it refreshes, so it
     * reloads at most once per fetch and only when it is shown.
     */
    private var mIsRefreshSentG: Boolean = true
    private var mIsRefreshOwing: Boolean = true
    private var mIsRefreshGood: Boolean = true

    /**
     * Copies the mapped timeType into the model; any label that is not a map key makes the !!
     * throw.
     */
    private fun getTimeTypeFile(model:InoutReportRequestModel){
        model.timeType= mTimeTypeHm[mTimeTypeStr]!!
    }

    /**
     * Each preset rewrites both builders with DateUtil.getNextDay offsets, for example -6 for the
     * start and 0 for the end with "近7天", or -29 and 0 with "近30天". "自定义" matches no branch, so
     * the builders keep what the picker wrote.
     */
    private fun getDateFile(model: InoutReportRequestModel){
        when (mSelectDateType) {
            "今天" -> {
                mStartDateSb.clear()
                mStartDateSb.append(DateUtil.getNextDay(DateUtil.YMD,0))
                mEndDateSb.clear()
                mEndDateSb.append(DateUtil.getNextDay(DateUtil.YMD,0))
            }
            "昨天" -> {
                mStartDateSb.clear()
                mStartDateSb.append(DateUtil.getNextDay(DateUtil.YMD,-1))
                mEndDateSb.clear()
                mEndDateSb.append(DateUtil.getNextDay(DateUtil.YMD,-1))
            }
            "近7天" -> {
                mStartDateSb.clear()
                mStartDateSb.append(DateUtil.getNextDay(DateUtil.YMD,-6))
                mEndDateSb.clear()
                mEndDateSb.append(DateUtil.getNextDay(DateUtil.YMD,0))
            }
            "近30天" -> {
                mStartDateSb.clear()
                mStartDateSb.append(DateUtil.getNextDay(DateUtil.YMD,-29))
                mEndDateSb.clear()
                mEndDateSb.append(DateUtil.getNextDay(DateUtil.YMD,0))
            }
        }
        // The label is stored as dateStr even for "自定义", and the model's dates are always copied
        // from the builders.
        model.dateStr=mSelectDateType
        model.beginDate = mStartDateSb.toString()
        model.endDate = mEndDateSb.toString()
    }

    /**
     * Clears the popup reference so showFilterPopu builds a new popup, with new listeners, for the
     * next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mActivity=null
        mMoreFilterPopu=null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 105 with non-null data is handled. RESULT_OK with a "sku" extra sets
        // the popup's goods text to iId plus properties, together with the skuId. RESULT_CANCELED
        // with a "productModel" extra sets the product iId and an empty sku. Nothing happens while
        // the popup is null.
        if (requestCode == 105 && data != null){
            if (resultCode == Activity.RESULT_OK) {
                val sku = data.getSerializableExtra("sku") as SkuCheckModel?
                if (sku != null)
                    mMoreFilterPopu?.setGoodsText(sku.iId + " " + sku.propertiesValue,"",sku.skuId)
            }else if(resultCode == Activity.RESULT_CANCELED){
                val productModel = data.getSerializableExtra("productModel") as ProductModel?
                if (productModel!=null)
                    mMoreFilterPopu?.setGoodsText(productModel.iId,productModel.iId,"")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.appm_f_customer_detail_owing_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A host activity that is not a BaseActivity fails this cast; a null activity leaves
        // mActivity null.
        mActivity= activity as BaseActivity?
        initTab()
        // initTab runs first so the refresh listener and tab data are in place before the header
        // click handlers are attached.
        initEvent()
    }



    override fun onLazyLoad() {
        super.onLazyLoad()
        // The first load happens here, not in onViewCreated.
        getList()
    }

    /**
     * 统计信息
     */
    private fun getList(){
        // Returning here also leaves any running pull-to-refresh header open.
        if (mActivity==null)
            return
        mActivity?.showProgress()
        // Resets to the first page on every fetch, whichever control started it.
        mGoodRequestModel.pageIndex=1
        // The subscription is tied to viewLifecycleOwner through autoDispose2MainE.
        ReportApi.getSttlReport(mGoodRequestModel)
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                mSrl.closeHeaderOrFooter()
                // The total is lackQty plus outQty; for example 3 owed and 5 issued shows 8.
                mAllSaleNumberTv.text=NumberUtils.add(it.lackQty, it.outQty).formatNumber()
                mOwingGoodNumberTv.text= it.lackQty.formatNumber()
                mIssuedNumberTv.text=  it.outQty.formatNumber()
                // The flags must be set before showFragment, so the child about to be shown
                // reloads with the new filters.
                handleFragmentRefresh()
                showFragment()
            },{
                // On error the header closes, the progress is dismissed and a toast shows the
                // error message; the counters and the child keep their previous content.
                mSrl.closeHeaderOrFooter()
                mActivity?.dismissProgress()
                mActivity?.showToast(it.message?:"")
            })
    }

    private fun initEvent(){
        // Each header control is subscribed through preventMultipoint, tied to viewLifecycleOwner.
        mTypeLl.preventMultipoint(viewLifecycleOwner).subscribe {
            showTypePopu()
        }
        mDateLl.preventMultipoint(viewLifecycleOwner).subscribe {
            showDateChoosePopu()
        }
        mFilterLl.preventMultipoint(viewLifecycleOwner).subscribe {
            showFilterPopu()
        }
    }

    /**
     * A new popup is built on every open. Choosing an item stores the label, updates timeType and
     * fetches again. Because isIoDate reads this label, choosing "按出库时间" also changes which child
     * the owing and sent tabs show.
     */
    private fun showTypePopu(){
        val popup=DropMenuPopu(mActivity)
        popup.addDimView(mFl)
        popup.initItems("按下单时间","按发货时间","按出库时间")
        popup.setTag("排序")
        popup.setOnItemClickListener { v, position ->
            mTimeTypeStr=v
            mTypeTv.text=mTimeTypeStr
            getTimeTypeFile(mGoodRequestModel)
            getList()
        }
        popup.setOnDismissListener {
            // After closing, the header stays highlighted only for a non-default time type.
            mTypeLl.isSelected = mTimeTypeStr!="按下单时间"
        }
        mTypeLl.isSelected = true
        popup.setCheckItem(mTimeTypeStr)
        popup.showAsDropDown(mTypeLl)
    }

    /**
     * Same flow for dates, except that "自定义" opens the picker and leaves mSelectDateType unchanged
     * until the picker is confirmed.
     */
    private fun showDateChoosePopu(){
        val popu=DropMenuPopu(mActivity)
        popu.addDimView(mFl)
        popu.initItems("今天", "昨天", "近7天","近30天","自定义")
        popu.setTag("日期")
        popu.setOnItemClickListener { v, position ->
            if (v=="自定义"){
                showDatePickerWindow()
                return@setOnItemClickListener
            }
            mSelectDateType=v
            mDateTv.text=mSelectDateType
            getDateFile(mGoodRequestModel)
            getList()
        }
        popu.setOnDismissListener {
            mDateLl.isSelected = mSelectDateType!="近7天"
        }
        mDateLl.isSelected = true
        popu.setCheckItem(mSelectDateType)
        popu.showAsDropDown(mDateLl)
    }

    /**
     * The picker opens on the range currently in the builders.
     */
    private fun showDatePickerWindow() {
        DFDateSelect.show(childFragmentManager, null, mStartDateSb.toString(), mEndDateSb.toString(), false
            , null, null, object : DFDateSelect.Callback {
                // On confirm the chosen range goes into the builders, and getDateFile then copies
                // it into the model unchanged because no preset branch matches "自定义".
                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    mSelectDateType = "自定义"
                    mStartDateSb.clear()
                    mStartDateSb.append(startDateStr)
                    mEndDateSb.clear()
                    mEndDateSb.append(endDateStr)
                    // substring(5) drops the first five characters and '-' becomes '.', so a
                    // yyyy-MM-dd value shows as MM.dd; a string shorter than five characters
                    // throws.
                    mDateTv.text = "${startDateStr.substring(5).replace("-", ".")}-${
                        endDateStr.substring(
                            5
                        ).replace("-", ".")
                    }"
                    getDateFile(mGoodRequestModel)
                    getList()
                    // The return value is left to the callback's default implementation.
                    return super.rightClick(startDateStr, endDateStr)
                }
            })
    }

    /**
     * 显示筛选弹窗
     */
    private fun showFilterPopu(){
        // The popup and its two listeners are created once per view.
        if (mMoreFilterPopu == null) {
            mMoreFilterPopu =OldInoutReportFilterPopu(this)
            mMoreFilterPopu?.addDimView(mFl)
            mMoreFilterPopu?.setOnCommitListener {
                // Only the goods, shop and warehouse fields are copied from the popup's model into
                // the shared model, so time type, dates and customer stay as they are.
                val model = it as InoutReportRequestModel
                mGoodRequestModel.goodsText = model.goodsText
                mGoodRequestModel.iId = model.iId
                mGoodRequestModel.skuId = model.skuId
                mGoodRequestModel.shopName = model.shopName
                mGoodRequestModel.shopId = model.shopId
                mGoodRequestModel.wmsCoName = model.wmsCoName
                mGoodRequestModel.wmsCoId = model.wmsCoId
                getList()
            }

            mMoreFilterPopu?.setOnDismissListener {
                // The header stays highlighted if any of iId, shopId or wmsCoId is set, where a
                // wmsCoId of 0 counts as unset.
                mFilterLl.isSelected = !(mGoodRequestModel.iId.isNullOrEmpty() && mGoodRequestModel.shopId.isNullOrEmpty() && mGoodRequestModel.wmsCoId == 0)
            }
        }
        mFilterLl.isSelected = true
        // The popup receives mGoodRequestModel.clone(), and its drp layout is hidden each time it
        // opens.
        mMoreFilterPopu?.bindData(mGoodRequestModel.clone())
        mMoreFilterPopu?.setDrpLayoutUi(View.GONE)
        mMoreFilterPopu?.showAsDropDown(mFilterLl)
    }


    private fun initTab() {
        // Pull-to-refresh reruns the whole getList flow.
        mSrl.setOnRefreshListener { getList() }
        val mTabTitle = arrayListOf("商品汇总", "欠货", "已发")
        mStl.setTabData(mTabTitle)
        mStl.setCurrentTab(mIndex)
        // Choosing a tab only switches children and starts no fetch; a child reloads only if its
        // flag is still set.
        mStl.setOnTabSelectListener(object :SegmentTabLayout.OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                mIndex=position
                showFragment()
            }
        })
    }

    private fun showFragment(){
        // 0 shows the goods summary. 1 shows the empty child for outbound time, otherwise owing
        // orders. Any other index shows OutOrdersFragment for outbound time, otherwise sent
        // orders.
        when (mIndex) {
            0-> showGoodFragment()
            1-> if (isIoDate()) {
                showEmptyFragment()
                // The progress is dismissed here because the empty child loads nothing.
                mActivity?.dismissProgress()
            } else
                showOwingGoodsFragment()
            else -> if (isIoDate())
                showSentFragment()
            else
                showSentGoodFragment()
        }
    }

    /**
     * 需要默认把子的Fragment全部标记为刷新
     */
    private fun handleFragmentRefresh() {
        mIsRefreshSent = true
        mIsRefreshSentG = true
        mIsRefreshOwing = true
        mIsRefreshGood = true
    }

    private fun showSentFragment() {
        val supportFragmentManager = childFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        // Every show method follows the same pattern: find the child by tag, or create and add it;
        // hide every child already in childFragmentManager; give it the current filters; refresh
        // it if stale; show it; and commit at once.
        var fragment = supportFragmentManager.findFragmentByTag("sent") as OutOrdersFragment?
        if (fragment == null) {
            fragment = OutOrdersFragment()
            transaction.add(R.id.fl, fragment, "sent")
            // A child created in this call has its flag cleared, so it is not refreshed here, and
            // its own pull-to-refresh is turned off.
            mIsRefreshSent = false
            fragment.setEnableRefresh(false)
        }
        //找到所有的Fragment并隐藏它们
        supportFragmentManager.fragments.forEach {
            // A child added in this transaction is not yet in the fragments list, so it is not
            // hidden before show.
            transaction.hide(it)
        }
        //老版的订单类同
        fragment.setmRequestModel(getOrderRequestModelOld(OrderTabEnum.SENT, mGoodRequestModel))
        if (mIsRefreshSent) {
            mIsRefreshSent = false
            fragment.refreshData()
        }
        transaction.show(fragment)
        // commitNow applies the transaction at once, so the next findFragmentByTag finds the
        // child.
        transaction.commitNow()
    }


    private fun showSentGoodFragment() {
        val supportFragmentManager = childFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        // The sent tab's child when the time type is not outbound time, reloaded with doRefresh.
        var fragment = supportFragmentManager.findFragmentByTag("sentG") as OrdersSubFragment?
        if (fragment == null) {
            fragment = OrdersSubFragment()
            fragment.setOrderTabEnum(OrderTabEnum.SENT)
            fragment.setPrepared(true)
            fragment.hideTopLayout()
            transaction.add(R.id.fl, fragment, "sentG")
            mIsRefreshSentG = false
            fragment.setEnableRefresh(false)
        }
        //找到所有的Fragment并隐藏它们
        supportFragmentManager.fragments.forEach {
            transaction.hide(it)
        }
        fragment.setRequestModel(getOrderRequestModel(OrderTabEnum.SENT, mGoodRequestModel))
        if (mIsRefreshSentG) {
            mIsRefreshSentG = false
            fragment.doRefresh()
        }
        transaction.show(fragment)
        transaction.commitNow()
    }

    private fun showOwingGoodsFragment() {
        val supportFragmentManager = childFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        // The owing tab's child, set up with UNSENT so its request carries only the sku_partsent
        // label.
        var fragment = supportFragmentManager.findFragmentByTag("owing") as OrdersSubFragment?
        if (fragment == null) {
            fragment = OrdersSubFragment()
            fragment.setOrderTabEnum(OrderTabEnum.UNSENT)
            fragment.setPrepared(true)
            fragment.hideTopLayout()
            transaction.add(R.id.fl, fragment, "owing")
            mIsRefreshOwing = false
            fragment.setEnableRefresh(false)
        }
        //找到所有的Fragment并隐藏它们
        supportFragmentManager.fragments.forEach {
            transaction.hide(it)
        }
        //未发货 =>待发货
        fragment.setRequestModel(getOrderRequestModel(OrderTabEnum.UNSENT, mGoodRequestModel))
        if (mIsRefreshOwing) {
            mIsRefreshOwing = false
            fragment.doRefresh()
        }
        transaction.show(fragment)
        transaction.commitNow()
    }

    private fun showEmptyFragment() {
        val supportFragmentManager = childFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        // The empty child has no stale flag and receives no request model.
        var fragment = supportFragmentManager.findFragmentByTag("empty")
        if (fragment == null) {
            fragment = EmptyFragment()
            transaction.add(R.id.fl, fragment, "empty")
        }
        //找到所有的Fragment并隐藏它们
        supportFragmentManager.fragments.forEach {
            transaction.hide(it)
        }
        transaction.show(fragment)
        transaction.commitNow()
    }

    private fun showGoodFragment() {
        val supportFragmentManager = childFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        var fragment = supportFragmentManager.findFragmentByTag("good") as InoutGoodsFragment?
        if (fragment == null) {
            fragment = InoutGoodsFragment()
            transaction.add(R.id.fl, fragment, "good")
            mIsRefreshGood = false
            fragment.setEnableRefresh(false)
        }
        //找到所有的Fragment并隐藏它们
        supportFragmentManager.fragments.forEach {
            transaction.hide(it)
        }
        // This child receives the shared model itself plus the outbound-time flag.
        fragment.setmGoodsRequestModel(mGoodRequestModel, isIoDate())
        if (mIsRefreshGood) {
            mIsRefreshGood = false
            fragment.refreshData()
        }
        transaction.show(fragment)
        transaction.commitNow()
    }

    /**
     * 当前时间分类是否按出库时间
     */
    private fun isIoDate(): Boolean = mTimeTypeStr == "按出库时间"

    /**
     * A null model gives a bare OrderSearchRequestModel. SENT adds the PartSent and Sent statuses
     * and three labels; any other tab adds only sku_partsent. The time and date fields, skuId, iId
     * and the first cusId are copied over. A non-empty shopId replaces the shopIds list, and
     * wmsCoId becomes a string, so 0 becomes "0".
     */
    private fun getOrderRequestModel(orderTabEnum: OrderTabEnum, inoutReportRequestModel: InoutReportRequestModel?): OrderSearchRequestModel {
        val orderSearchRequestModel = OrderSearchRequestModel(orderTabEnum)
        inoutReportRequestModel ?: return orderSearchRequestModel
        orderSearchRequestModel.otherLabels.clear()
        if (orderTabEnum == OrderTabEnum.SENT) {
            orderSearchRequestModel.statuss.add("PartSent")
            orderSearchRequestModel.statuss.add("Sent")

            orderSearchRequestModel.otherLabels.add("sku_sent")
            orderSearchRequestModel.otherLabels.add("OnlySale")
            orderSearchRequestModel.otherLabels.add("SaleAndReturn")
        } else {
            orderSearchRequestModel.otherLabels.add("sku_partsent")
        }
        orderSearchRequestModel.timeType = inoutReportRequestModel.timeType
        orderSearchRequestModel.dateStr = inoutReportRequestModel.dateStr
        orderSearchRequestModel.beginDate = inoutReportRequestModel.beginDate
        orderSearchRequestModel.endDate = inoutReportRequestModel.endDate
        orderSearchRequestModel.skuId = inoutReportRequestModel.skuId
        orderSearchRequestModel.iId = inoutReportRequestModel.iId
        if (!inoutReportRequestModel.cusIds.isNullOrEmpty()) {
            orderSearchRequestModel.cusId = inoutReportRequestModel.cusIds!![0]
        }
        if (!StringUtil.isEmpty(inoutReportRequestModel.shopId)) {
            orderSearchRequestModel.shopIds.clear()
            orderSearchRequestModel.shopIds.add(inoutReportRequestModel.shopId)
        }
        orderSearchRequestModel.wmsCoId = inoutReportRequestModel.wmsCoId.toString() + ""
        return orderSearchRequestModel
    }


    private fun getOrderRequestModelOld(orderTabEnum: OrderTabEnum, inoutReportRequestModel: InoutReportRequestModel?): OrderSearchRequestModel {
        val orderSearchRequestModel = OrderSearchRequestModel(orderTabEnum)
        inoutReportRequestModel ?: return orderSearchRequestModel
        // Unlike getOrderRequestModel, this one swaps in new lists instead of clearing them, and
        // it does not copy dateStr.
        orderSearchRequestModel.otherLabels = ArrayList()
        if (orderTabEnum == OrderTabEnum.SENT) {
            orderSearchRequestModel.statuss.add("PartSent")
            orderSearchRequestModel.statuss.add("Sent")
            //已发
            orderSearchRequestModel.otherLabels.add("sku_sent")
            orderSearchRequestModel.otherLabels.add("OnlySale")
            orderSearchRequestModel.otherLabels.add("SaleAndReturn")
        } else {
            //未发货
            orderSearchRequestModel.otherLabels.add("sku_partsent")
        }
        orderSearchRequestModel.timeType = inoutReportRequestModel.timeType
        orderSearchRequestModel.beginDate = inoutReportRequestModel.beginDate
        orderSearchRequestModel.endDate = inoutReportRequestModel.endDate
        orderSearchRequestModel.skuId = inoutReportRequestModel.skuId
        orderSearchRequestModel.iId = inoutReportRequestModel.iId
        if (!inoutReportRequestModel.cusIds.isNullOrEmpty()) {
            orderSearchRequestModel.cusId = inoutReportRequestModel.cusIds!![0]
        }
        if (!StringUtil.isEmpty(inoutReportRequestModel.shopId)) {
            orderSearchRequestModel.shopIds = ArrayList()
            orderSearchRequestModel.shopIds.add(inoutReportRequestModel.shopId)
        }
        orderSearchRequestModel.wmsCoId = inoutReportRequestModel.wmsCoId.toString() + ""
        return orderSearchRequestModel
    }
}
