/*
 * Shows one stock-in or return document and the actions on it. onCreate reads the document id and
 * direction from the intent, initView wires up the header views, and getOrderDetail fetches the
 * document. That fetch groups its SKU lines per item, feeds a two-level list to the adapter and
 * fills the header through bindDate. orderDetailModel is the shared state, and until it has
 * loaded, every click in onClick only retries the fetch. Confirm and void call the server and
 * close with RESULT_OK; edit and copy load the document into the BillingDataManager singleton and
 * open MainActivity. inOutEnum chooses the wording, print type and share type throughout.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.style.view.MButton
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.base.MainBaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDisposeIo2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopup
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopupBaseCallback
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopupCallback
import com.tortarel.jht.midappfeaturesmodule.model.model.BubblePopupModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.IIdItem
import com.tortarel.jht.midappfeaturesmodule.model.response.config.PurchaseOrderSearchInoutModel
import com.tortarel.jht.midappfeaturesmodule.model.response.share.PurchaseOrderShareUrlModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.PurchaseOrderApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFShareElectronicReceipt
import com.tortarel.juhuotong.speed.dialog.DFStockOrderDetailPay
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import com.tortarel.juhuotong.speed.ui.purchaseOrder.adapter.PurchaseOrderAdapter

class StockOrderDetialActivity : MainBaseActivity(), View.OnClickListener {
    private lateinit var  tvOrderId: TextView
    private var mOrderTypeText: TextView? = null
    private lateinit var tvStatu: TextView
    private var mArTv: TextView? = null
    private var mPayDetailInfoTv: TextView? = null
    private lateinit var tvDrpName: TextView
    private lateinit var tvCreatorName: TextView
    private lateinit var tvOrderDate: TextView
    private lateinit var tvQty: TextView
    private var mWarehouseName: TextView? = null
    private var mWarehouseTitle: TextView? = null
    private var mWareHouseGroup: View? = null
    /**
     * Set from the forBidBtns intent extra; when true, initView hides the whole bottom button bar.
     */
    private var forBidBtns: Boolean = false
    private lateinit var tvOrderAmount: TextView
    private var btnUpdate: MButton? = null
    private var btnRuku: MButton? = null
    /**
     * The document id from the intent. Most actions unwrap it with !!, so they require it to be
     * present.
     */
    private var io_id: String? = null
    private lateinit var recyclerView: RecyclerView
    /**
     * Null until the first successful load; onClick treats null as "not loaded yet" and refetches
     * instead of acting.
     */
    private var orderDetailModel: PurchaseOrderSearchInoutModel? = null
    private var printBtn: View? = null
    /**
     * The default is overwritten in onCreate by the serialized inOutType extra, which may be null;
     * initView then derives the direction from the isIn extra.
     */
    private var inOutEnum: InOutEnum? = InOutEnum.IN
    /**
     * Created on the first print or long press and reused afterwards, so its print type is fixed
     * by inOutEnum at that moment.
     */
    private var printHelper: PrintManager? = null
    private var headerView: View? = null
    private var hasCancelOrderPermission = false
    private var hasUpdateOrderPermission = false
    /**
     * Starts from the user config, then bindDate replaces it with the pack flag of the document's
     * warehouse; when true, voiding is refused in showMoreDialog.
     */
    private var mIsPackActivated: Boolean


    private val mPoAdapter: PurchaseOrderAdapter by lazy {
        PurchaseOrderAdapter()
    }
    private val mMoreBtn: View by lazy { findViewById<View>(R.id.btn_more) }
    private val mBtnsLayout: View by lazy { findViewById<View>(R.id.layout_btns) }
    private val mShareImg: ImageView by lazy { findViewById<ImageView>(R.id.btn_add) }


    /**
     * Runs during construction, before onCreate, so the flag has a value even if the document
     * never loads.
     */
    init {
        mIsPackActivated = UserConfigManager.getIsPackActivated()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_po_order_detial)
        // Both ids are read before initView, because initView falls back on inOutEnum and titles
        // the screen with it.
        io_id = intent.getStringExtra("io_id")
        inOutEnum = intent.getSerializableExtra("inOutType") as InOutEnum?
        hasCancelOrderPermission = MenuConfigManager.isShow("@单据-入库单-作废订单")
        hasUpdateOrderPermission = MenuConfigManager.isShow("@单据-入库单-修改订单")
        isShowInputBtn = false
        initView()
        initListener()
        // The fetch comes last, after views and listeners exist, because its callback writes into
        // the header views.
        getOrderDetail(io_id)
    }

    private fun initView() {
        forBidBtns = intent.getBooleanExtra("forBidBtns",false)
        val booleanExtra = intent.getBooleanExtra("isIn", false)
        // Fallback: with no inOutType extra, isIn=true gives IN; a false or missing isIn gives
        // OUT.
        if (inOutEnum == null) {
            inOutEnum = if (booleanExtra) InOutEnum.IN else InOutEnum.OUT
        }
        when (inOutEnum) {
            InOutEnum.IN -> initTitleLayout("进货单详情")
            InOutEnum.OUT -> initTitleLayout("退货单详情")
            else -> {}
        }
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mPoAdapter.bindToRecyclerView(recyclerView)
        btnUpdate = findViewById<View>(R.id.btn_update) as MButton
        btnRuku = findViewById<View>(R.id.btn_confirm) as MButton
        btnUpdate!!.visibility = View.VISIBLE
        // The header is inflated without a parent and added as the adapter's header, so its fields
        // are looked up on headerView, not on the activity.
        headerView = layoutInflater.inflate(R.layout.layout_stock_order_footer, null)
        mPoAdapter.addHeaderView(headerView)
        tvOrderId = headerView!!.findViewById(R.id.tv_order_id)
        mOrderTypeText = headerView?.findViewById<View>(R.id.tv_order_type) as TextView
        tvStatu = headerView!!.findViewById(R.id.tv_statu)
        mArTv = headerView?.findViewById(R.id.ar_tv)
        mPayDetailInfoTv = headerView?.findViewById(R.id.pay_detail_info_tv)
        tvDrpName = headerView!!.findViewById(R.id.tv_drp_name)
        tvCreatorName = headerView!!.findViewById(R.id.tv_creator_name)
        tvOrderDate = headerView!!.findViewById(R.id.tv_order_date)
        mWareHouseGroup = headerView?.findViewById(R.id.warehouse_group)
        mWarehouseTitle = headerView?.findViewById(R.id.warehouse_title)
        mWarehouseName = headerView?.findViewById(R.id.tv_warehouse_name)
        tvQty = headerView!!.findViewById(R.id.tv_qty)
        tvOrderAmount = headerView!!.findViewById(R.id.tv_order_amount)
        if (inOutEnum == InOutEnum.IN) {
            btnRuku!!.text = "确认入库"
        } else if (inOutEnum == InOutEnum.OUT) {
            btnRuku!!.text = "确认退货"
        }
        printBtn = findViewById(R.id.btn_print_purchase)
        // bindDate sets this layout visible again when the document is WaitConfirm.
        if(forBidBtns){
            mBtnsLayout.visibility = android.view.View.GONE
        }
        mShareImg.visibility = android.view.View.VISIBLE
        mShareImg.setImageResource(R.drawable.icon_share_black)
    }

    private fun initListener() {
        btnRuku!!.setOnClickListener(this)
        btnUpdate!!.setOnClickListener(this)
        mMoreBtn.setOnClickListener(this)
        mPayDetailInfoTv?.let{
            // Taps on the payment-detail text arrive through the preventMultipoint stream rather
            // than a plain click listener.
            it.preventMultipoint(this)?.subscribe {
                showDFPayDetailInfo()
            }
        }
        mShareImg.setOnClickListener(this)
        printBtn?.setOnClickListener {
            printOrder()
        }
        // A long press opens the printer picker. Returning true consumes the event, so no print
        // click follows it.
        printBtn?.setOnLongClickListener {
            getPrintList()
            true
        }
    }

    /**
     * 展示弹窗财务核销明细
     */
    private fun showDFPayDetailInfo() {
        // No dialog is shown without an id to query.
        if(io_id.isNullOrEmpty()){
            return
        }
        DFStockOrderDetailPay.showNow(supportFragmentManager, io_id!!)
    }

    private fun printOrder() {
        // The same lazy creation as in getPrintList, so whichever runs first builds the shared
        // helper.
        if (printHelper == null) {
            printHelper = PrintManager(this,
                if (inOutEnum == InOutEnum.IN) PrintTypeEnum.PURCHASE_IN else PrintTypeEnum.PURCAASE_OUT)
        }
        printHelper!!.printOrder(io_id)
    }


    private fun getPrintList() {
        if (printHelper == null) {
            printHelper = PrintManager(this,
                if (inOutEnum == InOutEnum.IN) PrintTypeEnum.PURCHASE_IN else PrintTypeEnum.PURCAASE_OUT)
        }
        printHelper!!.showPrintersDialog()
    }

    @SuppressLint("SetTextI18n")
    private fun bindDate() {
        // Must run after orderDetailModel is set; getOrderDetail is the only caller and assigns it
        // first.
        when (inOutEnum) {
            InOutEnum.IN -> {
                mOrderTypeText?.text = "进货单号"
                tvOrderId.text = orderDetailModel!!.ioId
                mWarehouseTitle!!.text = "入库仓"
            }
            InOutEnum.OUT -> {
                mOrderTypeText?.text = "退货单号"
                mWarehouseTitle!!.text = "退货仓"
                tvOrderId.text = orderDetailModel!!.ioId
            }
            else -> {}
        }


        // Records whether the document is still WaitConfirm; the button visibility at the end
        // depends on it.
        var waitconfirm = false
        // Status is matched ignoring case against three values; any other status leaves the status
        // text as the layout had it.
        if (orderDetailModel!!.status.equals("WaitConfirm", ignoreCase = true)) {
            waitconfirm = true
            tvStatu.text = "待入库"
            when (inOutEnum) {
                InOutEnum.IN -> tvStatu.text = "待入库"
                InOutEnum.OUT -> tvStatu.text = "待退货"
                else -> {}
            }
        } else if (orderDetailModel!!.status.equals("Confirmed", ignoreCase = true)) {
            when (inOutEnum) {
                InOutEnum.IN -> tvStatu.text = "已入库"
                InOutEnum.OUT -> tvStatu.text = "已退货"
                else -> {}
            }
        } else if (orderDetailModel!!.status.equals("Cancelled", ignoreCase = true)) {
            tvStatu.text = "已作废"
            tvStatu.setTextColor(Color.parseColor("#7C8598"))
        }

        // A zero waitpay shows as settled. Otherwise the label is 待付 (IN) or 待退 (OUT) plus ¥ and
        // the amount, e.g. "待付¥" followed by waitpay formatted by formatNumberPrice, or "待付¥***"
        // when cost prices are hidden.
        if (NumberUtils.compareTo("0", orderDetailModel?.waitpay) == 0) {
            mArTv?.text = "已结清"
        } else {
            mArTv?.let {
                val str = if (inOutEnum == InOutEnum.IN) "待付" else "待退"
                val payAmount = if (UserConfigManager.getIsShowCostPrice()) orderDetailModel?.waitpay?.let { waitPay ->
                    waitPay.formatNumberPrice()
                } else {
                    "***"
                }
                it.text = "$str¥$payAmount"
            }
        }


        tvDrpName.text = orderDetailModel!!.receiverNameEn
        tvCreatorName.text = orderDetailModel!!.creatorName
        tvOrderDate.text = orderDetailModel!!.created
        setText(R.id.tv_remark, orderDetailModel!!.remark)
        // The warehouse row is hidden when the document names no warehouse.
        if (!StringUtil.isEmpty(orderDetailModel!!.warehouse)) {
            mWareHouseGroup!!.visibility = View.VISIBLE
            mWarehouseName!!.text = orderDetailModel!!.warehouse
        } else {
            mWareHouseGroup!!.visibility = View.GONE
        }
        mIsPackActivated = WarehouseManager.findWarehousePackActivated(orderDetailModel!!.wmsCoId, orderDetailModel!!.wmsCoName)
        // Quantities are summed as decimal strings through NumberUtils.add. For example, lines of
        // "2" and "3.5" give "5.5", and filterEndZero trims trailing zeros for display. Each
        // line's check quantity is also seeded from its qty, and updateOrder later hands these
        // lines to billing.
        var countqty = "0"
        if (orderDetailModel!!.items != null) {
            for (model in orderDetailModel!!.items!!) {
                model.setPurchaseCheckQtyStr(model.qty)
                countqty = NumberUtils.add(countqty, model.qty)
            }
        }
        // The absolute value is shown, so a payAmount of "-30" displays as a formatted 30; hidden
        // cost prices show "***".
        val payAmount = if (UserConfigManager.getIsShowCostPrice()) NumberUtils.abs(orderDetailModel!!.payAmount).formatNumberPrice() else "***"
        tvOrderAmount.text = payAmount
        tvQty.text = "${StringUtil.filterEndZero(countqty)}"

        // The confirm button exists only for WaitConfirm. Confirmed keeps the edit button visible,
        // and Cancelled dims the actions.
        btnRuku?.visibility = if (waitconfirm) View.VISIBLE else View.GONE
        if (waitconfirm) {
            mBtnsLayout.visibility = View.VISIBLE
        } else if (orderDetailModel!!.status.equals("Confirmed", ignoreCase = true)) {
            btnUpdate!!.visibility = View.VISIBLE
        } else if (orderDetailModel!!.status.equals("Cancelled", ignoreCase = true)) {
            showCancelBtns()
        }
    }

    /**
     * Dims the print and edit buttons and turns off their clicks, and the long press on print. The
     * share and more buttons stay active.
     */
    private fun showCancelBtns() {
        printBtn?.alpha = 0.4f
        printBtn?.isFocusable = false
        printBtn?.isClickable = false
        printBtn?.isLongClickable = false

        btnUpdate?.alpha = 0.4f
        btnUpdate?.isFocusable = false
        btnUpdate?.isClickable = false
    }

    /**
     * Flattens the groups into one list: a type-0 row per item followed by a type-1 row per SKU,
     * each linked to its parent through o2. position counts within an item and restarts at 0 per
     * item. For example, item A with two SKUs and B with one gives rows A, a(0), a(1), B, b(0).
     */
    private fun bindAdapterData(iIdItems: ArrayList<IIdItem>?) {
        val items = ArrayList<GroupItem>()
        if (iIdItems != null) {
            for (iIdItem in iIdItems) {
                val item = GroupItem()
                item.setType(0)
                item.data = iIdItem
                items.add(item)
                var total = 0
                if (iIdItem.skuItems != null) {
                    for (model in iIdItem.skuItems!!) {
                        val skuItem = GroupItem()
                        skuItem.setType(1)
                        skuItem.position = total++
                        skuItem.data = model
                        // 父级数据
                        skuItem.o2 = item
                        items.add(skuItem)
                    }
                }
            }
        }
        // Replaces the whole list; the header view added in initView stays in place.
        mPoAdapter.setNewData(items)
    }

    override fun onClick(v: View) {
        // Until the detail has loaded, any tapped view just triggers a reload.
        if (orderDetailModel == null) {
            getOrderDetail(io_id)
            return
        }
        if (v === btnRuku) {
            val message = if (inOutEnum == InOutEnum.IN) "确认入库?" else "确认退货?"
            JhtDialog.showConfirm(this, message) { confirmOrder() }
        } else if (v === btnUpdate) {
            // Documents marked disabledModify are rejected before the permission check is reached.
            if (orderDetailModel?.disabledModify == true) {
                JhtDialog.showTip(this, "非聚货通创建的单据不支持修改")
                return
            }
            if (!hasUpdateOrderPermission) {
                JhtDialog.showError(this, getString(R.string.no_operation_premisson))
            } else {
                // Editing proceeds only after the server reports no financial settlement on this
                // document.
                checkInoutExistPayable()
            }
        } else if (v === mMoreBtn) {
            showMoreDialog()
        } else if (v === mShareImg) {
            showShareItemPopu()
        }
    }

    /**
     * 入库单/退货单除有其他金额变动不允许修改
     */
    private fun checkInoutExistPayable() {

        showProgress()
        PurchaseOrderApi.checkInoutExistPayable(UserInfoManager.getUCoId(), arrayListOf(orderDetailModel!!.ioId!!),
            object : OkHttpCallback<JSONObject>() {
                override fun onResponse(code: Int, response: JSONObject, id: Int) {
                    dismissProgress()
                    // A response without hasPayable is treated like false and opens the editor;
                    // only true shows the blocking tip.
                    if (response.containsKey("hasPayable")) {
                        if (!response.getBoolean("hasPayable")) {
                            updateOrder(orderDetailModel!!, false)
                        } else {
                            JhtDialog.showTip(this@StockOrderDetialActivity, "当前${if (inOutEnum == InOutEnum.IN) "进货单" else "退货单"}已进行财务核销，核销后的单据不允许修改。", "我知道了")
                        }
                    } else {
                        updateOrder(orderDetailModel!!, false)
                    }
                }

                override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    dismissProgress()
                    JhtDialog.showError(this@StockOrderDetialActivity, errorMessage)
                }
            })
    }

    /**
     * 分享
     */
    private fun showShareItemPopu() {
        // The popup offers two labels, and the click handler dispatches on the label text, so the
        // strings here and in click must stay equal.
        val popupModels = ArrayList<BubblePopupModel>()
        when (inOutEnum) {
            InOutEnum.IN -> initTitleLayout("进货单详情")
            InOutEnum.OUT -> initTitleLayout("退货单详情")
            else -> {}
        }
        val action = BubblePopupModel(if (inOutEnum == InOutEnum.IN) "分享进货单" else "分享退货单")
        popupModels.add(action)
        popupModels.add(BubblePopupModel("分享电子小票"))
        BubblePopup.createCustomView(this, popupModels)
            .setItemClick(object : BubblePopupCallback, BubblePopupBaseCallback {
                override fun click(name: String) {
                    // Any label other than the receipt one goes to the web-page share.
                    if (name == "分享电子小票") {
                        getShareUrl2()
                    } else {
                        this@StockOrderDetialActivity.getShareUrl()
                    }
                }
            }).showAs(mShareImg, 2, 4, 0, 0)
    }

    @SuppressLint("CheckResult")
    private fun getShareUrl() {
        // Does nothing when either the id or the direction is missing.
        if (io_id != null && inOutEnum != null) {
            showProgress()
            // The subscription is bound to this activity through autoDisposeIo2MainE; either
            // outcome closes the progress dialog.
            ShareApi.loadPurchaseInOutUrl(io_id!!, inOutEnum!!)
                .autoDisposeIo2MainE(this)
                .subscribe({
                    dismissProgress()
                    doShare(it)
                }, {
                    dismissProgress()
                    JhtDialog.showError(this@StockOrderDetialActivity, it.message)
                })
        }
    }

    /**
     * Builds a web-page share card. The title is "supplierName(进货单：ioId)", or 退货单 for returns. The
     * description gives the formatted sumQty, then the item count and SKU count, e.g.
     * 共…件(2款,5种SKU).
     */
    private fun doShare(shareModel: PurchaseOrderShareUrlModel) {
        val wcShareManager = WechatShareManager(this)
        val str = if (inOutEnum == InOutEnum.IN) "进货单" else "退货单"
        val shareContent = wcShareManager.getShareContentWebpag(
            "${shareModel.supplierName}(" + str + "：" + shareModel.ioId + ")",
            "共${shareModel.sumQty.formatNumber()}件(${shareModel.iIdQty}款,${shareModel.skuQty}种SKU)，点击查看详情",
            shareModel.shareUrl, shareModel.skuPic)
        wcShareManager.shareByWebchat(shareContent, 0)
    }

    /**
     * Opens the electronic-receipt dialog, passing PurchaseInOrder or PurchaseOutOrder by
     * direction.
     */
    private fun getShareUrl2() {
        val ioId = io_id!!
        DFShareElectronicReceipt.showPrintType(supportFragmentManager, ioId,
            if (inOutEnum == InOutEnum.IN) "PurchaseInOrder" else "PurchaseOutOrder")
    }

    /**
     * Loads this document into the BillingDataManager singleton, clearing whatever was there
     * first. With isCopy false (edit), the source order id is kept only when oId parses above 0,
     * and the direction is carried over. With isCopy true, each line's ioiId, oiId and iOId are
     * blanked so the lines start fresh, and no direction is set.
     */
    private fun updateOrder(orderDetailModel: PurchaseOrderSearchInoutModel, isCopy: Boolean) {
        val billingDataManager = BillingDataManager.getInstance()
        billingDataManager.clear()
        billingDataManager.rukuOrderDetailModel = orderDetailModel
        if (!isCopy) {
            if (StringUtil.toInt(orderDetailModel.oId) > 0) {
                billingDataManager.poId = orderDetailModel.oId
            }
            billingDataManager.inOutEnum = inOutEnum
        }
        billingDataManager.remark = orderDetailModel.remark
        billingDataManager.orderType = OrderType.PURCHASE_ORDER
        val supplierModel = SupplierModel()
        supplierModel.name = orderDetailModel.receiverNameEn ?: ""
        supplierModel.supplierId = orderDetailModel.sellerId ?: ""
        billingDataManager.setSupplierModel(supplierModel)
        val skus = orderDetailModel.items
        if (isCopy) {
            // Both casts require items to be a non-null ArrayList of SkuCheckModel. For OUT, the
            // check quantity is prefixed with a minus sign, e.g. qty "3" becomes "-3".
            for (model in skus as ArrayList<SkuCheckModel>) {
                if (inOutEnum == InOutEnum.OUT) {
                    model.setPurchaseCheckQtyStr("-" + model.qty)
                }
                model.ioiId = ""
                model.oiId = ""
                model.iOId = ""
            }
        } else {
            if (inOutEnum == InOutEnum.OUT) {
                for (model in skus as ArrayList<SkuCheckModel>) {
                    model.setPurchaseCheckQtyStr("-" + model.qty)
                }
            }
        }
        // Totals are recomputed from the lines just added, so the negated OUT quantities feed into
        // them.
        billingDataManager.addSkus(skus as List<SkuCheckModel>?)
        billingDataManager.calculateQtyAndAmount()

        // Copy and edit send different broadcast actions before MainActivity is started.
        if(isCopy){
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE_COPY)
        }else{
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE)
        }
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 123000 reprints; any other OK result passes OK back to the
        // caller and either closes, when data came back, or reloads the detail.
        when(resultCode){
            RESULT_OK -> {
                if (requestCode == PrintManager.PRINT_REQUEST) {
                    printOrder()
                } else {
                    setResult(RESULT_OK)
                    if (data != null) {
                        finish()
                    } else {
                        getOrderDetail(io_id)
                    }
                }
            }
            -2 -> {
                // A result code of -2 also reports OK to the caller and closes without reloading;
                // other result codes are ignored.
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * The steps in onResponse are ordered. Grouping comes first because bindAdapterData reads
     * iIdItems. Assignment comes before bindDate because bindDate reads orderDetailModel. The
     * progress dialog closes last.
     */
    private fun getOrderDetail(orderId: String?) {
        showProgress()
        PurchaseOrderApi.loadInOutDetail(orderId!!, object : OkHttpCallback<PurchaseOrderSearchInoutModel>() {
            override fun onResponse(code: Int, response: PurchaseOrderSearchInoutModel, id: Int) {
                initIIdItems(response)
                orderDetailModel = response
                bindAdapterData(response.iIdItems)
                bindDate()
                dismissProgress()
            }

            override fun onError(code: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@StockOrderDetialActivity, errorMessage)
            }
        })
    }

    /**
     * Runs only when the server sent no item groups. It builds them from the flat lines, grouped
     * by iId in first-seen order, with each group's pic taken from the first line that has one.
     * For example, lines (A,red), (B,x), (A,blue) give A[red, blue] and B[x]. Lines with a null
     * iId share one group, because HashMap accepts a null key.
     */
    private fun initIIdItems(poModel: PurchaseOrderSearchInoutModel?) {
        if (poModel?.iIdItems.isNullOrEmpty()) {
            poModel?.iIdItems = ArrayList()
            val listMap = HashMap<String?, IIdItem?>()
            poModel?.items?.forEach {
                var iIdItem: IIdItem? = null
                if (listMap.containsKey(it.iId)) {
                    iIdItem = listMap[it.iId]
                } else {
                    iIdItem = IIdItem()
                    iIdItem.skuItems = ArrayList()
                    iIdItem.iId = it.iId
                    iIdItem.name = it.name
                    listMap[it.iId] = iIdItem
                    poModel.iIdItems?.add(iIdItem)
                }
                iIdItem?.skuItems?.add(it)
                if (StringUtil.isEmpty(iIdItem?.pic)) {
                    iIdItem?.pic = it.pic
                }
            }
        }
    }

    /**
     * 作废单据
     */
    fun cancelOrder() {
        showProgress()
        PurchaseOrderApi.cancelInOut(io_id!!, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, response: String, id: Int) {
                dismissProgress()
                showToast("作废成功")
                tvStatu.text = "已作废"
                tvStatu.setTextColor(Color.parseColor("#7C8598"))
                showCancelBtns()
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(code: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest) {
                dismissProgress()
                JhtDialog.showError(this@StockOrderDetialActivity, errorMessage)
            }
        })
    }

    /**
     * 入库确认
     */
    private fun confirmOrder() {
        // When isMenuPermissions returns false for the confirm-stock-in permission, nothing is
        // sent.
        if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@单据-入库单-确认入库")) {
            return
        }
        showProgress()

        // Success shows a direction-specific toast, then returns OK so the caller can refresh, and
        // closes.
        InOutApi.confirmInOut(io_id!!, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, response: String, id: Int) {
                dismissProgress()
                when(inOutEnum){
                    InOutEnum.IN -> {
                        showToast("入库成功")
                    }
                    InOutEnum.OUT -> {
                        showToast("退货成功")
                    }
                    else -> {}
                }
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(code: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest) {
                JhtDialog.showError(this@StockOrderDetialActivity, errorMessage)
                dismissProgress()
            }
        })
    }


    /**
     * Offers copy and log, plus void unless the status text already reads 已作废. That check reads
     * tvStatu, so it depends on bindDate or cancelOrder having set the text.
     */
    private fun showMoreDialog() {
        val models = java.util.ArrayList<DFModelBeanImpl>()
        when (inOutEnum) {
            InOutEnum.IN -> initTitleLayout("进货单详情")
            InOutEnum.OUT -> initTitleLayout("退货单详情")
            else -> {}
        }
        models.add(DFModelBeanImpl(if (inOutEnum == InOutEnum.IN) "复制进货单" else "复制退货单"))
        models.add(DFModelBeanImpl("日志"))
        if (tvStatu.text.toString() != "已作废") {
            models.add(DFModelBeanImpl("作废"))
        }
        DFModelBottom.show(supportFragmentManager, "更多", models, object : DFModelBottom.Callback<DFModelBeanImpl> {
            override fun onItemClick(t: DFModelBeanImpl) {
                when (t.name) {
                    "复制进货单", "复制退货单" -> {
                        // updateOrder clears the billing singleton, so when it already holds
                        // selected SKUs the user must confirm the replacement first.
                        val allArry = BillingDataManager.getInstance().allSkuArray as Collection<SkuCheckModel>?

                        if (allArry.isNullOrEmpty()) {
                            updateOrder(orderDetailModel!!, true)
                        } else {
                            JhtDialog.showConfirm(this@StockOrderDetialActivity, "开单页面存在已选的商品数据，切换商品数据将被清空，确认切换？") {
                                updateOrder(orderDetailModel!!, true)
                            }
                        }
                    }
                    "日志" -> {
                        PurchaseOrderLogActivity.startActivity(this@StockOrderDetialActivity, inOutEnum!!, io_id!!)
                    }

                    "作废" -> {
                        // Voiding is refused in this order: a document marked disabledModify, then
                        // a pack-activated warehouse, then a missing cancel permission.
                        if (orderDetailModel?.disabledModify == true) {
                            JhtDialog.showTip(this@StockOrderDetialActivity, "非聚货通创建的单据不支持作废")
                            return
                        }
                        if (mIsPackActivated) {
                            JhtDialog.showError(this@StockOrderDetialActivity, getString(R.string.no_zuofei_operation_premisson))
                            return
                        } else if (!hasCancelOrderPermission) {
                            JhtDialog.showError(this@StockOrderDetialActivity, getString(R.string.no_operation_premisson))
                            return
                        }

                        // By default the warning says settled payments turn into balance. When the
                        // amount still due equals the document amount, e.g. waitpay 100 and
                        // payAmount 100, it warns only that voiding cannot be undone. With 40 of
                        // 100 due, the balance warning stays.
                        var message = "单据已清账，作废后付款金额会自动转余额？"
                        if (NumberUtils.compareTo(orderDetailModel?.waitpay, orderDetailModel?.payAmount) == 0) {
                            message = "作废后不可恢复，确认作废？"
                        }
                        // Only the right-hand 作废 button calls cancelOrder; 不作废 just closes the
                        // hint.
                        DFIosStyleHint.showNow(supportFragmentManager, message, "不作废", "作废",
                            object : DFIosStyleHint.Callback {
                                override fun rightClick() {
                                    cancelOrder()
                                }
                            })
                    }
                }
            }
        })
    }
}
