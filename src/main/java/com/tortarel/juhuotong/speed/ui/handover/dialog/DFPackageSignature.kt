/*
 * Shows a bottom sheet for signing a package for a customer: it displays an unsettled quantity and
 * an outstanding amount, and offers debt signing, monthly signing, or paying first. showNow packs
 * the model and customer fields into arguments, which lazy fields read back, and initView fills
 * the texts and wires the clicks. Debt and monthly clicks call netPackageSignature straight away,
 * while the pay click opens DFPay, whose callback then signs with SETTLE. On success the Callback
 * learns whether the signing was SETTLE and the dialog closes; on failure a hint shows the error
 * message.
 */
package com.tortarel.juhuotong.speed.ui.handover.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverCustomerSignTypeEnum
import com.tortarel.jht.midappfeaturesmodule.dialog.DFPay
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverCustomerSignPackageModel
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi
import com.tortarel.juhuotong.speed.R

/**
 * Description：包签收款弹窗
 */
class DFPackageSignature : DFBase() {

  /** 已签收的回调 **/
  interface Callback {
    // isRequest 是否为结清签收
    fun callback(isRequest: Boolean)
  }

  companion object {
    fun showNow(
      fm: FragmentManager,
      model: HandoverCustomerSignPackageModel?,
      cusId: String?,
      cusName: String?,
      callback: Callback
    ) {
      // With a null model no dialog is created and the callback never fires.
      if (model == null) return
      val dialog = DFPackageSignature()
      dialog.arguments = Bundle().apply {
        putParcelable("model", model)
        putString("cusId", cusId ?: "")
        putString("cusName", cusName ?: "")
      }
      dialog.showNow(fm, "DFPackageSignature")
      // The callback is set only after showNow returns, but mCallback is read only after a network
      // success, so it is already in place by then.
      dialog.setCallback(callback)
    }
  }

  private var mCallback: Callback? = null

  fun setCallback(callback: Callback) {
    this.mCallback = callback
  }

  /**
   * Read lazily from the arguments that showNow sets before showing, so the values are present on
   * first access.
   */
  private val mPutModel by lazy { arguments?.getParcelable<HandoverCustomerSignPackageModel?>("model") }
  private val mPutCusId by lazy { arguments?.getString("cusId") ?: "" }
  private val mPutCusName by lazy { arguments?.getString("cusName") ?: "" }
  /**
   * These lookups use requireView, so they are only valid once the view exists, from initView
   * onward.
   */
  private val mCloseIv by lazy { requireView().findViewById<ImageView>(R.id.close_iv) }
  private val mNumberTv by lazy { requireView().findViewById<TextView>(R.id.number_tv) }
  private val mPriceTv by lazy { requireView().findViewById<TextView>(R.id.price_tv) }
  private val mQiankuanTv by lazy { requireView().findViewById<TextView>(R.id.qiankuan_tv) }
  private val mYuejieTv by lazy { requireView().findViewById<TextView>(R.id.yuejie_tv) }
  private val mPayTv by lazy { requireView().findViewById<TextView>(R.id.pay_tv) }

  override fun initView(view: View) {
    if (mPutModel == null) return
    mNumberTv.text = mPutModel?.unSettleInoutQty.formatNumber()
    // If isInoutSettle is true, totalInoutWaitAmount is shown; if it is false or null,
    // totalOrderWaitAmount is shown. showDFPay makes the same choice.
    val amount =
      if (mPutModel?.isInoutSettle == true) mPutModel?.totalInoutWaitAmount else mPutModel?.totalOrderWaitAmount
    mPriceTv.text = amount.formatNumberPrice()
    // 关闭按钮
    mCloseIv.preventMultipoint(viewLifecycleOwner).subscribe {
      dismiss()
    }
    // 欠款签收
    mQiankuanTv.preventMultipoint(viewLifecycleOwner).subscribe {
      netPackageSignature(HandoverCustomerSignTypeEnum.DEBT)
    }
    // 月结签收
    mYuejieTv.preventMultipoint(viewLifecycleOwner).subscribe {
      netPackageSignature(HandoverCustomerSignTypeEnum.MONTH)
    }
    // 去付款
    mPayTv.preventMultipoint(this).subscribe {
      showDFPay()
    }
  }

  // 去付款
  private fun showDFPay() {
    if (activity == null || mPutModel == null) return
    val isSettle = mPutModel?.isInoutSettle ?: false
    // A null amount falls back to "0", so DFPay always gets a value.
    val waitAmount = if (isSettle) mPutModel?.totalInoutWaitAmount ?: "0"
    else mPutModel?.totalOrderWaitAmount ?: "0"
    // The payment uses ioIds when settling by in/out records and oIds otherwise, but signing
    // always sends ioIds.
    val ioIds = if (isSettle) mPutModel?.ioIds ?: arrayListOf() else mPutModel?.oIds ?: arrayListOf()
    DFPay.showBuyersClearAccount(childFragmentManager, waitAmount, mPutCusId, mPutCusName, ioIds, isSettle, true, callback = object : DFPay.Callback {
      override fun callback() {
        // 说明已付款，调用订单签收相关接口
        netPackageSignature(HandoverCustomerSignTypeEnum.SETTLE)
      }
    })
  }

  // 包签收接口
  private fun netPackageSignature(status: HandoverCustomerSignTypeEnum) {
    if (activity == null || mPutModel == null) return
    // Loading is stopped in both the success branch and the error branch.
    DialogJst.startLoading(activity as Activity)
    val ids = mPutModel?.ioIds ?: arrayListOf()
    HandoverApi.setPackageSignature(ids, status).autoDispose2MainE(this).subscribe({
      DialogJst.stopLoading()
      // The toast text depends on the status. SETTLE, and any other value besides DEBT and MONTH,
      // takes the last branch.
      val text = when (status) {
        HandoverCustomerSignTypeEnum.DEBT -> "\u6b20\u6b3e\u7b7e\u6536\u5b8c\u6210"
        HandoverCustomerSignTypeEnum.MONTH -> "\u6708\u7ed3\u7b7e\u6536\u5b8c\u6210"
        else -> "\u7ed3\u6e05\u7b7e\u6536\u5b8c\u6210"
      }
      ToastUtil.getInstance().showToast(text)
      // The flag is true only for SETTLE, the status used after DFPay reports payment.
      mCallback?.callback(status == HandoverCustomerSignTypeEnum.SETTLE)
      // Allowing state loss avoids a crash if the response arrives after the host has saved its
      // state.
      dismissAllowingStateLoss()
    }, { e ->
      DialogJst.stopLoading()
      // The dialog stays open on error, so the user can try again.
      DFIosStyleHint.showIKnow(childFragmentManager, e.message)
    })
  }

  override fun createView() = R.layout.appm_df_package_signature

  override fun setOutClick() {
    // Touching outside does not close the sheet; only the close button or a successful signing
    // dismisses it.
    dialog?.setCanceledOnTouchOutside(false)
  }

  override fun setDialogParams(window: Window) {
    // The window spans the full width, keeps its content height and sits at the bottom of the
    // screen.
    window.attributes = window.attributes.apply {
      width = WindowManager.LayoutParams.MATCH_PARENT
      height = WindowManager.LayoutParams.WRAP_CONTENT
      gravity = Gravity.BOTTOM
      windowAnimations = R.style.anim_bottom_top_250
    }
  }
}
