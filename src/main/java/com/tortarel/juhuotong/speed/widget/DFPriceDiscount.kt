/*
 * Bottom dialog that collects a discount value and passes it to a caller-supplied callback.
 * showNow creates the dialog, shows it synchronously and only then stores the callback. The save
 * click reads mCallback at click time, so setting it after showing still works. The edit field's
 * listener keeps mInputNumber current. Cancel only dismisses, while save dismisses only after the
 * input passes the greater-than-zero check.
 */
package com.tortarel.juhuotong.speed.widget

import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.MaxCleanEditText
import com.tortarel.juhuotong.speed.R

class DFPriceDiscount : DFBase() {

    private val mCancelTv: TextView by lazy { requireView().findViewById(R.id.cancel_tv) }
    private val mTitleTv: TextView by lazy { requireView().findViewById(R.id.title_tv) }
    private val mSaveTv: TextView by lazy { requireView().findViewById(R.id.save_tv) }
    private val mEt: MaxCleanEditText by lazy { requireView().findViewById(R.id.et) }

    private var mCallback : ((String) -> Unit)? = null
    /**
     * Latest text reported by the edit field; the save handler validates this value rather than
     * reading the view.
     */
    private var mInputNumber = ""

    companion object {
        @JvmStatic
        fun showNow(fm: FragmentManager,callback: (String) -> Unit ){
            DFPriceDiscount().apply {
                showNow(fm,"DFPriceDiscount")
                setCallback(callback)
            }
        }
    }

    private fun setCallback(callback: (String) -> Unit){
        mCallback = callback
    }

    override fun initView(view: View) {
        mCancelTv.preventMultipoint(viewLifecycleOwner).subscribe {
            dismiss()
        }
        mSaveTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // Input comparing at or below "0" shows a toast and returns without dismissing, so the
            // user can correct it.
            if (NumberUtils.compareTo(mInputNumber,"0") <= 0){
                ToastUtil.getInstance().showToast("请输入折扣")
                return@subscribe
            }
            mCallback?.invoke(mInputNumber)
            dismiss()
        }
        mEt.setModule(4, 100.0) {
            mInputNumber = it
        }
        // The keyboard is requested after 100 ms; the null check skips it if the dialog was
        // detached during the wait.
        mEt.postDelayed({
            if (context == null) return@postDelayed
            CommonUtils.showKeyboard(context, mEt)
        }, 100)
    }

    /**
     * Pins the window to the bottom edge at full width and content height, with a bottom-to-top
     * window animation.
     */
    override fun setDialogParams(window: Window) {
        val point = Point()
        window.windowManager.defaultDisplay.getSize(point)
        val params: WindowManager.LayoutParams = window.attributes
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = params
    }

    override fun createView(): Int {
        return R.layout.appm_df_price_discount
    }
}
