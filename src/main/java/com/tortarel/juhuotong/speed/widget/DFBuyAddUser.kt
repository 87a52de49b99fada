/*
 * Shows a bottom-sheet dialog where the user picks a number of users, sees a live price and pays
 * with Alipay or WeChat. On open, the dialog loads the fee standard over the network into mModel,
 * and every price and pay path depends on that field. Count edits (the buttons, typing, and focus
 * loss) all feed updatePaymentPrice. Pay taps open a PayTypeChooseDialog, whose choice creates a
 * server order. Alipay success is handled in its callback, while WeChat success arrives later as a
 * PayCallbackEvent on RxBus.
 */
package com.tortarel.juhuotong.speed.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.renmenex.thor.maxnumberet.MaxEditTextView
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.constant.CommonUrlConstant
import com.tortarel.jht.midappfeaturesmodule.event.PayCallTypeEnum
import com.tortarel.jht.midappfeaturesmodule.event.PayCallbackEvent
import com.tortarel.jht.midappfeaturesmodule.event.PayTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.CreateAppPaymentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.admin.VersionModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.AdminApi
import com.tortarel.jht.midappfeaturesmodule.netservice.payment.PaymentApi
import com.tortarel.jht.midappfeaturesmodule.utils.WeChatManager
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.popu.PayTypeChooseDialog
import com.tortarel.juhuotong.speed.util.AliPayHelper

import io.reactivex.rxjava3.functions.Consumer

class DFBuyAddUser : DFBase() {

    /**
     * Views resolve lazily through requireView(), so none of them may be touched before the view
     * is created or after it is destroyed.
     */
    private val mCloseIv by lazy { requireView().findViewById<ImageView>(R.id.close_iv) }

    /**
     * 减少订单模块
     */
    private val mOrdersAccountReduceIv by lazy { requireView().findViewById<ImageView>(R.id.orders_account_reduce_iv) }
    /**
     * The text in this field is the user count that every price calculation and pay request reads.
     */
    private val mOrdersAccountEt by lazy { requireView().findViewById<MaxEditTextView>(R.id.orders_account_et) }
    private val mOrdersAccountAddIv by lazy { requireView().findViewById<ImageView>(R.id.orders_account_add_iv) }
    private val mDayTv by lazy { requireView().findViewById<TextView>(R.id.day_tv) }
    private val mHintV by lazy { requireView().findViewById<TextView>(R.id.hint_v) }
    private val mDetailPriceTv by lazy { requireView().findViewById<TextView>(R.id.detail_price_tv) }
    private val mFuwuTv by lazy { requireView().findViewById<TextView>(R.id.fuwu_tv) }
    private val mYinsiTv by lazy { requireView().findViewById<TextView>(R.id.yinsi_tv) }
    private val mPriceTv by lazy { requireView().findViewById<TextView>(R.id.price_tv) }
    private val mPayTv by lazy { requireView().findViewById<TextView>(R.id.pay_tv) }


    /**
     * Stays null until getFeeStandard answers with a non-empty list; every path that reads it with
     * !! is reached only after a null check on it.
     */
    private var mModel: VersionModel.FeeModel? = null
    /**
     * The most recent pay-type chooser, replaced on each pay tap, so that WeChat or Alipay success
     * can close it along with this dialog.
     */
    var mPayTypeChooseDialog: PayTypeChooseDialog? = null;

    /**
     * The bus is registered before the fee request and listeners are set up, so a WeChat result is
     * never missed while the dialog is open.
     */
    override fun initView(view: View) {
        initBus()
        initData()
        initEvent()
    }

    @SuppressLint("CheckResult")
    private fun initBus() {
        // The subscription is bound to viewLifecycleOwner, so it ends with the view; only a WeChat
        // event reporting SUCCESS closes both dialogs.
        RxBus.get().register(
            PayCallbackEvent::class.java,
            viewLifecycleOwner,
            Consumer {
                if (it.type != PayTypeEnum.WX) {
                    return@Consumer
                }
                if (it.callBackType != PayCallTypeEnum.SUCCESS) {
                    return@Consumer
                }
                mPayTypeChooseDialog?.dismiss();
                dismiss()
            },
            Consumer {
                // 忽略错误
            })

    }

