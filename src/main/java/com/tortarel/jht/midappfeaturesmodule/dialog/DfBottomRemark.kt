/*
 * Shows a bottom-anchored dialog where the user edits a remark and confirms it. Each `show`
 * overload goes through `getNew`, which puts the starting remark, maximum length and
 * confirm-button text into the fragment arguments and stores the callback in a field. `initView`
 * then reads those arguments into the views, wires the close and confirm clicks, and installs a
 * length filter on the input. On confirm, the trimmed text goes to the callback. A `Callback`
 * always closes the dialog, while an `OnCloseCallback` closes it only when it returns true.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputLayout
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.R

class DfBottomRemark : DFBase() {
    /**
     * Kept as a plain field rather than in the arguments. `getNew` sets it before `showNow`.
     */
    private var mCallback: PCallback<*>? = null
    /**
     * These lazy views call `requireView`, so they must first be read from `initView` onward, once
     * the view exists.
     */
    private val mCloseIv by lazy { requireView().findViewById<ImageView>(R.id.close_iv) }
    private val mEnsureTv by lazy { requireView().findViewById<TextView>(R.id.ensure_tv) }
    private val mEtInputLayout by lazy { requireView().findViewById<TextInputLayout>(R.id.etil) }
    private val mEt by lazy { requireView().findViewById<EditText>(R.id.et) }
    private val mRemarkStr by lazy { arguments?.getString("remarkStr", "") ?: "" }
    private val mMaxNumber by lazy { arguments?.getInt("maxNumber", 100) ?: 100 }//备注最大长度
    private val mRightStr by lazy { arguments?.getString("rightStr", "完成") ?: "完成" }


    fun setCallback(callback: PCallback<*>?) {
        mCallback = callback
    }

    override fun initView(view: View) {
        mEnsureTv.text = mRightStr
        initEvent()
        initEt()
    }

    private fun initEt() {
        mEtInputLayout.counterMaxLength = mMaxNumber
        // The prefilled text is set before the filter below is installed, so it is not cut to
        // `mMaxNumber`.
        mEt.setText(mRemarkStr)
        // Waits 100 ms so the keyboard opens after the dialog is shown. The activity check skips
        // the work if the fragment was detached during that wait. The caret then moves to the end,
        // e.g. a remark of "abc" gets selection 3.
        mEt.postDelayed({
            if (activity == null) return@postDelayed
            CommonUtils.showKeyboard(requireActivity(), mEt)
            if (mRemarkStr.isNullOrEmpty()) return@postDelayed
            mEt.setSelection(mRemarkStr.length)
        }, 100)
        mEt.filters = arrayOf(object : InputFilter.LengthFilter(mMaxNumber) {
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
                // This is the length the text would have after the edit. For example, with 98
                // chars present, nothing replaced and 5 typed, 98 - 0 + 5 = 103 > 100, so the
                // toast shows and `super` keeps only 2 of the typed chars.
                val destCount = dest.length - (dend - dstart) + source.length
                if (destCount > mMaxNumber) {
                    ToastUtil.getInstance().showToast("备注长度不能超过$mMaxNumber")
                }
                return super.filter(source, start, end, dest, dstart, dend)
            }
        })
    }

    private fun initEvent() {
        //取消点击
        mCloseIv.preventMultipointNo(this).subscribe {
            closeKeyboard()
            dismiss()
        }

        //确定按钮事件
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            val remarkStr = mEt.text.toString().trim()
            mCallback?.let {
                // A `PCallback` that is neither subtype gets nothing and the dialog stays open.
                when (it) {
                    is Callback -> {
                        mCallback?.callback(remarkStr)
                        // `dismissAllowingStateLoss` lets the dialog close even after the host's
                        // state has been saved.
                        dismissAllowingStateLoss()
                        return@subscribe
                    }
                    is OnCloseCallback -> {
                        // Returning false keeps the dialog open, e.g. so the caller can reject the
                        // text.
                        if (it.callback(remarkStr)) {
                            dismissAllowingStateLoss()
                            return@subscribe
                        }
                        return@subscribe
                    }
                }
            }
        }
    }

    private fun closeKeyboard() {
        CommonUtils.closeKeyboard(requireActivity(), mEt)
    }


    override fun setOutClick() {
        // Touches outside the dialog do not cancel it, so only the close icon or confirm closes it
        // this way.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun setDialogParams(window: Window) {
        val params = window.attributes
        // The height is fixed at 285 dp converted to pixels, and the width fills the screen.
        params.height = 285.dp2px()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = params
    }

    override fun createView(): Int {
        return R.layout.midm_df_bottom_remark
    }

    companion object {
        fun show(
                fm: FragmentManager, remarkStr: String?, maxNumber: Int = 100,
                callback: Callback
        ) {
            // Same as the next overload with the default button text.
            show(fm, remarkStr, maxNumber, "完成", callback)
        }


        fun show(
                fm: FragmentManager, remarkStr: String?, maxNumber: Int = 100,
                rightStr: String = "完成",
                callback: Callback
        ) {
            // `showNow` adds the fragment synchronously under this tag.
            getNew(remarkStr, maxNumber, rightStr, callback).showNow(fm, "DfBottomRemark")
        }

        fun show(fm: FragmentManager, remarkStr: String?, maxNumber: Int = 100, callback: OnCloseCallback): DfBottomRemark {
            return show(fm, remarkStr, maxNumber, "完成", callback)
        }

        fun show(
                fm: FragmentManager, remarkStr: String?,
                maxNumber: Int = 100, rightStr: String = "完成",
                callback: OnCloseCallback
        ): DfBottomRemark {
            val remark = getNew(remarkStr, maxNumber, rightStr, callback)
            remark.showNow(fm, "DfBottomRemark")
            // The instance is returned so the caller can dismiss it later.
            return remark
        }

        /**
         * The generic `R` lets both `Callback` and `OnCloseCallback` be accepted as `PCallback`.
         */
        private fun <R> getNew(
                remarkStr: String?,
                maxNumber: Int = 100, rightStr: String = "完成", callback: PCallback<R>
        ): DfBottomRemark {
            val remark = DfBottomRemark()
            val bundle = Bundle()
            bundle.putString("remarkStr", remarkStr)
            bundle.putInt("maxNumber", maxNumber)
            bundle.putString("rightStr", rightStr)
            remark.arguments = bundle
            remark.setCallback(callback)
            return remark
        }
    }

    /**
     * `R` is what confirm gets back: `Unit` for `Callback`, or a Boolean for `OnCloseCallback`
     * that says whether to close.
     */
    interface PCallback<R> {
        fun callback(remarkStr: String): R
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda.
     */
    fun interface Callback : PCallback<Unit>
    interface OnCloseCallback : PCallback<Boolean>
}
