/*
 * Shows one clearing record, fetched by its id, as either the customer view or the supplier view,
 * depending on the fromType extra. Each onResume calls initData, which stores the response in
 * mModel and mClearModel. It then has initHeadView fill the list header (amounts, payment lines,
 * pictures, info title or tabs), and has showData refill mList from details or drpPlusDetails for
 * the adapter. The row binding and the click routing read the shared flags isCustomer, mClearModel
 * and mCurrentShowType to choose dates, ids and target screens. initRv must run before
 * initHeadView can do anything, because headView is created there.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.clearingrecords

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.contract.OrderStatusEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SettleRecordDetailItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SettleRecordDetailModel
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity
import com.tortarel.jht.midappfeaturesmodule.widget.shareview.ShareCustomerClearingView
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity
import com.tortarel.juhuotong.speed.ui.home.activity.SentDetailActivity
import com.tortarel.juhuotong.speed.ui.purchaseOrder.StockOrderDetialActivity

/**
 * 清账详情
 */
class ClearingRecordsDetailActivity : BaseActivity() {

    /**
     * Read once, on first access. When the extra or the intent is missing, it falls back to
     * TYPE_BUYERS, so the screen then behaves as the customer view.
     */
    private val formType by lazy { intent?.getIntExtra("fromType", ClearingRecordsListActivity.TYPE_BUYERS) ?: ClearingRecordsListActivity.TYPE_BUYERS }
    /**
     * Falls back to an empty string when the extra is missing. The same value is passed unchanged
     * to the fetch, print, cancel and share calls.
     */
    private val mSettlementId by lazy { intent?.getStringExtra("settlementId") ?: "" }
    /**
     * Shown and given a click handler only for customers, where it starts the share flow.
     */
    private val mShareBtn by lazy { findViewById<ImageView>(R.id.btn_1) }
    /**
     * Made visible for every record in onCreate. initData hides it again for cancelled supplier
     * records.
     */
    private val mMoreBtn by lazy { findViewById<View>(R.id.btn_2) }
    private val rv by lazy { findViewById<RecyclerView>(R.id.rv) }
    /**
     * Stays null until the first fetch succeeds. printOrder, getShareUrl, showData and
     * initHeadView check it before using it.
     */
    private var mModel: SettleRecordDetailModel? = null
    private var mAdapter: BaseQuickAdapter<SettleRecordDetailItemModel, BaseViewHolder>? = null
    /**
     * The same list instance is given to the adapter constructor and to every setNewData call.
     * showData clears and refills it in place.
     */
    private val mList = ArrayList<SettleRecordDetailItemModel>()
    /**
     * Backs the header picture strip. It is cleared and refilled on each initHeadView for
     * customers, and it is handed whole to ShowImageListActivity with the tapped position.
     */
    private val mPicList = ArrayList<ShowImageModel>()
    /**
     * 0 means the details list and 1 means the drpPlusDetails list. Only showTab and
     * initHeadTabView change it.
     */
    private var mCurrentShowType = 0//当前左右显示的type  types：发货信息,分销信息,订单信息
    /**
     * 清账单 or 发货单
     */
    private var mClearModel = false

    /**
     * True only when formType equals TYPE_BUYERS. Almost every branch in this class is chosen by
     * this flag.
     */
    private val isCustomer: Boolean
        get() = ClearingRecordsListActivity.TYPE_BUYERS == formType

    /**
     * 是否为显示发货单(客户发货单)
     */
    private val isCustomerSendType: Boolean
        get() = isCustomer && mClearModel && mCurrentShowType == 0

