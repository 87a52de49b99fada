/*
 * Shows the confirmation screen for a submitted booking order and offers printing, sharing,
 * opening the order detail and starting allocation from it. It reads a SaleOrderPayResultModel
 * from the "model" extra, fills the summary views from it, and then requests the full
 * OrderDetailModel by orderId. The fetched detail is kept in mOrderDetailModel and used later by
 * the allocation button (after a stock-rule request, through BookOrderHelper) and by sharing. The
 * share link is cached in shareUrlModel after the first successful request. Printing goes through
 * PrintManager, either directly or after a printer-selection result comes back in
 * onActivityResult.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.StockShowSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SaleOrderPayResultModel
import com.tortarel.jht.midappfeaturesmodule.model.response.share.ShareUrlModel
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.jht.midappfeaturesmodule.widget.shareview.ShareAppletOrderView
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.JvmStatic

class BookOrderPaySuccessActivity : BaseActivity(), View.OnClickListener {

    /**
     * Each view is looked up lazily on first access, which is only valid after setContentView has
     * run in onCreate.
     */
    private val tvBuyer: TextView by lazy {
        findViewById(R.id.tv_buyer)
    }

    private val tvTotalAmount: TextView by lazy {
        findViewById(R.id.tv_total_amount)
    }

    private val tvPaidAmount: TextView by lazy {
        findViewById(R.id.tv_paid_amount)
    }
    private val tvTotalQty: TextView by lazy {
        findViewById(R.id.tv_qty)
    }
    private val tvPayment: TextView by lazy {
        findViewById(R.id.tv_payment)
    }

    private val mRemark: TextView by lazy {
        findViewById(R.id.tv_remak)
    }
    private val mRemarkGroup: View by lazy {
        findViewById(R.id.view_remark)
    }
    private val mPaymentLayout: View by lazy {
        findViewById(R.id.layout_payment)
    }
    private val mAmountLayout: View by lazy {
        findViewById(R.id.layout_amount)
    }

    private val btnPrint: View by lazy {
        findViewById(R.id.btn_print)
    }

    private val btnNext: View by lazy {
        findViewById(R.id.btn_next)
    }

    /**
     * Set from the intent in initView and may be null, in which case orderId stays empty and
     * refreshUi is skipped.
     */
    private var payRequestModel: SaleOrderPayResultModel? = null

    /**
     * Created in initData before any listener can fire, so the non-null assertions in the print
     * paths depend on that order.
     */
    private var printHelper: PrintManager? = null
    /**
     * Empty until initView copies oId; the order-detail button does nothing while it is empty.
     */
    private var orderId: String = ""

    private val shareImg: View by lazy {
        findViewById(R.id.iv_share)
    }

    private val mOrderBtn: TextView by lazy {
        findViewById(R.id.btn_peihuo)
    }

    private val mGotoOrderDetailBtn: TextView by lazy {
        findViewById(R.id.btn_order)
    }

    //分享逻辑
    private var mShareManager: WechatShareManager? = null
    /**
     * Null until getShareUrl receives a non-empty shareUrl; after that, taps on the share icon
     * share directly without another request.
     */
    private var shareUrlModel: ShareUrlModel? = null

    //订货单详情Model
    internal var mOrderDetailModel: OrderDetailModel? = null

    //预约单专用的配货类
    internal val mBookOrderHelper: BookOrderHelper by lazy { BookOrderHelper(this) }

    /**
     * The order matters: initView sets payRequestModel and orderId, which initData displays and
     * getOrderDetail uses as the request key.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_pay_success)

        initView()
        initListener()
        initData()

        getOrderDetail()
    }

    private fun initView() {
        initTitleLayout("提交成功")

        mShareManager = WechatShareManager(this)

        payRequestModel = intent.getParcelableExtra("model")
        // A missing extra or a null oId leaves orderId empty.
        orderId = payRequestModel?.oId ?: ""

    }

    private fun initListener() {

        shareImg.setOnClickListener {
            // The first tap fetches the link, and getShareUrl then shares on success; later taps
            // reuse the cached link.
            if (shareUrlModel?.shareUrl.isNullOrEmpty()) {
                getShareUrl()
            } else {
                doShare()
            }
        }

        mGotoOrderDetailBtn.setOnClickListener {
            if (!TextUtils.isEmpty(orderId)) {
                // Without the menu permission, a toast is shown and the screen stays open.
                if (!MenuConfigManager.isShow("@单据-订货单")) {
                    ToastUtil.getInstance().showToast("您没有该项权限，可以联系管理员开通")
                    return@setOnClickListener
                }
                BookOrderDetailActivity.startActivity(orderId)
                finish()
            }
        }

        // Returning true consumes the long press so the normal click print does not also fire;
        // reading printList opens the printer dialog.
        btnPrint.setOnLongClickListener {
            printHelper!!.setPrintTypeEnum(PrintTypeEnum.FAIR_ORDER)
            printList
            true
        }
        btnPrint.setOnClickListener(this)

        mOrderBtn.setOnClickListener {
            // If the detail has not loaded yet, the tap only requests it again, and the user must
            // tap again once it has arrived.
            if (mOrderDetailModel != null) {
                showProgress()
                SettingApi.getStockShowRule(object :
                    OkHttpCallback<StockShowSettingModel>() {
                    override fun onResponse(
                        code: Int,
                        response: StockShowSettingModel?,
                        id: Int
                    ) {
                        // The stock display rule is stored before the SKU stock refresh so the
                        // refresh sees it; a null response is passed on as is.
                        BillingDataManager.getInstance().initShowStockType(response)
                        mBookOrderHelper.refreshAllSkuStock(mOrderDetailModel!!)
                    }

                    override fun onError(
                        code: Int,
                        errorMessage: String?,
                        id: Int,
                        okHttpRequest: OkHttpRequest?
                    ) {
                        super.onError(code, errorMessage, id, okHttpRequest)
                        dismissProgress()
                        JhtDialog.showError(this@BookOrderPaySuccessActivity, errorMessage)
                    }
                })
            } else {
                getOrderDetail()
            }
        }

        findViewById<View>(R.id.top_back_btn).setOnClickListener {
            finish()
        }

        btnNext.setOnClickListener(this)
    }

    private fun initData() {
        printHelper = PrintManager(this, PrintTypeEnum.FAIR_ORDER)

        setText(R.id.tv_orderid, orderId)

        // orderId is still shown (possibly empty) even when there is no model to fill the rest of
        // the views.
        if (payRequestModel == null) {
            return
        }
        refreshUi(payRequestModel!!, null)
    }

    private fun refreshUi(model: SaleOrderPayResultModel, orderDetailModel: OrderDetailModel?) {
        // Detail values win when a detail is passed; initData passes null, so the values from the
        // intent model are shown.
        val remark = if (orderDetailModel == null) model.remark else orderDetailModel.remark
        if (StringUtil.isNotEmpty(remark)) {
            mRemarkGroup.visibility = View.VISIBLE
            mRemark.text = remark
        } else {
            mRemarkGroup.visibility = View.GONE
        }

        val paidAmount = if (orderDetailModel == null) model.paidAmount else orderDetailModel.paidAmount
        val amount = if (orderDetailModel == null) model.amount else orderDetailModel.amount
        tvTotalAmount.text = amount
        tvPaidAmount.text = paidAmount

        // Quantity and buyer always come from the intent model, even when a detail is given.
        tvTotalQty.text = model.totalQty
        tvBuyer.text = payRequestModel!!.cusName

        tvPayment.text = getPayType(model, orderDetailModel)

        // Both the payment and amount rows are shown only when the intent model's pays list is
        // non-empty, whatever the detail holds.
        mPaymentLayout.visibility = if (model.pays != null) {
            if (model.pays?.isEmpty() == true) View.GONE else View.VISIBLE
        } else {
            View.GONE
        }

        mAmountLayout.visibility = if (model.pays != null) {
            if (model.pays?.isEmpty() == true) View.GONE else View.VISIBLE
        } else {
            View.GONE
        }
    }


    private fun getIoId(
        model: SaleOrderPayResultModel,
        orderDetailModel: OrderDetailModel?
    ): String? {
        return if (orderDetailModel == null) model.ioId else orderDetailModel.ioId
    }


    /**
     * Joins the payment names from the detail's pays when a detail is given, otherwise from the
     * model's; for example "Cash" and "Card" become "Cash Card " and are trimmed to "Cash Card".
     * With no entries the result is "未付款", and an empty detail list does not fall back to the
     * model.
     */
    private fun getPayType(
        model: SaleOrderPayResultModel,
        orderDetailModel: OrderDetailModel?
    ): String {
        var sb = StringBuilder("")

        if (orderDetailModel != null) {
            val pays = orderDetailModel.pays
            if (pays != null && pays.size > 0) {
                for (payModel in pays) {
                    sb.append(payModel.payment + " ")
                }
            }
        } else {
            val pays = model.pays
            if (pays != null && pays.size > 0) {
                for (payModel in pays) {
                    sb.append(payModel.payment + " ")
                }
            }
        }

        val str = sb.toString()
        return if (StringUtil.isEmpty(str)) {
            "未付款"
        } else {
            // Strips characters at or below the space character from both ends, which removes the
            // trailing separator.
            str.trim { it <= ' ' }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next -> finish()
            R.id.btn_print -> {
                // The print type is reset to FAIR_ORDER before each print.
                printHelper!!.setPrintTypeEnum(PrintTypeEnum.FAIR_ORDER)
                printOrder()
            }
        }
    }

    private fun goHome() {
        startActivity(Intent(this, MainActivity::class.java))
    }


    companion object {
        @JvmStatic
        fun startActivityForResult(activity: AppCompatActivity, model: SaleOrderPayResultModel?) {
            activity.startActivityForResult(
                Intent(activity, BookOrderPaySuccessActivity::class.java).apply {
                    putExtra("model", model)
                }, 0x000a
            )
        }
    }


    private fun printOrder() {
        // Prints the order by orderId using the print type currently set on printHelper.
        printHelper!!.printOrder(orderId)
    }

    /**
     * A getter with a side effect: each read opens the printer selection dialog, which is why the
     * long-press handler evaluates it as a bare expression.
     */
    private val printList: Unit
        /**
         * 打印列表
         */
        get() {
            printHelper!!.showPrintersDialog()
        }

    /**
     * 获取分享地址
     */
    private fun getShareUrl() {
        // The subscription is tied to this activity through autoDispose2MainE, and the progress
        // indicator is dismissed on both the success and error paths.
        showProgress()
        ShareApi.loadShareUrl2FairOrderToMp(orderId)
            .autoDispose2MainE(this@BookOrderPaySuccessActivity)
            .subscribe(Consumer {
                dismissProgress()
                // A response without a link shows a toast and leaves the cache empty, so the next
                // tap requests the link again.
                if (it.shareUrl.isNullOrEmpty()) {
                    showToast("获取链接失败")
                } else {
                    mShareManager = WechatShareManager(this)
                    shareUrlModel = it
                    doShare()
                }
            }, Consumer {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
    }

    private fun doShare() {
        // Builds the share image from mOrderDetailModel, which may still be null if the detail
        // request has not finished. The title is "(订货单号:" + oId + ")" + cusName + "的订货单", and the
        // same text is used as the description.
        ShareAppletOrderView.createOrder(this, mOrderDetailModel, true, { view ->
            //添加小程序标题信息
            val title = "(订货单号:" + mOrderDetailModel?.oId + ")" + mOrderDetailModel?.cusName + "的订货单"
            //添加小程序内容信息
            val description = title
            // Shares only when a link exists; the content returned for the applet is cast to
            // ShareContentApplet before sending.
            if (!shareUrlModel?.shareUrl.isNullOrEmpty()) {
                val shareContent = mShareManager?.getShareContentApplet(
                    title,
                    description,
                    shareUrlModel,
                    view
                )
                mShareManager?.shareByWebchat(shareContent as WechatShareManager.ShareContentApplet, 0)
            }
        })

    }

    private fun getOrderDetail() {
        showProgress()
        // On success this only stores the response; the views keep the values taken from the
        // intent model.
        SaleOrderApi.getBookOrderDetail(orderId, object : OkHttpCallback<OrderDetailModel>() {
            override fun onResponse(
                code: Int,
                response: OrderDetailModel?,
                id: Int
            ) {
                dismissProgress()
                mOrderDetailModel = response
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@BookOrderPaySuccessActivity, errorMessage)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared DataControllerManager state when this screen is destroyed.
        DataControllerManager.getInstance().clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the printer-selection screen returns RESULT_OK, printing resumes with the current
        // print type.
        if (requestCode == PrintManager.PRINT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                printOrder()
            }
        }
    }
}
