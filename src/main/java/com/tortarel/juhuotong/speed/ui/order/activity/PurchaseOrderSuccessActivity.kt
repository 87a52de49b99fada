/*
 * Shows the outcome of a submitted purchase. Each saved inbound or return order from the intent
 * becomes a row with supplier, quantity, amount, remark and status, and a total is shown above the
 * rows. Two nullable fields hold the inbound and return orders currently selected. Row clicks
 * toggle them, and printing, the printer chooser and the printer-config lookup all read them.
 * Printing starts with the inbound order, and the inbound helper's callback then prints the return
 * order, so both go out in sequence.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil
import com.tortarel.JustErp.lib.style.view.BottomItemWindow
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PurchaseOrderSaveInOutResponseModel
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PurchaseOrderListActivity

/**
 * 采购单：采购成功界面
 */
class PurchaseOrderSuccessActivity : BaseActivity() {

    /**
     * This is null when the extra is missing or is not an ArrayList. The element type is not
     * checked by the cast.
     */
    private val purchaseModels: ArrayList<PurchaseOrderSaveInOutResponseModel>? by lazy {
        intent.getSerializableExtra("purchaseModels") as? ArrayList<PurchaseOrderSaveInOutResponseModel>
    }

    private val mContentLayout: LinearLayout by lazy { findViewById(R.id.layout_content) }
    private val mTipMstText: TextView by lazy { findViewById(R.id.tv_order_title) }
    private val mConfigText: TextView by lazy { findViewById(R.id.tv_config) }
    private val mPrintBtn: View by lazy { findViewById(R.id.btn_print) }
    private val mHistoryBtn: View by lazy { findViewById(R.id.btn_history) }
    private val mBillingBtn: View by lazy { findViewById(R.id.btn_billing) }

    /**
     * These hold the inbound and return orders selected for printing, where null means not
     * selected. If several orders share a type, the last one seen in initData wins.
     */
    private var mInPurchaseModel: PurchaseOrderSaveInOutResponseModel? = null
    private var mOutPurchaseModel: PurchaseOrderSaveInOutResponseModel? = null

    private val mInPrintHelper: PrintManager by lazy { PrintManager(this, PrintTypeEnum.PURCHASE_IN) }
    private val mOutPrintHelper: PrintManager by lazy { PrintManager(this, PrintTypeEnum.PURCAASE_OUT) }
    /**
     * These are compared to model.type by exact equality, while row labels and confirm buttons
     * only test whether the type contains the inbound marker.
     */
    private val purchaseIn = "采购进仓"
    private val purchaseOut = "采购退货"

    /**
     * Printer descriptions are appended here and never reset, so each config callback adds a
     * segment.
     */
    private var printConfigText = ""

    /**
     * initPrintConfig must come after initData, because it only fetches config for the orders that
     * initData has just selected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_order_success)
        initView()
        initData()
        initPrintConfig()
    }

    private fun initView() {
        initTitleLayout("提交成功")
        mPrintBtn.setOnClickListener(onClickListener)
        mHistoryBtn.setOnClickListener(onClickListener)
        mBillingBtn.setOnClickListener(onClickListener)
        mPrintBtn.setOnLongClickListener {
            // This branches on how many orders were passed in, not on how many are selected. With
            // two orders the user first picks which template to configure. With no selected order
            // a long click does nothing but is still consumed.
            if (purchaseModels?.size == 2) {
                showChoosePrintersDialog();
            } else if (mInPurchaseModel != null && mOutPurchaseModel == null) {
                mInPrintHelper.showPrintersDialog()
            } else if (mInPurchaseModel == null && mOutPurchaseModel != null) {
                mOutPrintHelper.showPrintersDialog()
            }

            true
        }
        //进仓单回调后接着打印退货单
        mInPrintHelper.setCallBack { _, _ ->
            if (mOutPurchaseModel != null) {
                mOutPrintHelper.printOrder(mOutPurchaseModel!!.ioId)
            }
        }

    }

    var mMenuDialog: BottomItemWindow? = null

    /**
     * 展示选择打印机Dialog
     */
    private fun showChoosePrintersDialog() {
        // The chooser is built only once and then reused on later long clicks.
        if (mMenuDialog == null) {
            mMenuDialog = BottomItemWindow(
                this,
                object : BottomItemWindow.OnItemClickListener {
                    override fun onItemClick(str: String) {
                        // Menu labels are routed back by string match, so these literals must
                        // match the labels passed to the constructor.
                        if (str == "进货单") {
                            mInPrintHelper.showPrintersDialog()
                        } else if (str == "退货单") {
                            mOutPrintHelper.showPrintersDialog()
                        }
                    }

                    override fun onItemLongClick(str: String): Boolean {
                        return false
                    }
                },
                "进货单", "退货单",
            ).showTopTip("请选择配置进货单或退货单打印模板")
        }
        mMenuDialog?.show()
    }