    private fun initEvent() {
        mCloseIv.setOnClickListener {
            dismiss()
        }
        // The count never goes below 1 through this button; at 1 or less the tap does nothing.
        mOrdersAccountReduceIv.setOnClickListener {
            closeKeyboard()
            val count = mOrdersAccountEt.text.toString()
            if (NumberUtils.compareTo(count, "1") <= 0) {
                return@setOnClickListener
            }
            mOrdersAccountEt.setText(NumberUtils.sub(count, "1"))
            updatePaymentPrice()
        }
        // Any change accepted by the edit text recomputes the displayed price.
        mOrdersAccountEt.setModule(0, 999999.0) { _ ->
            updatePaymentPrice()
        }
        mOrdersAccountEt.setOnFocusChangeListener(object :
            MaxEditTextView.FocusChangeListenerCallback {
            override fun focusChangeListener(
                v: View?,
                hasFocus: Boolean
            ) {
                // When focus leaves the field, a count comparing at or below "1" is rewritten as
                // "1", so typing 0 becomes 1 and the price is refreshed.
                if (!hasFocus) {
                    if (NumberUtils.compareTo(mOrdersAccountEt.text.toString(), "1") > 0) {
                        return
                    }
                    mOrdersAccountEt.setText("1")
                    updatePaymentPrice()
                }
            }
        })

        // Unlike the minus button, this adds 1 with no upper check of its own.
        mOrdersAccountAddIv.setOnClickListener {
            closeKeyboard()
            val count = mOrdersAccountEt.text.toString()
            mOrdersAccountEt.setText(NumberUtils.add(count, "1"))
            updatePaymentPrice()
        }

        // Opens the service agreement in the web view screen, passing "#ffffff" as the "color"
        // extra.
        mFuwuTv.setOnClickListener {
            val intent =
                WebViewUtil.getWebIntent(
                    activity,
                    "聚货通极速版服务协议",
                    CommonUrlConstant.服务协议
                )
            intent.putExtra("color", "#ffffff")
            startActivity(intent)
        }

        mYinsiTv.setOnClickListener {
            val intent =
                WebViewUtil.getWebIntent(
                    activity,
                    "聚货通极速版隐私政策",
                    CommonUrlConstant.隐私协议
                )
            intent.putExtra("color", "#ffffff")
            startActivity(intent)
        }

        // Pay taps pass through preventMultipoint bound to the view lifecycle before reaching
        // handPay.
        mPayTv.preventMultipoint(viewLifecycleOwner).subscribe {
            handPay()
        }
    }

    /**
     * Checks that the fee data and a count of at least 1 exist, then shows the chooser with the
     * computed amount; the clicked view's tag is read as true for WeChat.
     */
    private fun handPay() {
        if (mModel == null) {
            ToastUtil.getInstance().showToast("会员信息获取失败，请重试！")
            return
        }
        if (NumberUtils.compareTo(mOrdersAccountEt.text.toString(), "1") < 0) {
            ToastUtil.getInstance().showToast("请输入用户数！")
            return
        }
        val amount = NumberUtils.mul(
            mOrdersAccountEt.text.toString(),
            mModel!!.spareDay,
            mModel!!.freePrice
        )
        val payTypeChooseDialog = PayTypeChooseDialog(context as Activity)
        mPayTypeChooseDialog = payTypeChooseDialog;
        payTypeChooseDialog.setAmount(amount)
        mPayTypeChooseDialog!!.setOnClickListener {
            val isWxPay = it.tag as Boolean
            getPayMsg(isWxPay)
        }
        mPayTypeChooseDialog!!.show()
    }

