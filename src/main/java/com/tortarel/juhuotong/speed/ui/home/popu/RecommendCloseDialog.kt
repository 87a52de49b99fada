/*
 * Shows a bottom-anchored dialog that asks why a product promotion is being closed and sends that
 * reason to the server. initView wires the buttons: cancel dismisses, and commit runs doRequest.
 * doRequest maps the checked radio button to a fixed reason, reads the remark, calls
 * setProductPromotion with action "Close", and on success tells onCommitListener and dismisses.
 * onStart and setDialogParams style the window: keyboard kept visible with pan, transparent
 * background, full width at the bottom with a slide animation.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.RadioGroup

import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ProductPromotionApi
import com.tortarel.juhuotong.speed.R

import io.reactivex.rxjava3.functions.Consumer

class RecommendCloseDialog : DFBase() {

  private var mCommitBtn: View? = null
  private var mCancelBtn: View? = null
  private var mRadioGroup: RadioGroup? = null
  private var mRemarkEd: EditText? = null
  /**
   * Called with a null first argument and an empty string, and only after the close request
   * succeeds.
   */
  var onCommitListener: OnCommitListener? = null

  override fun createView(): Int {
    return R.layout.dialog_recommend_close
  }

  override fun initView(view: View) {
    mCancelBtn = view.findViewById(R.id.btn_cancel)
    mCommitBtn = view.findViewById(R.id.btn_commit)
    mRadioGroup = view.findViewById(R.id.group)
    mRemarkEd = view.findViewById(R.id.ed_remark)

    mCancelBtn?.setOnClickListener {
      dismiss()
    }
    mCommitBtn?.setOnClickListener {
      doRequest()
    }
  }

  /**
   * 关闭推荐
   */
  private fun doRequest() {
    // Any other id falls to the default reason, including -1 when no button is checked or null
    // when the group view is missing.
    val checkId = mRadioGroup?.checkedRadioButtonId
    val req = when(checkId) {
      R.id.btn_first -> "功能不满足"
      R.id.btn_second -> "操作太复杂"
      else -> "稍后再用"
    }
    // If the EditText is missing, Kotlin's toString on null gives the text "null" as the remark.
    val remark = mRemarkEd?.text.toString()
    // Nothing is sent while the fragment has no host activity, and the cast throws if the host is
    // not a BaseActivity.
    activity?.let { activity ->
      (activity as BaseActivity).showProgress()
      ProductPromotionApi.setProductPromotion("Close", req, remark)
        .autoDispose2MainE(activity)
        .subscribe({
          activity.dismissProgress()
          onCommitListener?.onCommit(null, "")
          dismiss()
        }, Consumer<Throwable> {
          // On failure the dialog stays open, so the user can change the reason and commit again.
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
