/*
 * Shows a dialog for editing a customer's maximum credit amount, next to the amount already owed
 * on orders and the amount that would remain. The three amounts arrive as string arguments, and
 * the remaining amount is recomputed from the input as the user types. An empty input falls back
 * to the level's default amount for that calculation. Confirm passes the raw input text to the
 * callback, so an empty string is also passed.
 */
package com.tortarel.juhuotong.speed.dialog

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.MaxCleanEditText
import com.tortarel.juhuotong.speed.R

/**
 * 客户设置最大欠款额度
 */
class DFCustomerSetMaxAr : DFBase() {
    companion object {
        private const val mMaxAr = "maxAr" // 最大欠款额度
        private const val mOrderAr = "oderAr" // 订单欠款
        private const val mLevelAr = "levelAr" // 等级欠款

        /**
         * Null arguments become "" for the maximum and "0" for both amounts. The callback can be
         * set after showNow because it is read only when the right button is tapped.
         */
        fun showNow(fm: FragmentManager, maxAr: String?, oderAr: String?, levelAr: String?, callback: (String)->Unit) {
            val customerAr = DFCustomerSetMaxAr()
            customerAr.arguments = Bundle().apply {
                putString(mMaxAr, maxAr ?: "")
                putString(mOrderAr, oderAr ?: "0")
                putString(mLevelAr, levelAr ?: "0")
            }
            customerAr.showNow(fm, "DFCustomerSetMaxAr")
            customerAr.setCallback(callback)
        }
    }

    private var mCallback: ((String) -> Unit)? = null
    private val mPutMaxAr: String by lazy { arguments?.getString(mMaxAr) ?: "" }
    /**
     * Via showNow this key always holds at least "0"; the "" fallback applies only when the
     * arguments are missing.
     */
    private val mPutOrderAr: String by lazy { arguments?.getString(mOrderAr) ?: "" }
    private val mPutLevelAr: String by lazy { arguments?.getString(mLevelAr) ?: "0" }

    private fun setCallback(callback: (String) -> Unit) {
        mCallback = callback
    }

    override fun createView(): Int = R.layout.appm_df_customer_set_max_ar

    private val mMaxArEt by lazy { requireView().findViewById<MaxCleanEditText>(R.id.max_ar_et) }
    private val mOrderArTv by lazy { requireView().findViewById<TextView>(R.id.order_ar_tv) }
    private val mLastArTv by lazy { requireView().findViewById<TextView>(R.id.last_ar_tv) }
    private val mHintTv by lazy { requireView().findViewById<TextView>(R.id.hint_tv) }
    private val mLeftTv by lazy { requireView().findViewById<TextView>(R.id.left_button_tv) }
    private val mRightTv by lazy { requireView().findViewById<TextView>(R.id.right_button_tv) }

    override fun initView(view: View) {
        mMaxArEt.setText(mPutMaxAr)
        // Shows the keyboard after a 200 ms delay and moves the cursor to the end of the prefilled
        // value.
        mMaxArEt.postDelayed({
            CommonUtils.showKeyboard(context, mMaxArEt)
            mMaxArEt.setSelection(mMaxArEt.length())
        }, 200)

        // 输入为空时按等级欠款额度计算剩余额度
        mMaxArEt.setModule(2, 99999999.99) {
            // With an empty field the level amount is used, so with levelAr "5000" the remaining
            // label shows NumberUtils.sub("5000", mPutOrderAr). Otherwise it uses the value passed
            // into this callback.
            val amountStr = if (mMaxArEt.text.isNullOrEmpty()) mPutLevelAr else it
            mLastArTv.text = NumberUtils.sub(amountStr, mPutOrderAr).formatNumber()
        }

        mOrderArTv.text = mPutOrderAr.formatNumber()
        // Sets the starting remaining amount with the same rule as the input callback: the level
        // amount when no maximum was passed, otherwise the maximum.
        mLastArTv.text = NumberUtils.sub(if (mPutMaxAr.isEmpty()) mPutLevelAr else mPutMaxAr, mPutOrderAr).formatNumber()
        mHintTv.text = "若未设置最大欠款额度，系统会自动取客户对应等级的欠款额度(${mPutLevelAr.formatNumber()})"

        mLeftTv.preventMultipoint(viewLifecycleOwner).subscribe { dismissAllowingStateLoss() }

        mRightTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // Passes the text exactly as typed, without formatting, so the caller must handle an
            // empty string, which means no maximum was set.
            mCallback?.invoke(mMaxArEt.text.toString())
            dismissAllowingStateLoss()
        }
    }

    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        // Fixes the width at 300 dp and lets the height follow the content.
        window.setLayout(300.dp2px(), WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
