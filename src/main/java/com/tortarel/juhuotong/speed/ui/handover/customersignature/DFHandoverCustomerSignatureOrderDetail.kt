/*
 * Shows a bottom-sheet dialog for one delivery pickup code during customer sign-off. It loads the
 * sale-out record and the handover scan record for that code and renders the customer, quantity,
 * amounts and sign status. A scan-gun field swaps in a new code and reloads, and the buttons mark
 * the delivery as debt, monthly or refused, open payment, show a customer QR code, or open the
 * order for editing. Both loaded models are kept together in mNetModelPair, and the scan model's
 * isInoutSettle flag decides which of the two supplies each amount. Editing an order first
 * rebuilds the billing state from its items, merging lines that share a SKU and direction under
 * their highest price.
 */
package com.tortarel.juhuotong.speed.ui.handover.customersignature

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.juhuotong.speed.R
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.SoundUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.glide.GlideUtils
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.parseBoolean
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.other2Main
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.constant.DFHandoverCustomerSignatureOrderDetailEvent
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverCustomerSignTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DFPayAll
import com.tortarel.jht.midappfeaturesmodule.event.HandoverSearchEvent
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverScanModel
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.LoadSignSaleOutModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DrpSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.jht.midappfeaturesmodule.netservice.wechat.WechatApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager
import com.tortarel.juhuotong.speed.model.OrderBillingEnum
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import io.reactivex.rxjava3.functions.Consumer
import timber.log.Timber

class DFHandoverCustomerSignatureOrderDetail : DFBase() {

    /**
     * Set only by the bus event after an outside payment; once true, a reload that finds the
     * settled status closes the dialog instead of showing it.
     */
    private var mIsPaySuccess = false
    /**
     * First is the sale-out result and second the handover scan result for mPutLId; null until a
     * load succeeds, and the click handlers that need it return early while it is null.
     */
    internal var mNetModelPair: Pair<LoadSignSaleOutModel, HandoverScanModel>? = null
    /**
     * Cached QR image; while it is non-null getOfficialQrCode sends no request, so it is cleared
     * whenever the pickup code changes.
     */
    private var officialBitmap: Bitmap? = null
    /**
     * Pickup code used by every load, taken from the arguments and replaced by each new scan.
     */
    private var mPutLId = ""
    /**
     * The views are resolved lazily through requireView, so they may only be touched between view
     * creation and view destruction.
     */
    private val mCloseIv by lazy { requireView().findViewById<ImageView>(R.id.close_iv) }
    private val mContextNs by lazy { requireView().findViewById<View>(R.id.context_ns) }
    private val mScanGunEt by lazy { requireView().findViewById<EditText>(R.id.scan_gun_et) }
    private val mCusNameTv by lazy { requireView().findViewById<TextView>(R.id.cus_name_tv) }
    private val mStatusIv by lazy { requireView().findViewById<ImageView>(R.id.status_iv) }
    private val mNumberTv by lazy { requireView().findViewById<TextView>(R.id.number_tv) }
    private val mLidTv by lazy { requireView().findViewById<TextView>(R.id.lid_tv) }
    private val mPriceTv by lazy { requireView().findViewById<TextView>(R.id.price_tv) }
    private val mBalanceTv by lazy { requireView().findViewById<TextView>(R.id.balance_tv) }
    private val mArTv by lazy { requireView().findViewById<TextView>(R.id.ar_tv) }
    private val mUpdateOrderLl by lazy { requireView().findViewById<LinearLayout>(R.id.update_order_ll) }
    private val mCusRecordLl by lazy { requireView().findViewById<LinearLayout>(R.id.cus_record_ll) }
    private val mOfficialClickLl by lazy { requireView().findViewById<View>(R.id.official_click_ll) }
    private val mOfficialLl by lazy { requireView().findViewById<View>(R.id.official_ll) }
    private val mOfficialIv by lazy { requireView().findViewById<ImageView>(R.id.official_iv) }
    private val mBottomSuccessStyleLl by lazy { requireView().findViewById<LinearLayout>(R.id.bottom_success_style_ll) }
    private val mBottomSuccessStyleLeftTv by lazy { requireView().findViewById<TextView>(R.id.bottom_success_style_left_tv) }
    private val mBottomSuccessStyleRightTv by lazy { requireView().findViewById<TextView>(R.id.bottom_success_style_right_tv) }
    private val mBottomNoSuccessStyleLl by lazy { requireView().findViewById<LinearLayout>(R.id.bottom_no_success_style_ll) }
    private val mBottomNoSuccessStyleRefuseTv by lazy { requireView().findViewById<TextView>(R.id.bottom_no_success_style_refuse_tv) }
    private val mBottomNoSuccessStyleLeftTv by lazy { requireView().findViewById<TextView>(R.id.bottom_no_success_style_left_tv) }
    private val mBottomNoSuccessStyleMidTv by lazy { requireView().findViewById<TextView>(R.id.bottom_no_success_style_mid_tv) }
    private val mBottomNoSuccessStyleRightTv by lazy { requireView().findViewById<TextView>(R.id.bottom_no_success_style_right_tv) }
    /**
     * Stays true until one load succeeds; the error dialog closes the sheet only while it is true,
     * so a failed reload leaves the earlier data on screen.
     */
    internal var mIsFirstNet = true

