/*
 * Shows a dialog with a hint text and a switch that saves a customer's bill-alert setting through
 * SettingApi. The customer id and hint travel in the fragment arguments, while the confirm
 * callback is held only in a field. Each toggle of the switch sends one request, with a loading
 * indicator shown until it succeeds or fails. Cancel just closes the dialog; confirm runs the
 * callback and then closes it.
 */
package com.tortarel.juhuotong.speed.dialog

import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R

/**
 * 账期提醒弹框
 */
class DFBillingPeriodReminder : DFBase() {
    companion object {
        // 入参：客户id
        private const val mCusId = "cusId"

        // 入参：显示的文字
        private const val mHintStr = "hintStr"

        /**
         * Builds the dialog, stores both strings as arguments, sets the callback before showNow
         * and shows it at once under the tag "DFBillingPeriodReminder".
         */
        @JvmStatic
        fun showNow(fm: FragmentManager, cusId: String, hintStr: String, block: () -> Unit) {
            val billingPeriodReminder = DFBillingPeriodReminder()
            billingPeriodReminder.arguments = Bundle().apply {
                putString(mCusId, cusId)
                putString(mHintStr, hintStr)
            }
            billingPeriodReminder.setBlock(block)
            billingPeriodReminder.showNow(fm, "DFBillingPeriodReminder")
        }
    }

    /**
     * Called only from the confirm button; it stays null if the dialog is built without going
     * through showNow.
     */
    private var mBlock: (() -> Unit)? = null
    /**
     * Falls back to "" when the arguments or the key are missing, so the request and the text view
     * never get null.
     */
    private val mPutCusId: String by lazy { arguments?.getString(mCusId) ?: "" }
    private val mPutHintStr: String by lazy { arguments?.getString(mHintStr) ?: "" }

    private fun setBlock(block: () -> Unit) {
        mBlock = block
    }

    override fun createView(): Int = R.layout.appm_df_billing_period_reminder

    private val mContentTv by lazy { requireView().findViewById<TextView>(R.id.content_tv) }
    private val mReminderSw by lazy { requireView().findViewById<SwitchCompat>(R.id.reminder_sw) }
    private val mCancelTv by lazy { requireView().findViewById<TextView>(R.id.cancel_tv) }
    private val mEnsureTv by lazy { requireView().findViewById<TextView>(R.id.ensure_tv) }
    override fun initView(view: View) {
        mContentTv.text = mPutHintStr

        // Runs on every checked change, whether the user turns the switch on or off, so each
        // toggle sends one request with the new state.
        mReminderSw.setOnCheckedChangeListener { _, _ -> netBillingPeriodReminder() }

        // 取消
        mCancelTv.preventMultipoint(viewLifecycleOwner).subscribe { dismissAllowingStateLoss() }

        // 确认
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            mBlock?.invoke()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it sends mPutCusId with the switch's
     * current checked state, and both the success and the error branch stop the loading indicator
     * before showing a toast.
     */
    private fun netBillingPeriodReminder() {
        activity?.let {
            DialogJst.startLoading(it)
            SettingApi.setCustomerBillAlert(mPutCusId, mReminderSw.isChecked).autoDispose2MainE(
                viewLifecycleOwner
            ).subscribe (
                {
                    DialogJst.stopLoading()
                    ToastUtil.getInstance().showToast("设置成功")
                },
                {
                    DialogJst.stopLoading()
                    ToastUtil.getInstance().showToast(it.message)
                }
            )
        }
    }

    /**
     * Sets the width to 70% of the display, so a 1080 px wide screen gives a 756 px wide dialog,
     * and lets the height follow the content.
     */
    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)

        val point = Point()
        window.windowManager.defaultDisplay.getSize(point)
        window.setLayout((point.x * 0.7).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