    private fun initData() {
        val isShowCost = UserConfigManager.getIsShowCostPrice()
        var mTotalAmountStr = "0"
        // Every row starts selected, so all passed orders are initially chosen for printing. Rows
        // are clickable, and so deselectable, only when there is more than one order.
        purchaseModels?.forEach { model ->
            val itemView = layoutInflater.inflate(R.layout.layout_purchase_msg, null)
            itemView.findViewById<View>(R.id.layout_status).visibility = View.VISIBLE

            val mIvStatus = itemView.findViewById<ImageView>(R.id.iv_status)
            val mSupplierNameText = itemView.findViewById<TextView>(R.id.tv_supplier_name)
            val mTypeText = itemView.findViewById<TextView>(R.id.tv_type)
            val mQtyText = itemView.findViewById<TextView>(R.id.tv_qty)
            val mAmountText = itemView.findViewById<TextView>(R.id.tv_amount)
            val mRemarkText = itemView.findViewById<TextView>(R.id.tv_remark)
            mIvStatus.visibility = if (purchaseModels!!.size > 1) View.VISIBLE else View.GONE
            mSupplierNameText.text = model.sellerName

            mTypeText.text =
                if (model.type != null && model.type.contains("进仓")) "进货单"
                else "退货单"
            mQtyText.text = model.qty
            mRemarkText.text = model.remark
            // A missing amount becomes "0" and any non-inbound amount gets a leading minus unless
            // it already has one. The model itself is changed, so the signed value is also what
            // later reads see. For example, inbound "100" and return "30" give a total of 100 +
            // (-30) = 70.
            if (model.amount == null)
                model.amount = "0"
            if (model.type != null && !model.type.contains("进仓")) {
                if(model.amount?.startsWith("-")!=true)
                model.amount= "-"+model.amount
            }
            // When cost display is off, both the row amount and the total are masked.
            mAmountText.text =
                if (isShowCost) CurrencyUtil.div(model.amount, "1", 2) else "***"
            mTotalAmountStr = CurrencyUtil.addBigDecimal(mTotalAmountStr, model.amount)

            //点击选择订单
            if (purchaseModels!!.size > 1) {
                itemView.setOnClickListener(onClickListener)
                itemView.tag = model
            }
            itemView.isSelected = true
            mContentLayout.addView(itemView)
            if (purchaseIn == model.type) {
                mInPurchaseModel = model
            }
            if (purchaseOut == model.type) {
                mOutPurchaseModel = model
            }

            val mStatusText = itemView.findViewById<TextView>(R.id.tv_status)
            val btnConfirm = itemView.findViewById<TextView>(R.id.btn_confirm)
            btnConfirm.text = if(model.type!=null&&model.type.contains("进仓")) "确认入库" else "确认退货"
            // The confirm button appears only for status WaitConfirm, matched case-insensitively.
            // Rows with other statuses show the completed label straight away.
            btnConfirm.visibility =
                if ("WaitConfirm".equals(model.status, ignoreCase = true)) View.VISIBLE else View.GONE

            mStatusText.text =
                if ("WaitConfirm".equals(model.status, ignoreCase = true)) if(model.type!=null&&model.type.contains("进仓")) "待入库" else "待退货" else if(model.type!=null&&model.type.contains("进仓")) "已入库" else "已退货"
            // The button carries ioId as its plain tag and the status TextView under a keyed tag,
            // so confirmOrder can update the right row without a lookup.
            btnConfirm.tag = model.ioId
            btnConfirm.setTag(R.id.tv_status, mStatusText)
            btnConfirm.setOnClickListener {
                confirmOrder(it)
            }
        }
        mTipMstText.text =
            "合计金额：${if (isShowCost) CurrencyUtil.div(mTotalAmountStr, "1", 2) else "***"}"
    }