    /**
     * When PrintManager returns RESULT_OK for PRINT_REQUEST, printOrder runs again with the
     * current record.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == Activity.RESULT_OK) {
            printOrder()
        }
    }
    /**
     * No fetch happens here. Data is loaded in onResume, so the record is reloaded whenever this
     * screen returns to the foreground, for example after a detail screen opened from a row
     * closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_clearing_records_detail)
        initTitleLayout("清账详情")
        if (isCustomer) {
            mShareBtn.visibility = View.VISIBLE
            mShareBtn.setImageResource(R.drawable.icon_share_black)
            mShareBtn.preventMultipoint(this).subscribe {
                getShareUrl()
            }
            // For customers the more button's existing layout params get a 40dp width. The share
            // button sits beside it in that case.
            val params = mMoreBtn.layoutParams
            params.width = 40.dp2px()
        }
        mMoreBtn.visibility = View.VISIBLE
        mMoreBtn.setOnClickListener {
            showMoreDialog()
        }
        // initRv creates headView. The initHeadView call inside it returns at once, because mModel
        // is still null at that point.
        initRv()
    }

    override fun onResume() {
        super.onResume()
        initData()
    }
    private fun initData() {
        showProgress()
        // Fetches the record for mSettlementId and passes the customer flag along. Success and
        // failure are both handled on the subscribe callbacks below.
        SettlementApi.getSettleRecordDetail(mSettlementId, isCustomer)
                .autoDispose2MainE(this)
                .subscribe({
                    // mClearModel must be set before initHeadView, because initHeadTabView reads
                    // it to choose a title or tabs. When both lists exist, initHeadTabView already
                    // calls showTab(true), which fills details. The later showData(null) then
                    // takes its default branch and picks details again, so the two steps agree.
                    mModel = it
                    mClearModel = it.clearModel
                    initHeadView()
                    showData(null)
                    dismissProgress()
                    //供应商已作废清账单 不显示右上角按钮
                    if (!isCustomer && "Cancelled" == mModel?.status) mMoreBtn.visibility = View.GONE
                }, {
                    dismissProgress()
                    ToastUtil.getInstance().showToast(it.message)
                })
    }

    /**
     * isDetailData set to null asks for the default choice, true forces details and false forces
     * drpPlusDetails. The choice applies only to customer clear-model records; every other record
     * shows details. Example: with drpPlusDetails holding 3 items and details empty, the default
     * shows the 3 drpPlusDetails items. When both are empty, nothing is added and the adapter's
     * empty view appears.
     */
    private fun showData(isDetailData: Boolean?) {
        if (mModel == null) return
        mList.clear()
        //客户的清账单 and 清账方案类型
        if (isCustomer && mClearModel) {
            //清账单类型 - 默认时 先显示有数据的 都有展示明细的
            if (isDetailData == null)  {
                val isExistData = !mModel!!.drpPlusDetails.isNullOrEmpty()//经销单 又叫分销单
                val isExistDetail = !mModel!!.details.isNullOrEmpty()//明细单
                //只有分销单
                if (isExistData && !isExistDetail)  {
                    showTypeData(false)
                } else { //其他情况 都先显示明细单
                    showTypeData(true)
                }
                //按选中的页签显示
            } else {
                showTypeData(isDetailData)
            }
            mAdapter?.setNewData(mList)
            return
        }
        //非清账单类型 只显示明细单
        if (!mModel?.details.isNullOrEmpty()) {
            mList.addAll(mModel!!.details!!)
        }
        mAdapter?.setNewData(mList)
    }