    /**
     * Re-reads the count and recomputes the amount from the current text, so the request carries
     * the values shown at the moment of choosing; mModel!! relies on handPay having checked it.
     */
    private fun getPayMsg(isWxPay: Boolean) {
        val total = mOrdersAccountEt.text.toString()
        if (NumberUtils.compareTo(total, "1") < 0) {
            ToastUtil.getInstance().showToast("请输入用户数！")
            return
        }
        val amount = NumberUtils.mul(
            mOrdersAccountEt.text.toString(),
            mModel!!.spareDay,
            mModel!!.freePrice
        )
        // The loading indicator started here is stopped in both onResponse and onError.
        DialogJst.startLoading(activity as Activity)
        val autoId = mModel!!.autoId
        PaymentApi.createAppPay(
            isWxPay,
            autoId,
            amount,
            total,
            true,
            object : OkHttpCallback<CreateAppPaymentModel>() {
                override fun onResponse(
                    code: Int,
                    response: CreateAppPaymentModel,
                    id: Int
                ) {
                    DialogJst.stopLoading()
                    // A non-empty Alipay result takes priority over a WeChat result; if neither is
                    // present, the response only stops loading.
                    if (!response.alipayResult.isNullOrEmpty()) {
                        val mAliPayHelper = AliPayHelper()
                        //调支付 回调就放到callback里
                        mAliPayHelper.payV(
                            activity as Activity,
                            response.alipayResult
                        ) { outTradeNo, payResult ->
                            if (payResult == "0") {
                                mPayTypeChooseDialog?.dismiss()
                                JhtDialog.showConfirm(activity as Activity, "你已购买成功！") {

                                }
                                // dismissAllowingStateLoss lets the dialog close even if its state
                                // was saved while the payment app was in front.
                                dismissAllowingStateLoss();
                            } else {
                                JhtDialog.showConfirm(
                                    activity as Activity,
                                    "支付失败：$outTradeNo"
                                ) {

                                }
                            }
                        }
                    } else if (response.wxResult != null) {
                        // Only starts the WeChat payment; completion is handled by the RxBus
                        // subscriber in initBus.
                        WeChatManager.getInstance().wechatPay(response.wxResult!!)
                    }
                }

                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    DialogJst.stopLoading()
                    JhtDialog.showError(activity as Activity, errorMessage)
                }
            }
        )
    }

    /**
     * Guards the detached case, since requireActivity() throws when there is no activity.
     */
    private fun closeKeyboard() {
        if (null == activity) {
            return
        }
        CommonUtils.closeKeyboard(requireActivity(), mOrdersAccountEt)
    }

    private fun updatePaymentPrice() {
        if (mModel == null) {
            mDetailPriceTv.text = "--"
            mPriceTv.text = "--"
            return
        }
        val totalSpareMoney = NumberUtils.mul(
            mOrdersAccountEt.text.toString(),
            mModel!!.spareDay,
            mModel!!.freePrice
        ).formatNumber()
        mDetailPriceTv.text =
            "${mOrdersAccountEt.text}用户 x ${mModel!!.spareDay}天 x ${mModel!!.freePrice}元 = ${totalSpareMoney}元"
        mPriceTv.text = totalSpareMoney
    }

    /**
     * Only the first entry of the fee list is used. An empty or null list returns without calling
     * updateUi, leaving mModel null so pay taps show the retry toast.
     */
    private fun initData() {
        DialogJst.startLoading(activity as Activity)
        AdminApi.getFeeStandard(
            true,
            object : OkHttpCallback<ArrayList<VersionModel.FeeModel>>() {
                override fun onResponse(
                    code: Int,
                    response: ArrayList<VersionModel.FeeModel>?,
                    id: Int
                ) {
                    DialogJst.stopLoading()
                    if (response.isNullOrEmpty()) {
                        return
                    }
                    mModel = response[0]
                    updateUi()
                }

                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    DialogJst.stopLoading()
                    JhtDialog.showError(activity as Activity, errorMessage ?: "")
                    // A failed fee request closes the dialog, because it cannot price anything
                    // without the data.
                    dismiss()
                }
            }
        )
    }

    /**
     * Fills the day label and hint text, then refreshes the prices from the newly loaded model.
     */
    private fun updateUi() {
        mDayTv.text = if (mModel == null) "--" else "${mModel!!.spareDay}天"
        mHintV.setMoreStyle(
            TextMoreStyle.builder("请根据企业使用系统的员工数购买对应的用户数。例如：企业内仅 1 人使用本系统，购买1用户即可。若企业有 5 人使用，请购买 5 用户。")
                .setTextColor(Color.parseColor("#7C8598"))
                .build(),
            TextMoreStyle.builder("支持多终端同时登录使用。")
                .setTextColor(Color.parseColor("#262A2E"))
                .build(),
        )
        updatePaymentPrice()
    }

    /**
     * Lays the window out full width at the bottom of the screen, wrapping its content height,
     * with the bottom slide animation.
     */
    override fun setDialogParams(window: Window) {
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.anim_bottom_top_250;
        window.attributes = params

    }

    override fun createView(): Int = R.layout.midm_df_buy_add_user


    companion object {
        @JvmStatic
        fun newInstance(): DFBuyAddUser {
            return DFBuyAddUser()
        }
    }

}