    private fun confirmOrder(view: View) {
        // If the menu permission check fails, this returns before any request is made.
        if(!MenuConfigManager.isMenuPermissions(
                supportFragmentManager,
                "@单据-入库单-确认入库"
            )
        ) return
        val ioId = view.tag as String
        showProgress()
        InOutApi.confirmInOut(ioId, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, response: String, id: Int) {
                dismissProgress()
                showToast("操作成功")
                view.visibility = View.GONE
                val mStatusText = view.getTag(R.id.tv_status) as TextView
                // The pending inbound label contains the inbound keyword, so it becomes the
                // completed inbound label. Any other label becomes the completed return label.
                mStatusText.text =
                    if (mStatusText.text.contains("入库")) "已入库" else "已退货"
            }

            override fun onError(
                code: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest
            ) {
                JhtDialog.showError(this@PurchaseOrderSuccessActivity, errorMessage)
                dismissProgress()
            }
        })
    }

    /**
     * Both lookups can run at once, and they append to the config text in whatever order their
     * callbacks arrive. A null result is ignored and errorMessage is unused.
     */
    private fun initPrintConfig() {
        if (mInPurchaseModel != null) {
            mInPrintHelper.getPrinterConfig { res,errorMessage->
                if (res != null) {
                    setPrintConfig(res as ArrayList<PrinterModel>)
                }
            }
        }
        if (mOutPurchaseModel != null) {
            mOutPrintHelper.getPrinterConfig { res,errorMessage->
                if (res != null) {
                    setPrintConfig(res as ArrayList<PrinterModel>)
                }
            }
        }
    }

    private fun setPrintConfig(printSettings: ArrayList<PrinterModel>?) {
        // A single printer entry is used whether or not it is marked selected. With several
        // entries, every selected one is appended. If none is selected, nothing is appended and
        // the label is not updated.
        if (printSettings?.isNotEmpty() == true) {
            if(printSettings.size==1){
                setPrintConfigText(printSettings[0])
            }else{
                for (item in printSettings) {
                    if (item.selected) {
                        setPrintConfigText(item)
                    }
                }
            }
        }
    }

    private fun setPrintConfigText(item: PrinterModel?) {
        if (item != null) {
            printConfigText += "\t${item.setting.templateType} ${item.setting.templateName} ${item.setting.paperSize}\t${item.setting.copies}份\t"
        }
        mConfigText.text = "*长按【打印】按钮重新设置打印机,目前${printConfigText}"
    }

    /**
     * The else branch assumes any other view is an order row whose tag is a model. Only rows are
     * given this listener with such a tag. Toggling a row sets or clears the field that matches
     * its exact type.
     */
    val onClickListener = View.OnClickListener {
        if (it == mPrintBtn) {
            doPrint()
        } else if (it == mHistoryBtn) {
            goToOrdersActivity()
        } else if (it == mBillingBtn) {
            finish()
        } else {
            val model = it.tag as PurchaseOrderSaveInOutResponseModel
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                if (purchaseIn == model.type) {
                    mInPurchaseModel = model
                }
                if (purchaseOut == model.type) {
                    mOutPurchaseModel = model
                }
            } else {
                if (purchaseIn == model.type) {
                    mInPurchaseModel = null
                }
                if (purchaseOut == model.type) {
                    mOutPurchaseModel = null
                }
            }
        }
    }


    /**
     * 打印
     */
    private fun doPrint() {
        if (mInPurchaseModel == null && mOutPurchaseModel == null) {
            showToast("请选择单据")
            return
        }
        // The return order is printed here only when no inbound order is selected. Otherwise it is
        // printed from the inbound helper's callback set in initView.
        if (mInPurchaseModel != null) {
            mInPrintHelper.printOrder(mInPurchaseModel!!.ioId)
        }
        if (mInPurchaseModel == null && mOutPurchaseModel != null) {
            mOutPrintHelper.printOrder(mOutPurchaseModel!!.ioId)
        }
    }


    private fun goToOrdersActivity() {
        if (purchaseModels != null) {
            // The list opens with the flag true only when exactly one order was passed and its
            // type is the return type. This screen then closes.
            PurchaseOrderListActivity.startActivity(this,
                purchaseModels!!.size == 1 && purchaseOut == purchaseModels!![0].type)
        } else {
            PurchaseOrderListActivity.startActivity(this, false)
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the print flow's request comes back OK, printing is retried with the current
        // selection.
        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == Activity.RESULT_OK) {
            doPrint()
        }
    }


}