    /**
     * 数据、发货单区分显示
     */
    private fun showTypeData(isDetailData: Boolean) {
        // Appends without clearing. It depends on showData having cleared mList first.
        if (isDetailData) {
            if (!mModel?.details.isNullOrEmpty()) {
                mList.addAll(mModel!!.details!!)
            }
        } else {
            if (!mModel?.drpPlusDetails.isNullOrEmpty()) {
                mList.addAll(mModel!!.drpPlusDetails!!)
            }
        }
    }
    private fun initRv() {
        mAdapter = object : BaseQuickAdapter<SettleRecordDetailItemModel, BaseViewHolder>(R.layout.appm_a_clearing_records_detail_item, mList) {
            override fun convert(helper: BaseViewHolder, item: SettleRecordDetailItemModel) {
                val timeTv = helper.getView<TextView>(R.id.time_tv)//供应商单据日期 客户订单日期
                // Customer clear-model rows show billDate, other customer rows show orderDate, and
                // supplier rows show ioDate.
                timeTv.text = if (isCustomer) if (mClearModel)  item.billDate else item.orderDate else item.ioDate
                val orderStrTv = helper.getView<TextView>(R.id.order_str_tv)
                // isInitial takes precedence over isBalance. isBalance is nullable, so only an
                // explicit true counts.
                orderStrTv.text = if (item.isInitial) "初始欠款" else if (item.isBalance == true) "转到余额" else "单号"
                val orderTv = helper.getView<TextView>(R.id.order_tv)
                // INVISIBLE rather than GONE keeps the id view's space in the row when the row has
                // no document number.
                orderTv.setNewVisibility(if (item.isInitial || item.isBalance == true) View.INVISIBLE else View.VISIBLE)
                //订单id
                orderTv.text = if (isCustomer && !isCustomerSendType) item.oId else item.iOId
                val orderPaint = orderTv.paint
                // Assigning flags replaces all paint flags with underline only. That is why
                // anti-aliasing is switched back on in the next line.
                orderPaint.flags = Paint.UNDERLINE_TEXT_FLAG
                orderPaint.isAntiAlias = true

                val statusTv = helper.getView<TextView>(R.id.status_tv)
                setStatusTv(statusTv, item)
                val priceTv = helper.getView<TextView>(R.id.price_tv)
                priceTv.setMoreStyle(TextMoreStyle.builder(item.settleAmount.formatNumberPrice().toString())
                        .setTextColor(Color.BLACK)
                        .build())
            }
            // Hides the badge when statusText is null or empty. Otherwise the colour is chosen by
            // an exact text match: NO_SENT is red, PARTIAL or a return text is blue, SENT or a
            // stock-movement text is green, and anything else uses the default style. Every branch
            // sets both the background and the text colour, because row views are reused.
            private fun setStatusTv(view: TextView, t: SettleRecordDetailItemModel) {
                val status = t.statusText
                if (status.isNullOrEmpty()) {
                    view.setNewVisibility(View.GONE)
                } else {
                    view.setNewVisibility(View.VISIBLE)
                    view.text = status
                    when(status) {
                        OrderStatusEnum.NO_SENT.type->{
                            view.setBackgroundResource(R.drawable.bg_status_red)
                            view.setTextColor(view.resources.getColor(R.color.accent_red))
                        }
                        OrderStatusEnum.PARTIAL.type, "有退货" -> {
                            //订单单
                            view.setBackgroundResource(R.drawable.bg_status_blue)
                            view.setTextColor(view.resources.getColor(R.color.accent_primary))
                        }
                        OrderStatusEnum.SENT.type, "已出库", "已退仓", "已入库" -> {
                            //已完成
                            view.setBackgroundResource(R.drawable.bg_status_green)
                            view.setTextColor(view.resources.getColor(R.color.accent_green))
                        }
                        else -> {
                            view.setBackgroundResource(R.drawable.bg_status_default)
                            view.setTextColor(view.resources.getColor(R.color.basic_one))
                        }
                    }
                }
            }
        }
        mAdapter?.bindToRecyclerView(rv)
        // Inflated without a parent and kept in the headView field, so that later initHeadView
        // calls can find its child views.
        headView = layoutInflater.inflate(R.layout.appm_a_clearing_records_detail_head, null)
        mAdapter?.setHeaderView(headView)
        // Keeps the header shown even when mList is empty and the empty view appears.
        mAdapter?.setHeaderAndEmpty(true)
        mAdapter?.setEmptyView(R.layout.layout_no_data_warp_text)
        initHeadView()
        mAdapter?.setOnItemClickListener { _, _, position ->
            mAdapter?.getItem(position)?.let {
                // Initial-debt and balance rows have no document to open. They show an explanatory
                // dialog instead.
                if (it.isInitial || it.isBalance == true) {
                    showDfInitialOrder(it)
                } else {
                    //客户
                    if (isCustomer) {
                        //客户发货单  or 客户退货单
                        if (isCustomerSendType) {
                            SentDetailActivity.startActivityForResult(this, it.iOId)
                            //客户订单
                        } else {
                            OrderDetailActivity.startActivityForResult(this, it.oId)
                        }
                    } else {
                        // Supplier rows open the stock document with its in/out type, and
                        // forBidBtns is set to true. When that screen closes, onResume reloads
                        // this record.
                        val intent = Intent(this, StockOrderDetialActivity::class.java)
                        intent.putExtra("io_id", it.iOId)
                        intent.putExtra("inOutType", it.inOutEnum)
                        intent.putExtra("forBidBtns", true)
                        startActivityForResult(intent, 10)
                    }
                }
            }
        }
    }
    /**
     * Uses isInitial to choose between the initial-debt message and the overpayment-to-balance
     * message.
     */
    private fun showDfInitialOrder(item: SettleRecordDetailItemModel) {
        val desc = if (item.isInitial) "该单据为初始欠款" else "该单据为多付转余额"
        DFIosStyleHint.showNow(supportFragmentManager, "温馨提示", desc, "", "确定")
    }

