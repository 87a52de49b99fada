/*
 * Shows a dialog fragment that asks for a number and hands the typed text back through a Callback.
 * showNow builds the fragment with getNew: the display strings, the upper limit and any prefilled
 * value go into the arguments Bundle, while the callback is set directly on the instance. Lazy
 * properties read those arguments and find the views once initView runs. The right button passes
 * the text to rightClick and dismisses; the left button only closes the keyboard and dismisses.
 */
package com.tortarel.jht.basemodule.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.MaxCleanEditText

class DfInputNumber : DFBase() {

    companion object {

        @JvmStatic
        fun showNow(
            fm: FragmentManager,
            oneContextStr: String,
            inputHint: String,
            hintStr: String,
            callback: Callback
        ) {
            // Starts with an empty value and a cap of 99999999.99, and commits the fragment at
            // once under the tag "DfInputNumber".
            getNew(oneContextStr, hintStr, inputHint, 99999999.99, "", callback).showNow(fm, "DfInputNumber")
        }

        private fun getNew(
            oneContextStr: String,
            hintStr: String,
            inputHint: String,
            maxNumber: Double,
            inputNumber: String,
            callback: Callback? = null
        ) = DfInputNumber().apply {
            val bundle = Bundle().apply {
                putString("oneContextStr", oneContextStr)
                putString("hintStr", hintStr)
                putString("inputHint", inputHint)
                putDouble("maxNumber", maxNumber)
                putString("inputNumber", inputNumber)
            }
            if (callback != null) {
                this.setCallback(callback)
            }
            arguments = bundle
        }

    }

    /**
     * Kept only on this instance, not in the arguments, so it stays null unless getNew or
     * setCallback sets it.
     */
    private var mCallback: Callback? = null

    fun setCallback(callback: DfInputNumber.Callback) {
        this.mCallback = callback
    }

    override fun setOutClick() {
        // An outside tap does not close the dialog.
        dialog?.setCanceledOnTouchOutside(false)
    }

    private val oneContextStr by lazy {
        arguments?.getString("oneContextStr") ?: ""
    }
    private val inputHint by lazy {
        arguments?.getString("inputHint") ?: ""
    }
    private val hintStr by lazy {
        arguments?.getString("hintStr") ?: ""
    }
    private val maxNumber by lazy {
        // Falls back to 0.0 when the arguments are absent or lack the key.
        arguments?.getDouble("maxNumber", 0.0) ?: 0.0
    }
    private val inputNumber by lazy {
        arguments?.getString("inputNumber") ?: ""
    }
    /**
     * These lookups call requireView, so they are only safe to touch once the view exists, as in
     * initView.
     */
    private val mOneContextTv: TextView by lazy { requireView().findViewById(R.id.one_context_tv) }
    private val mInputEt: MaxCleanEditText by lazy { requireView().findViewById(R.id.input_et) }
    private val mHintTv: TextView by lazy { requireView().findViewById(R.id.hint_tv) }
    private val mLeftButtonTv: TextView by lazy { requireView().findViewById(R.id.left_button_tv) }
    private val mRightButtonTv: TextView by lazy { requireView().findViewById(R.id.right_button_tv) }

    override fun createView(): Int = R.layout.bm_df_input_number

    override fun initView(view: View) {
        mOneContextTv.text = oneContextStr
        mInputEt.setModule(2, maxNumber) { }
        mInputEt.setText(inputNumber)
        mInputEt.hint = inputHint
        // Open the keyboard shortly after the dialog is shown and put the cursor at the end
        mInputEt.postDelayed({
            // The delayed action can run after the fragment has left its activity; returning here
            // keeps requireActivity from throwing.
            activity ?: return@postDelayed
            CommonUtils.showKeyboard(requireActivity(), mInputEt)
            if (inputNumber.isNotEmpty()) {
                // For a prefilled "12.5", length 4 puts the cursor after the last digit.
                mInputEt.setSelection(inputNumber.length)
            }
        }, 100)
        if (hintStr.isEmpty()) {
            mHintTv.setNewVisibility(View.GONE)
        } else {
            mHintTv.setNewVisibility(View.VISIBLE)
            mHintTv.text = hintStr
        }
        mLeftButtonTv.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                activity ?: return@subscribe
                CommonUtils.closeKeyboard(requireActivity(), mInputEt)
                dismiss()
            }
        mRightButtonTv.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                activity ?: return@subscribe
                CommonUtils.closeKeyboard(requireActivity(), mInputEt)
                // The text is passed unparsed, so an empty field arrives as an empty string.
                mCallback?.rightClick(mInputEt.text.toString())
                dismiss()
            }
    }

    interface Callback {
        /**
         * Both methods have empty default bodies, so an implementer overrides only what it needs.
         */
        fun leftClick() {}
        fun rightClick(inputNumber: String) {}
    }

}