    /**
     * Recycles the QR image together with the view and drops the reference, so a new view would
     * fetch it again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        officialBitmap?.recycle()
        officialBitmap = null
    }

    /**
     * 更新本地数据列表
     */
    private fun updateDataList(model: HandoverScanModel) {
        // Updates reach the list only when the host is the search activity; under any other host
        // they are dropped.
        activity?.let {
            if (it is HandoverCustomerSignatureSearchActivity) {
                it.updateData(model)
            }
        }
    }

    /**
     * 移除本地数据
     */
    internal fun removeDataList(model: HandoverScanModel) {
        activity?.let {
            if (it is HandoverCustomerSignatureSearchActivity) {
                it.removeData(model)
            }
        }
    }

    /**
     * 获取本地列表数据
     */
    private fun getDataHm(): HashMap<String, HandoverScanModel> {
        activity?.let {
            if (it is HandoverCustomerSignatureSearchActivity) {
                return it.getDataHm()
            }
        }
        // With any other host an empty map comes back, so no scan is treated as already listed.
        return HashMap()
    }

    override fun initView(view: View) {
        // Read before initData because the first load requests this code.
        mPutLId = arguments?.getString("lId", "") ?: ""
        initEvent()
        initData()
        initRx()
        initScanGun()
    }

    /**
     * 扫描枪扫描事件
     */
    private fun initScanGun() {
        // Reacts to IME done or search, or to a hardware enter or search key-down, which is how a
        // scanner ends its input; the listener returns true for every action and so consumes it.
        mScanGunEt.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || event != null && (event.keyCode == KeyEvent.KEYCODE_ENTER || event.keyCode == KeyEvent.KEYCODE_SEARCH) && event.action == KeyEvent.ACTION_DOWN) {
                val keyContent = mScanGunEt.text.toString()
                // The field is cleared first, so it is ready for the next scan whatever happens
                // next.
                mScanGunEt.setText("")
                // A code already in the host's map only plays a sound; a new code resets the QR
                // panel to its default image and reloads for that code.
                if (getDataHm().containsKey(keyContent)) {
                    SoundUtil.getInstance().playAir()
                } else {
                    SoundUtil.getInstance().playEnd()
                    mPutLId = keyContent
                    officialBitmap = null
                    mOfficialLl.setNewVisibility(View.GONE)
                    mOfficialIv.setImageResource(R.drawable.default_logo)
                    initData()
                }
            }
            true
        }
        // Whenever the field loses focus it asks for it back, so scanner input keeps landing here.
        mScanGunEt.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus.not()) {
                getPdaScanGunEtFocus()
            }
        }
        getPdaScanGunEtFocus()
    }

    /**
     * 扫描枪输入框获取焦点
     */
    private fun getPdaScanGunEtFocus() {
        mScanGunEt?.let {
            if (it.isFocused.not()) {
                // The 100 ms delay lets the focus change that is in progress finish before focus
                // is requested again.
                it.postDelayed({
                    it.requestFocus()
                }, 100L)
            }
        }
    }

    /**
     * RX 事件中心
     */
    private fun initRx() {
        // The subscription is tied to the view lifecycle, so the consumer stops when the view is
        // destroyed.
        RxBus.get().register(
            DFHandoverCustomerSignatureOrderDetailEvent::class.java,
            viewLifecycleOwner,
            Consumer<DFHandoverCustomerSignatureOrderDetailEvent> {
                // An outside payment refreshes the search list, sets the payment flag and reloads;
                // refreshUi then closes the sheet if the status comes back as settled.
                RxBus.get().post(HandoverSearchEvent("refreshList"))
                mIsPaySuccess = true
                initData()
            })
    }

    /**
     * 事件中心
     */
    private fun initEvent() {
        mCloseIv.preventMultipointNo(viewLifecycleOwner).subscribe {
            dismiss()
        }
        mUpdateOrderLl.preventMultipoint(viewLifecycleOwner).subscribe {
            //修改订单
            if (mNetModelPair?.first == null) {
                return@subscribe
            }
            val oId = mNetModelPair?.first?.oId ?: ""
            netLoadModifyOrder(oId)
        }
        mCusRecordLl.preventMultipoint(viewLifecycleOwner).subscribe {
            //客户结算记录
            if (mNetModelPair?.second == null) {
                return@subscribe
            }
            val modelOuter = mNetModelPair?.second
            HandoverCustomerSignatureClearAccountListActivity.startActivity(context, modelOuter?.cusId ?: "", modelOuter?.cusName ?: "")
        }
        mOfficialIv.preventMultipoint(viewLifecycleOwner).subscribe {
            //重新获取二维码
            getOfficialQrCode()
        }
        mOfficialClickLl.preventMultipoint(viewLifecycleOwner).subscribe {
            //显示二维码
            mOfficialLl.setNewVisibility(View.VISIBLE)
            getOfficialQrCode()
        }
        mBottomSuccessStyleLeftTv.preventMultipoint(viewLifecycleOwner).subscribe {
            //撤销妥投
            showDFGiveUpSign()
        }
        mBottomSuccessStyleRightTv.preventMultipoint(viewLifecycleOwner).subscribe {
            //关闭
            dismiss()
        }
        mBottomNoSuccessStyleRefuseTv.preventMultipoint(viewLifecycleOwner).subscribe {
            //放弃签收
            showDFGiveUpSign()
        }
        mBottomNoSuccessStyleLeftTv.preventMultipoint(viewLifecycleOwner).subscribe {
            //记欠
            netTag(HandoverCustomerSignTypeEnum.DEBT)
        }
        mBottomNoSuccessStyleMidTv.preventMultipoint(viewLifecycleOwner).subscribe {
            //月结
            netTag(HandoverCustomerSignTypeEnum.MONTH)
        }
        mBottomNoSuccessStyleRightTv.preventMultipoint(viewLifecycleOwner).subscribe {
            //收款
            if (context != null && mNetModelPair != null) {
                val loadSignSaleOutModel = mNetModelPair?.first
                val handoverScanModel = mNetModelPair?.second
                val orderInfo = handoverScanModel?.orderInfo
                //现款 handoverScanModel.isInoutSettle == true
                val isMoney = handoverScanModel?.isInoutSettle.parseBoolean()
                val price = when {
                    isMoney -> loadSignSaleOutModel?.inoutWaitPayAmount
                    else -> orderInfo?.waitPayAmount
                }
                DFPayAll.showBuyersClearAccount(
                    childFragmentManager,
                    price ?: "",
                    handoverScanModel?.cusId ?: "",
                    handoverScanModel?.cusName ?: "",
                    arrayListOf(if (isMoney) loadSignSaleOutModel?.ioId ?: "" else handoverScanModel?.oId ?: ""),
                    callback = object : DFPayAll.Callback {
                        override fun callback() {
                            // After a payment, other order screens are told to refresh and this
                            // sheet reloads to show the new status.
                            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH)
                            initData()
                        }
                    })
            }
        }
    }

    /**
     * 放弃签收界面
     */
    private fun showDFGiveUpSign() {
        // Only rightClick is overridden, and it is the only path here that sends the refuse
        // request.
        DFIosStyleHint.showNow(
            getChildFragmentManager(),
            "确定放弃签收？",
            "取消",
            "放弃",
            object : DFIosStyleHint.Callback {
                override fun rightClick() {
                    super.rightClick()
                    netTag(HandoverCustomerSignTypeEnum.REFUSE)
                }
            })
    }

    /**
     * 按钮点击 统一请求
     */
    private fun netTag(signTypeEnum: HandoverCustomerSignTypeEnum) {
        // The loading dialog needs a host activity, so no request is sent without one.
        if (activity == null) {
            return
        }
        DialogJst.startLoading(activity as Activity)
        // Acts on the pickup code of the loaded model that is shown.
        HandoverApi.setCustomerStatus(arrayListOf(mNetModelPair?.second?.lId ?: mPutLId), signTypeEnum)
            .autoDispose2MainE(viewLifecycleOwner).subscribe({
                DialogJst.stopLoading()
                RxBus.get().post(HandoverSearchEvent("refreshList"))
                // A refusal closes the sheet and removes the entry from the host list. Debt and
                // monthly write the enum's type into the local model and redraw without reloading,
                // which switches the status icon and the bottom bar.
                when (signTypeEnum) {
                    HandoverCustomerSignTypeEnum.REFUSE -> {
                        ToastUtil.getInstance().showToast("已放弃签收")
                        dismiss()
                        mNetModelPair?.second?.let { removeDataList(it) }
                    }
                    else -> {
                        ToastUtil.getInstance().showSuccess("签收成功")
                        mNetModelPair?.second?.customerStatusText = signTypeEnum.type
                        refreshUi()
                    }
                }
            }, {
                // On failure the sheet stays open with its previous state and shows the error
                // message.
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(it.message)
            })
    }

    /**
     * 网络请求加载
     */
    internal fun initData() {
        if (activity == null) {
            return
        }
        DialogJst.startLoading(activity as Activity)
        // Runs the two requests one after the other for the same code; the pair is built and
        // stored inside map, and CustomerClearModelManager receives the settle flag before the UI
        // sees the data.
        InOutApi.loadSignSaleOut(mPutLId).flatMap { loadSignSaleOutModel ->
            HandoverApi.scanGoodsHand(lId = mPutLId, type = HandoverTypeEnum.CUSTOMER_SIGNATURE.id).map {
                CustomerClearModelManager.setModel(it.isInoutSettle.parseBoolean())
                mNetModelPair = Pair(loadSignSaleOutModel, it)
                mNetModelPair!!
            }
        }.autoDispose2MainE(viewLifecycleOwner).subscribe({
            mIsFirstNet = false
            DialogJst.stopLoading()
            refreshUi()
        }, {
            DialogJst.stopLoading()
            // Closing the sheet from here happens only when no load has succeeded yet.
            DFIosStyleHint.showIKnow(getChildFragmentManager(), it.message, callback = object : DFIosStyleHint.Callback {
                override fun rightClick() {
                    if (mIsFirstNet.not()) {
                        return
                    }
                    this@DFHandoverCustomerSignatureOrderDetail.dismissAllowingStateLoss()
                }
            })
        })
    }

    /**
     * 刷新UI
     */
    internal fun refreshUi() {
        if (activity == null) {
            return
        }
        // There is nothing to draw before the first load.
        mNetModelPair ?: return
        mContextNs.setNewVisibility(View.VISIBLE)
        val loadSignSaleOutModel = mNetModelPair?.first
        val handoverScanModel = mNetModelPair?.second
        // Every redraw also pushes the scan model into the host list, which keeps the list in step
        // with local status changes.
        handoverScanModel?.let { updateDataList(it) }

        // 当handoverScanModel.isInoutSettle==true时，用这里   loadSignSaleOutModel.xxx
        // 当handoverScanModel.isInoutSettle==false时，用这里   handoverScanModel.orderInfo.xxx
        val orderInfo = handoverScanModel?.orderInfo

        mCusNameTv.text = handoverScanModel?.cusName ?: ""
        val statusIv = when (handoverScanModel?.customerStatusText) {
            // A settled status shows a success toast. After a payment event it closes the sheet
            // and returns before any other view is updated.
            HandoverCustomerSignTypeEnum.SETTLE.type -> {
                ToastUtil.getInstance().showSuccess("签收成功")
                if (mIsPaySuccess) {
                    dismissAllowingStateLoss()
                    return
                }
                R.drawable.ic_handover_cus_sign_payoff
            }
            HandoverCustomerSignTypeEnum.DEBT.type -> {
                R.drawable.ic_handover_cus_sign_debt
            }
            HandoverCustomerSignTypeEnum.MONTH.type -> {
                R.drawable.ic_handover_cus_sign_month
            }
            else -> null
        }
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        if (statusIv == null) {
            mStatusIv.setNewVisibility(View.INVISIBLE)
        } else {
            mStatusIv.setNewVisibility(View.VISIBLE)
            mStatusIv.setImageResource(statusIv)
        }
        // 现款 handoverScanModel.isInoutSettle == true
        val isMoney = handoverScanModel?.isInoutSettle.parseBoolean()
        //销退数量/销售数量
        val number = when {
            // Zero quantities are blanked: sale 5 with return 2 gives "5/2", sale 5 with return 0
            // gives "5", and both zero gives "0". When isInoutSettle is true, the sale-out's
            // outQty is shown formatted as it is.
            isMoney.not() -> {
                orderInfo?.let {
                    val returnQty = if (NumberUtils.compareTo(it.returnQty, "0") == 0) "" else it.returnQty.formatNumber()
                    val saleQty = if (NumberUtils.compareTo(it.saleQty, "0") == 0) "" else it.saleQty.formatNumber()
                    if (returnQty.isEmpty() && saleQty.isEmpty()) "0"
                    else if (saleQty.isEmpty()) returnQty
                    else if (returnQty.isEmpty()) saleQty
                    else "$saleQty/$returnQty"
                } ?: "0"
            }
            else -> loadSignSaleOutModel?.outQty.formatNumber()
        }
        // Builds one text from three spans, with the count larger and bold between the smaller
        // plain spans around it.
        mNumberTv.setMoreStyle(
            TextMoreStyle.builder("共").setTextSize(13.dp2px()).setTextStyle(0).build(),
            TextMoreStyle.builder(number).setTextSize(16.dp2px()).setTextStyle(1).build(),
            TextMoreStyle.builder("件").setTextSize(13.dp2px()).setTextStyle(0).build(),
        )
        mLidTv.text = "取件码：${handoverScanModel?.lId ?: ""}"
        val list = arrayListOf<TextMoreStyle>()
        // When the pending amount is nonzero, the price is preceded by "(", a label and the
        // absolute amount. A negative amount selects the refund label "待退" and loses its minus
        // sign, so "-20" shows as 待退 20 followed by ")". A zero amount adds nothing.
        when {
            isMoney && NumberUtils.compareTo(loadSignSaleOutModel?.inoutWaitPayAmount, "0") != 0 -> {
                list.add(
                    TextMoreStyle.builder("(").setTextColor(resources.getColor(R.color.basic_one)).setTextSize(13.dp2px())
                        .setTextStyle(0).build()
                )
                // Falls back to "0" when the model has no value, which gives the "待收" label.
                val inoutWaitPayAmount = loadSignSaleOutModel?.inoutWaitPayAmount ?: "0"
                val desc = if (NumberUtils.compareTo(inoutWaitPayAmount, "0") >= 0) "待收" else "待退"
                list.add(
                    TextMoreStyle.builder(desc).setTextColor(resources.getColor(R.color.basic_one)).setTextSize(12.dp2px())
                        .setTextStyle(0).build()
                )
                list.add(
                    TextMoreStyle.builder(inoutWaitPayAmount.replace("-", "").formatNumberPrice() + ")") .setTextColor(
                        resources.getColor(R.color.basic_one)
                    ).setTextSize(13.dp2px()).setTextStyle(0).build()
                )
            }
            isMoney.not() && NumberUtils.compareTo(orderInfo?.waitPayAmount, "0") != 0 -> {
                list.add(
                    TextMoreStyle.builder("(").setTextColor(resources.getColor(R.color.basic_one)).setTextSize(13.dp2px())
                        .setTextStyle(0).build()
                )
                val waitPayAmount = orderInfo?.waitPayAmount ?: "0"
                val desc = if (NumberUtils.compareTo(waitPayAmount, "0") >= 0) "待收" else "待退"
                list.add(
                    TextMoreStyle.builder(desc).setTextColor(resources.getColor(R.color.basic_one)).setTextSize(12.dp2px())
                        .setTextStyle(0).build()
                )
                list.add(
                    TextMoreStyle.builder(waitPayAmount.replace("-", "").formatNumberPrice() + ")")
                        .setTextColor(resources.getColor(R.color.basic_one)).setTextSize(13.dp2px()).setTextStyle(0).build()
                )
            }
        }
        // The paid amount always follows in red bold: from the sale-out when isInoutSettle is
        // true, and from the order otherwise.
        val price = when {
            isMoney -> loadSignSaleOutModel?.inoutPayAmount.formatNumberPrice()
            else -> orderInfo?.payAmount.formatNumberPrice()
        }
        list.add(
            TextMoreStyle.builder(price).setTextColor(resources.getColor(R.color.accent_red)).setTextSize(16.dp2px())
                .setTextStyle(1).build()
        )
        mPriceTv.setMoreStyle(*list.toTypedArray())
        mBalanceTv.text = handoverScanModel?.cusAmount.formatNumberPrice()
        // The receivable is chosen the same way, cusIoAr or cusAr by the settle flag.
        mArTv.text = when {
            isMoney -> handoverScanModel?.cusIoAr
            else -> handoverScanModel?.cusAr
        }.formatNumberPrice()

        // 未设置状态或已放弃签收时显示未完成样式
        val isNoSetClear = handoverScanModel?.customerStatusText.isNullOrEmpty() ||
                "放弃签收" == handoverScanModel?.customerStatusText
        // Exactly one bottom bar is visible: the pending bar while the status is empty or "放弃签收",
        // and the finished bar for any other status.
        mBottomNoSuccessStyleLl.setNewVisibility(if (isNoSetClear) View.VISIBLE else View.GONE)
        mBottomSuccessStyleLl.setNewVisibility(if (isNoSetClear) View.GONE else View.VISIBLE)
        // The collect button is hidden only when isInoutSettle is true and nothing is pending; in
        // the order case it stays visible even at zero.
        if (isMoney && NumberUtils.compareTo(loadSignSaleOutModel?.inoutWaitPayAmount, "0") == 0) {
            mBottomNoSuccessStyleRightTv.setNewVisibility(View.GONE)
        } else {
            mBottomNoSuccessStyleRightTv.setNewVisibility(View.VISIBLE)
        }
    }

    /**
     * 获取二维码
     */
    private fun getOfficialQrCode() {
        if (activity == null) {
            return
        }
        if (mNetModelPair == null) {
            return
        }
        // With the image cached there is one fetch per code; tapping the image tries again only
        // after a failure has left it null.
        if (officialBitmap != null) {
            return
        }
        DialogJst.startLoading(activity as Activity)
        // Fetches the QR URL for the customer and then loads it as an image; an empty URL is
        // raised as a ServerException, so it ends in the error branch.
        WechatApi.getOrderNoticeQrCode(mNetModelPair?.second?.cusId, mNetModelPair?.second?.cusName).other2Main().flatMap { qrCodeUrlModel ->
            if (qrCodeUrlModel.qrCodeUrl.isNullOrEmpty()) {
                throw ServerException(-10019, "获取二维码失败，请重试")
            }
            GlideUtils.getBitmap(this, qrCodeUrlModel.qrCodeUrl!!)
        }.autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                // The pair's first value tells whether the image loaded; on false nothing is
                // cached, so another tap tries again.
                if (it.first) {
                    officialBitmap = it.second
                    mOfficialIv.setImageBitmap(officialBitmap)
                } else {
                    ToastUtil.getInstance().showToast("获取二维码失败，请重试")
                }
                DialogJst.stopLoading()
            }, {
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(it.message ?: "")
            })
    }

    /**
     * Maps item iId to its remark and keeps the first non-empty remark for each iId; it is filled
     * only for UPDATE and copied into the billing state.
     */
    private val goodsRemarkMap = HashMap<String, String>()

    /**
     * 修改订单
     */
    private fun netLoadModifyOrder(oId: String) {
        // Loads the order for editing; the map step rebuilds the billing state before the success
        // branch runs.
        DialogJst.startLoading(ActivityUtils.getCurrentActivity())
        SaleOrderApi.loadModifyOrder(oId, false).map {
            doUpDataOrder(it, OrderBillingEnum.UPDATE)
        }.autoDispose2MainE(viewLifecycleOwner).subscribe({
            DialogJst.stopLoading()

            // Tells the main screen to open the billing page in update mode, then brings up
            // MainActivity and closes this sheet.
            val intent = Intent()
            intent.action = ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER
            intent.putExtra("orderBillingEnum", OrderBillingEnum.UPDATE)
            LocalBroadcasts.sendLocalBroadcast(intent)

            // The current foreground activity starts MainActivity; if there is none, no activity
            // is started but the sheet still closes.
            val activity = ActivityUtils.getCurrentActivity()
            val mainIntent = Intent(activity, MainActivity::class.java)
            activity?.startActivity(mainIntent)
            this@DFHandoverCustomerSignatureOrderDetail.dismissAllowingStateLoss()
        }, {
            DialogJst.stopLoading()
            DFIosStyleHint.showIKnow(getChildFragmentManager(), it.message)
        })
    }

    private fun doUpDataOrder(orderDetailModel: Any, orderBillingEnum: OrderBillingEnum) {
        // Anything that is not an OrderDetailModel is ignored and leaves the billing state
        // untouched.
        if (orderDetailModel !is OrderDetailModel) return
        //先转换 再解析
        val drpSkusModel = getDrpSkusModel(orderDetailModel, orderBillingEnum)
        // Existing billing data is cleared and then reparsed from the merged items, serialized as
        // JSON.
        BillingDataManager.getInstance().let { billingDataManager ->
            billingDataManager.clear()
            billingDataManager.parseHangOrder("", JSON.toJSONString(drpSkusModel))
        }
        orderDetailModel.crossItems?.let {
            if (it.isNotEmpty()) {
                // For each SKU under crossItems, stockQty takes stock and checkedQty takes the
                // integer value of qty; null groups and null items are skipped.
                for (model in orderDetailModel.crossItems) {
                    if (model?.colorSkus.isNullOrEmpty()) continue
                    for (colorSkusModel in model.colorSkus) {
                        if (colorSkusModel?.skus.isNullOrEmpty()) continue
                        for (skusModel in colorSkusModel.skus) {
                            if (null == skusModel) continue
                            skusModel.stockQty = skusModel.stock
                            skusModel.checkedQty = StringUtil.toInt(skusModel.qty)
                        }
                    }
                }
            }
        }
        // Any mode other than copy keeps the remarks and attaches the order. Copy instead clears
        // the remarks and records the order's warehouse.
        if (orderBillingEnum != OrderBillingEnum.COPY) {

            BillingDataManager.getInstance().goodsRemarkMap.putAll(goodsRemarkMap)

            BillingDataManager.getInstance().let { billingDataManager ->
                billingDataManager.orderDetailModel = orderDetailModel
            }
        } else {
            orderDetailModel.remark = ""
            BillingDataManager.getInstance().remark = ""
            WarehouseManager.updateCopyTempWarehouse(WareHouseEntity(orderDetailModel.wmsCoId, orderDetailModel.wmsCoName))
        }
    }

    private fun getDrpSkusModel(orderDetailModel: OrderDetailModel, orderBillingEnum: OrderBillingEnum): DrpSkusModel {
        // Both maps hold data for one order, so they are emptied here.
        goodsRemarkMap.clear()
        sameSkuPriceMap.clear()
        val drpSkusModel = DrpSkusModel()
        drpSkusModel.skus = ArrayList()
        // The customer is drp_co_id_from when it is present, and cusId otherwise.
        drpSkusModel.cusId = if (orderDetailModel.drp_co_id_from.isNullOrEmpty()) {
            orderDetailModel.cusId
        } else {
            orderDetailModel.drp_co_id_from
        }
        drpSkusModel.cusName = orderDetailModel.cusName
        drpSkusModel.remark = orderDetailModel.remark
        if (orderBillingEnum != OrderBillingEnum.COPY) {
            drpSkusModel.orderId = orderDetailModel.oId
        }
        // SKuId相同，isReturn不同，价格不同 合并
        val returnSkuMap = hashMapOf<String, ArrayList<SkuCheckModel>>()
        // All prices must be collected before the loop below, because each line takes the maximum
        // over every line that shares its key.
        orderDetailModel.items?.forEach {
            // SKuId相同，isReturn不同，价格不同 合并
            // SKuId相同，isReturn不同，价格相同 合并为1条
            // 必须先循环存储最大值
            putSkuPriceToSameSkuPriceMap(it)
        }
        for (skusModel in orderDetailModel.items) {
            // Each item becomes a SkuCheckModel through a JSON round trip, and checkedQty starts
            // at the item's qty.
            val checkSkusModel = JSONObject.parseObject(JSON.toJSONString(skusModel), SkuCheckModel::class.java)
            checkSkusModel.checkedQty = skusModel.qty
            //SKuId相同，isReturn不同，价格不同 合并
            val key = if (skusModel.qty < 0) {
                "${'#'}${'#'}${skusModel.skuId}${'#'}${'#'}"
            } else {
                skusModel.skuId
            }
            // Negative-qty lines are keyed apart from positive lines of the same SKU, so sales and
            // returns never merge with each other. Each line's price becomes the highest price
            // under its key, while a single line keeps its own price.
            var price: String = getSameSkuMaxPrice(key)
            if (StringUtil.isEmpty(price)) {
                price = skusModel.price
            }
            checkSkusModel.price = price
            checkSkusModel.cusPrice = checkSkusModel.price
            // Copy clears the line ids of the new lines.
            if (orderBillingEnum == OrderBillingEnum.COPY) {
                checkSkusModel.oiId = null
                checkSkusModel.ioiId = null
            }

            drpSkusModel.skus.add(checkSkusModel)
            val arrayList: ArrayList<SkuCheckModel>
            // Example: two sale lines of SKU A, qty 2 at 10 and qty 3 at 12, both take price 12;
            // the first line's checkedQty grows to 5 and the second line joins its list.
            if (!returnSkuMap.containsKey(key)) {
                arrayList = arrayListOf()
            } else {
                arrayList = returnSkuMap[key]!!
                arrayList[0].checkedQty += checkSkusModel.checkedQty         //销退数量相加
            }
            arrayList.add(checkSkusModel)
            returnSkuMap[key] = arrayList
            // Only the first non-empty remark per iId is kept, and only in update mode.
            if (orderBillingEnum == OrderBillingEnum.UPDATE && StringUtil.isNotEmpty(checkSkusModel.remark) && !goodsRemarkMap.containsKey(checkSkusModel.iId)) {
                goodsRemarkMap[checkSkusModel.iId] = checkSkusModel.remark
            }
        }
        // For every key with more than one line, all of its lines are removed and only the first,
        // which holds the summed quantity, is added back at the end of skus.
        for (key in returnSkuMap.keys) {
            val arrayList = returnSkuMap[key]!!
            if (arrayList.size > 1) {
                //把里面的删除
                drpSkusModel.skus.removeAll(
                    arrayList.toSet()
                )
                //把第一条加进去
                drpSkusModel.skus.add(arrayList[0])
            }
        }

        return drpSkusModel
    }

    /**
     * Cleared with goodsRemarkMap at the start of each order, so only this order's prices can win
     * the max for a key.
     */
    private val sameSkuPriceMap = hashMapOf<String, ArrayList<String>>()

    /**
     * SKuId相同，isReturn不同，价格不同 合并
     */
    private fun putSkuPriceToSameSkuPriceMap(skuItem: OrderDetailModel.OrderSkuItem) {
        // Uses the same key rule as getDrpSkusModel; the two must match for the lookups to find
        // these prices.
        val skuId = if (skuItem.qty < 0) {
            "${'#'}${'#'}${skuItem.skuId}${'#'}${'#'}"
        } else {
            skuItem.skuId
        }
        val arrayList: ArrayList<String>
        if (sameSkuPriceMap.containsKey(skuId)) {
            arrayList = sameSkuPriceMap[skuId]!!
        } else {
            arrayList = arrayListOf()
        }
        // Repeated prices are kept, one entry per line.
        arrayList.add(skuItem.price)
        sameSkuPriceMap[skuId] = arrayList
    }

    /**
     * 同一个skuId，拿最大值
     */
    private fun getSameSkuMaxPrice(skuId: String): String {
        // Returns "" when the key is missing or holds only one price, so the caller keeps the
        // line's own price.
        if (sameSkuPriceMap.containsKey(skuId)) {
            val arrayList = sameSkuPriceMap[skuId]
            return if (arrayList != null && arrayList.size > 1) {
                // Sorts by float value with the largest first, so ["10","12"] becomes ["12","10"]
                // and "12" is returned; the stored list is left in that order.
                arrayList.sortWith { o1, o2 ->
                    if (StringUtil.toFloat(o1) - StringUtil.toFloat(o2) > 0) -1 else 1
                }
                val price = arrayList[0] //取最大值
                Timber.d("^^^^%s", arrayList)
                price
            } else {
                ""
            }
        }
        return ""
    }

    companion object {

        /**
         * Passes the pickup code under "lId", the key initView reads, and shows the dialog at
         * once.
         */
        fun showNow(fm: FragmentManager, lId: String) {
            val args = Bundle().apply {
                putString("lId", lId)
            }
            DFHandoverCustomerSignatureOrderDetail().apply {
                arguments = args
            }.showNow(fm, "DFCustomerSignatureOrderDetail")
        }
    }

    override fun setOutClick() {
        // Touches outside the sheet do nothing, so only its own controls close it.
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Full width and content height, anchored to the bottom with a rise animation.
     */
    override fun setDialogParams(window: Window) {
        val attr = window.attributes
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attr.gravity = Gravity.BOTTOM
        attr.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = attr
    }

    override fun createView(): Int {
        // Layout inflated for the sheet; every lazy view lookup above expects its ids to be in it.
        return R.layout.appm_df_customer_signature_order_detail
    }
}