    /**
     * 收款方式
     */
    private fun getPayJson(): JSONArray {
        val jsonArray = JSONArray()
        val payment = mModel!!.payment ?: return jsonArray
        val split = payment.split(",")
        split.forEach {
            val split1 = it.split(":")
            if (split1.size == 2) {
                val json = JSONObject()
                json["name"] = split1[0]
                json["amount"] = split1[1]
                jsonArray.add(json)
            }
        }
        return jsonArray
    }
    /**
     * The print entry is always offered. The cancel entry is added only while the status is not
     * Cancelled.
     */
    private fun showMoreDialog() {
        val beans = ArrayList<DFModelBeanImpl>()
        val item1 = DFModelBeanImpl("打印清账单")
        beans.add(item1)

        if ("Cancelled" != mModel?.status) {
            //有作废权限时 高亮显示
            val textColor: String = if ((isCustomer && MenuConfigManager.isMenuPermissions(null, "@更多-客户管理-作废清账记录")) || ClearingRecordsListActivity.TYPE_SUPPLIER == formType) {
                "#262A2E"
            } else {
                "#A7B4CC"
            }
            beans.add(DFModelBeanImpl("作废", textColor = textColor))
        }
        DFModelBottom.show(supportFragmentManager, "更多", beans, object : DFModelBottom.LongCallback<DFModelBeanImpl> {
            override fun onItemClick(t: DFModelBeanImpl) {
                // Dispatches on the entry's display text, so these strings must match the names
                // given to DFModelBeanImpl above.
                when (t.name) {
                    "打印清账单" -> printOrder()
                    "作废" -> cancelClearingRecords()
                }
            }
            // A long press on the print entry opens the printer picker for the print type that
            // matches the view, and consumes the event.
            override fun onItemLongClick(t: DFModelBeanImpl): Boolean {
                if (t.name == "打印清账单") {
                    PrintManager(this@ClearingRecordsDetailActivity, if (isCustomer) PrintTypeEnum.SETTLEMENT else PrintTypeEnum.SUPPLIER_SETTLEMENT).showPrintersDialog()
                    return true
                }
                return super.onItemLongClick(t)
            }
        })
    }
    /**
     * When no record is loaded yet, this only starts a fetch and returns without printing.
     * Customers also send the total, the waived amount and the parsed payment methods; suppliers
     * send only the settlement id.
     */
    private fun printOrder() {
        if (mModel == null) {
            initData()
            return
        }
        val json = JSONObject()
        if (isCustomer) {
            json["totalAmount"] = mModel!!.settlePrice
            json["freeAmount"] = mModel!!.freeAmount
            json["payMethods"] = getPayJson()
        }
        json["settlementId"] = mSettlementId
        PrintManager(this@ClearingRecordsDetailActivity, if (isCustomer) PrintTypeEnum.SETTLEMENT else PrintTypeEnum.SUPPLIER_SETTLEMENT).print(json)
    }
    /**
     * Null until initRv inflates it. initHeadView returns early while it is null.
     */
    private var headView: View? = null
    /**
     * Safe to call again on every fetch. It rewrites all header fields from mModel, and it creates
     * the picture adapter only once.
     */
    private fun initHeadView() {
        if (headView == null || mModel == null) return
        val cusNameTv = headView!!.findViewById<TextView>(R.id.cus_name_tv)//客户姓名
        cusNameTv.text = mModel!!.cusName
        val numTv = headView!!.findViewById<TextView>(R.id.num_tv)//清账单号
        numTv.text = mSettlementId
        val arPriceTv = headView!!.findViewById<TextView>(R.id.ar_price_tv)//累计欠款 客户才显示
        arPriceTv.setNewVisibility(isCustomer)
        arPriceTv.text = if (isCustomer) "累计欠款：${mModel!!.ar.formatNumberPrice()}" else ""
        val timeTv = headView!!.findViewById<TextView>(R.id.time_tv)//清账日期
        timeTv.text = mModel!!.settlementDate
        val statusTv = headView!!.findViewById<TextView>(R.id.status_tv)//状态  作废
        val statusCancelTv = headView!!.findViewById<TextView>(R.id.status_cancel_tv)//状态  作废
        statusTv.text = mModel!!.statusText
        statusCancelTv.text = mModel!!.statusText
        // Exactly one of the two status views is visible. Confirmed shows statusTv, and any other
        // status shows statusCancelTv; both carry the same text.
        statusTv.visibility = if ("Confirmed" == mModel!!.status) View.VISIBLE else View.GONE
        statusCancelTv.visibility = if ("Confirmed" == mModel!!.status) View.GONE else View.VISIBLE
        val clearingAmountTv = headView!!.findViewById<TextView>(R.id.clearing_amount_tv)//应收/应付
        clearingAmountTv.text = mModel!!.settlePrice.formatNumberPrice().toString()
        val freeAmountTv = headView!!.findViewById<TextView>(R.id.free_amount_tv)//抹零金额
        freeAmountTv.text = mModel!!.freeAmount.formatNumberPrice().toString()
        val collectionAmountStrTv = headView!!.findViewById<TextView>(R.id.collection_amount_str_tv)//收款/付款
        collectionAmountStrTv.text = if (isCustomer) "收款金额" else "付款金额"
        val collectionAmountTv = headView!!.findViewById<TextView>(R.id.collection_amount_tv)//收款/付款金额
        collectionAmountTv.text = mModel!!.realsettlePrice.formatNumberPrice().toString()
        val payTypeStrTv = headView!!.findViewById<TextView>(R.id.payt_type_str_tv)//收款/付款
        payTypeStrTv.text = if (isCustomer) "收款方式" else "付款方式"
        val payTypeTv = headView!!.findViewById<TextView>(R.id.payt_type_tv)
        // Turns the raw payment string into one line per method. Example: "A:10,B:20" is shown as
        // "A  10" and "B  20" on two lines. A null payment leaves the text null.
        val payment = mModel!!.payment?.replace(",", "\n")?.replace(":", "  ")
        payTypeTv.text = payment
        val operatorTv = headView!!.findViewById<TextView>(R.id.operator_tv)//操作人
        operatorTv.text = mModel!!.creatorName
        val orderNumberTv = headView!!.findViewById<TextView>(R.id.order_number_tv)//结算笔数
        // The count is displayed with the 笔 unit appended.
        orderNumberTv.text = mModel!!.recordCount.toString() + "笔"
        val accountBalanceTv = headView!!.findViewById<TextView>(R.id.account_balance_tv)//剩余金额
        accountBalanceTv.text = mModel!!.amount.formatNumberPrice().toString()
        val remarkTv = headView!!.findViewById<TextView>(R.id.remark_tv)//备注
        remarkTv.text = mModel!!.remark?:""
        //发货信息 客户分销+订单、供应商进货/退货信息
        initHeadTabView()

        val picLl = headView!!.findViewById<LinearLayout>(R.id.pic_ll)
        val picRv = headView!!.findViewById<RecyclerView>(R.id.pic_rv)
        if (isCustomer) {
            picLl.setNewVisibility(View.VISIBLE)
            // The adapter and its item decoration are created only on the first call. Repeated
            // header refreshes would otherwise stack decorations.
            if (picRv.adapter == null) {
                val itemDecoration = UniversalItemDecoration(6.dp2px())
                picRv.addItemDecoration(itemDecoration)
                picRv.adapter = object : BaseRecyclerViewAdapter<ShowImageModel>(R.layout.appm_item_clearing_records_detail_head_pic, mPicList, NoDataTypeEnum.NULL) {
                    override fun convert(holder: com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder, t: ShowImageModel?, position: Int) {
                        holder.getView<ImageView>(R.id.iv).glideIntoAsBitmapPath(this@ClearingRecordsDetailActivity, t?.remotePath, 2.dp2px())
                        holder.itemView.setOnClickListener {
                            // A picture with no remote path shows a toast instead of opening the
                            // viewer.
                            if (t == null || t.remotePath.isNullOrEmpty()) {
                                showToast("当前商品未配置图片！")
                                return@setOnClickListener
                            }
                            ShowImageListActivity.statActivity(this@ClearingRecordsDetailActivity, mPicList, position)
                        }
                    }
                }
            }
            // Rebuilt from imgs each time. notifyDataSetChanged below redraws the strip, including
            // when it becomes empty.
            mPicList.clear()
            if (mModel!!.imgs != null && mModel!!.imgs!!.size > 0) {
                mModel!!.imgs!!.forEach {
                    mPicList.add(ShowImageModel(remotePath = it))
                }
            }
            picRv.adapter?.notifyDataSetChanged()
        } else {
            picLl.setNewVisibility(View.GONE)
        }
    }

