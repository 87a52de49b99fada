/*
 * Shows a bottom-anchored dialog that lets the user enable a product promotion now or put it off,
 * and sends that choice to the server. Each button passes its action, "Enable" or "Delay", to
 * doRequest. doRequest shows progress on the host BaseActivity and sends the action with an empty
 * reason and remark. On success it hides the progress, shows a toast only for "Delay", passes the
 * action to onCommitListener and dismisses. onStart and setDialogParams set the same window style
 * as the close dialog.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ProductPromotionApi
import com.tortarel.juhuotong.speed.R

import io.reactivex.rxjava3.functions.Consumer

class RecommendOpenDialog : DFBase() {

  private var mLaterBtn: View? = null
  private var mUseNowBtn: View? = null

  /**
   * Receives the action string that was sent, so the caller can tell "Enable" from "Delay".
   */
  var onCommitListener: OnCommitListener? = null

  public var callBack: OnCommitListener? = null

  override fun createView(): Int {
    return R.layout.dialog_recommend_product_online
  }

  override fun initView(view: View) {
    mLaterBtn = view.findViewById(R.id.btn_later)
    mUseNowBtn = view.findViewById(R.id.btn_use_now)

    mLaterBtn?.setOnClickListener {
      doRequest("Delay")
    }
    mUseNowBtn?.setOnClickListener {
      doRequest("Enable")
    }
  }

  private fun doRequest(action: String) {
    // Nothing happens without a host activity, and the cast throws if the host is not a
    // BaseActivity.
    activity?.let { activity ->
      (activity as BaseActivity).showProgress()
      ProductPromotionApi.setProductPromotion(action, "", "")
        .autoDispose2MainE(activity)
        .subscribe({
          activity.dismissProgress()
          if (action == "Delay") {
            activity.showToast("设置成功")
          }
          onCommitListener?.onCommit(null, action)
          dismiss()
        }, Consumer<Throwable> {
          // The dialog is not dismissed on error, so either button can be pressed again.
          JhtDialog.showError(activity, it.message)
          activity.dismissProgress()
        })
    }

  }

  override fun onStart() {
    super.onStart()
    dialog?.window?.also {
      it.setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
      it.setBackgroundDrawableResource(R.color.transparent)
    }
  }

  override fun setDialogParams(window: Window) {
    super.setDialogParams(window)
    super.setDialogParams(window)
    val lp = window.attributes
    lp.gravity = Gravity.BOTTOM
    lp.windowAnimations = R.style.anim_bottom_top_250
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
    window.attributes = lp
  }

}