    /**
     * 信息类型标题  供应商（"进货/退货信息"） 客户（"订单信息"、"发货信息"、"分销+订单信息"）
     */
    private fun initHeadTabView() {
        //供应商
        if (!isCustomer) {
            // Suppliers always get this fixed title and never get tabs.
            headView!!.findViewById<TextView>(R.id.info_type_str_tv).text = "进货/退货信息"
            return
        }
        //客户清账方案中有配置清账单 含义 false 显示订单信息 true 根据类型显示分销+/订单信息/发货信息
        if (!mClearModel) {
            // Customer records without clear model show only the order title, and their rows show
            // orderDate and oId.
            headView!!.findViewById<TextView>(R.id.info_type_str_tv).text = "订单信息"
            return
        }
        if (mModel == null) {
            headView!!.findViewById<TextView>(R.id.info_type_str_tv).text = "发货信息"
            return
        }
        val isExistData = !mModel!!.drpPlusDetails.isNullOrEmpty()//经销单 又叫分销单
        val isExistDetail = !mModel!!.details.isNullOrEmpty()//明细单

        //客户 有两种单据
        if (isExistDetail && isExistData) {
            // When both lists are present, the title is hidden and the tab bar is shown. Tab 1
            // shows details (type 0) and tab 2 shows drpPlusDetails (type 1).
            headView!!.findViewById<TextView>(R.id.info_type_str_tv).setNewVisibility(View.GONE)
            headView!!.findViewById<LinearLayout>(R.id.tab_layout).setNewVisibility(View.VISIBLE)
            val tabLayout1 = headView!!.findViewById<LinearLayout>(R.id.tab_layout1)
            val tabIndicator1 = headView!!.findViewById<View>(R.id.tab_indicator1)
            val tabLayout2 = headView!!.findViewById<LinearLayout>(R.id.tab_layout2)
            val tabIndicator2 = headView!!.findViewById<View>(R.id.tab_indicator2)

            // Taps on the tab that is already selected are ignored, so the list is not rebuilt for
            // nothing.
            tabLayout1.setOnClickListener {
                if (mCurrentShowType != 0) {
                    showTab(true, tabLayout1, tabIndicator1, tabLayout2, tabIndicator2)
                }
            }
            tabLayout2.setOnClickListener {
                if (mCurrentShowType != 1) {
                    showTab(false, tabLayout1, tabIndicator1, tabLayout2, tabIndicator2)
                }
            }
            // Selects tab 1 every time the header is rebuilt, so each resume returns to the
            // details tab.
            showTab(true, tabLayout1, tabIndicator1, tabLayout2, tabIndicator2)
            return
        }
        //只有一种
        if (isExistDetail) {
            // With only one list present, the type and the title follow that list. When both lists
            // are empty, neither branch runs, and mCurrentShowType and the title stay as they
            // were.
            mCurrentShowType = 0
            headView!!.findViewById<TextView>(R.id.info_type_str_tv).text = "发货信息"
        } else if (isExistData) {
            mCurrentShowType = 1
            headView!!.findViewById<TextView>(R.id.info_type_str_tv).text = "分销+订单信息"
        }
    }
    /**
     * mCurrentShowType is set before showData, so rows rebound by setNewData read the new value
     * through isCustomerSendType.
     */
    private fun showTab(isTab1: Boolean, tabLayout1: LinearLayout, tabIndicator1: View, tabLayout2: LinearLayout, tabIndicator2: View) {
        if (isTab1) {
            mCurrentShowType = 0
            tabLayout1.isSelected = true
            tabIndicator1.setNewVisibility(View.VISIBLE)
            tabLayout2.isSelected = false
            tabIndicator2.setNewVisibility(View.INVISIBLE)
            showData(true)
        } else {
            mCurrentShowType = 1
            tabLayout1.isSelected = false
            tabIndicator1.setNewVisibility(View.INVISIBLE)
            tabLayout2.isSelected = true
            tabIndicator2.setNewVisibility(View.VISIBLE)
            showData(false)
        }
    }

    /**
     * 客户 or 供应商清账记录作废
     */
    private fun cancelClearingRecords() {
        // Each role checks its own cancel permission and returns without asking when the check
        // fails.
        if (isCustomer && !MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-客户管理-作废清账记录")) return
        if (!isCustomer && !MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-供应商管理-作废清账记录")) return
        // The confirm action is the right button, and only it sends the cancel request.
        DFIosStyleHint.newInstance("是否作废？", "取消", "确定", object : DFIosStyleHint.Callback {
            override fun rightClick() {
                showProgress()
                SettlementApi.cancelSettle(mSettlementId, isCustomer, object : OkHttpCallback<String>() {
                    override fun onResponse(code: Int, response: String?, id: Int) {
                        // RESULT_OK lets the opener, which started this screen for a result, see
                        // that the record changed. initData then reloads the cancelled status and
                        // header.
                        setResult(Activity.RESULT_OK)
                        showToast("作废成功")
                        dismissProgress()
                        initData()
                    }
                    override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                        super.onError(code, errorMessage, id, okHttpRequest)
                        dismissProgress()
                        showToast(errorMessage)
                    }
                })
            }
        }).showNow(supportFragmentManager, "DFIosStyleHint")
    }
    /**
     * 获取分享链接
     */
    private fun getShareUrl() {
        // The share card is built from mModel, so sharing is refused until the record has loaded.
        if (mModel == null) {
            showToast("请先获取详情！")
            return
        }
        showProgress()
        ShareApi.loadShareUrl2SettlementToMP(mSettlementId)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // An empty share URL aborts with a retry hint before any share view is built.
                if (it.shareUrl.isNullOrEmpty()) {
                    showToast("获取分享链接失败，请重试")
                    return@subscribe
                }
                // Builds the card view from the loaded record and passes it with the URL response
                // to the mini-program share. The customer name is used in both title arguments.
                val child = ShareCustomerClearingView.createOrder(this@ClearingRecordsDetailActivity, mModel!!)
                val drawManager = WechatShareManager(this@ClearingRecordsDetailActivity)
                var shopShareInfoModel = drawManager.getShareContentApplet("${mModel?.cusName}的清账明细", "${mModel?.cusName}的清账明细", it, child) as WechatShareManager.ShareContentApplet
                drawManager.shareByWebchat(shopShareInfoModel, 0)
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }
    companion object {

        /**
         * @param fromType 来源类型 100 客户
         */
        @JvmStatic
        fun startActivity(context: BaseActivity, settlementId: String, fromType: Int) {
            // Always started for a result with request code 10. fromType must be TYPE_BUYERS for
            // the customer view; any other value gives the supplier view.
            val intent = Intent(context, ClearingRecordsDetailActivity::class.java)
            intent.putExtra("settlementId", settlementId)
            intent.putExtra("fromType", fromType)
            context.startActivityForResult(intent, 10)
        }
    }
}
