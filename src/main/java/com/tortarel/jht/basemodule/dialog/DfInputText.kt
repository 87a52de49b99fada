/*
 * A two-button dialog fragment that shows a prompt, an editable text field and an optional note
 * below it. The companion's showNow packs every setting into the arguments Bundle and keeps the
 * callback as a plain field. The lazy properties read those arguments back. initView fills the
 * views from them, shows the keyboard after a short delay and wires both buttons. The right button
 * hands the trimmed text to the callback, whose return value decides whether the dialog closes.
 */
package com.tortarel.jht.basemodule.dialog

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText

//带输入框只有两个按钮的对话
class DfInputText : DFBase() {
    //提示内容
    private val oneContextStr: String by lazy { arguments?.getString("oneContextStr") ?: "" }

    //输入框hint
    private val inputHint: String by lazy { arguments?.getString("inputHint") ?: "" }

    //输入框下的提示内容
    private val hintStr: String by lazy { arguments?.getString("hintStr") ?: "" }

    //输入内容
    private val inputStr: String by lazy { arguments?.getString("inputStr") ?: "" }

    //输入框限制长度
    private val maxInputLength: Int by lazy { arguments?.getInt("maxInputLength", -1) ?: -1 }

    private val leftStr: String by lazy { arguments?.getString("leftStr") ?: "取消" }

    private val rightStr: String by lazy { arguments?.getString("rightStr") ?: "确定" }


    /**
     * These lookups go through requireView(), so they must only be touched once the view exists,
     * as they are in initView.
     */
    private val mOneContextTv: TextView by lazy { requireView().findViewById(R.id.one_context_tv) }
    private val mInputEt: CleanEditText by lazy { requireView().findViewById(R.id.input_et) }
    private val mHintTv: TextView by lazy { requireView().findViewById(R.id.hint_tv) }
    private val mLeftButtonTv: TextView by lazy { requireView().findViewById(R.id.left_button_tv) }
    private val mRightButtonTv: TextView by lazy { requireView().findViewById(R.id.right_button_tv) }


    private var mCallback: Callback? = null

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    override fun createView(): Int {
        return R.layout.bm_df_input_text
    }

    /**
     * Touching outside the dialog does not close it; only the buttons call dismiss().
     */
    override fun setOutClick() {
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun initView(view: View) {
        mOneContextTv.text = oneContextStr
        // The text is set before the length filter is installed, so a prefilled value longer than
        // the limit stays whole and only later typing is limited; e.g. limit 10 still accepts at
        // most 10 new characters.
        mInputEt.setText(inputStr)
        if (maxInputLength > 0) {
            mInputEt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxInputLength))
        }
        mInputEt.hint = inputHint
        // The 100 ms delay lets the dialog's window attach before the keyboard is requested; the
        // activity check skips the work if the fragment was detached meanwhile. The cursor is then
        // placed after any prefilled text.
        mInputEt.postDelayed({
            if (activity == null) return@postDelayed
            CommonUtils.showKeyboard(requireActivity(), mInputEt)
            if (inputStr.isNotEmpty()) {
                mInputEt.setSelection(inputStr.length)
            }
        }, 100)


        if (hintStr.isEmpty()) {
            mHintTv.setNewVisibility(View.GONE)
        } else {
            mHintTv.setNewVisibility(View.VISIBLE)
            mHintTv.text = hintStr
        }
        mLeftButtonTv.text = leftStr
        mRightButtonTv.text = rightStr

        mLeftButtonTv.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                if (activity == null) return@subscribe
                CommonUtils.closeKeyboard(requireActivity(), mInputEt)
                dismiss()
            }
        mRightButtonTv.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                if (activity == null) return@subscribe
                CommonUtils.closeKeyboard(requireActivity(), mInputEt)
                val str = mInputEt.text.toString().trim()
                // With no callback the dialog always closes; otherwise it closes only when
                // rightClick returns true, so returning false keeps it open.
                if (mCallback == null || mCallback?.rightClick(str) == true) {
                    dismiss()
                }
            }
    }

    interface Callback {
        /**
         * The default returns true, so implementers that don't override it get close-on-confirm.
         */
        fun rightClick(str: String): Boolean {
            return true
        }
    }

    companion object {
        @JvmStatic
        fun showNow(
            fm: FragmentManager,
            oneContextStr: String, inputHint: String, hintStr: String? = "", inputStr: String? = "", maxInputLength: Int = -1, callback: Callback
        ): DfInputText {
            // Forwards to the full overload with the default left and right button labels.
            return showNow(fm, oneContextStr, inputHint, hintStr, inputStr, maxInputLength, "取消", "确定", callback)
        }

        @JvmStatic
        fun showNow(
            fm: FragmentManager,
            oneContextStr: String, inputHint: String, hintStr: String? = "", inputStr: String? = "", maxInputLength: Int = -1,
            leftStr: String? = "取消", rightStr: String = "确定", callback: Callback
        ): DfInputText {
            // getNew takes hintStr before inputHint, unlike showNow, so the arguments are
            // reordered here on purpose.
            val tmp = getNew(oneContextStr, hintStr, inputHint, inputStr, maxInputLength, leftStr, rightStr, callback)
            tmp.showNow(fm, "DfInputNumber")
            return tmp
        }

        private fun getNew(
            oneContextStr: String,
            hintStr: String?, inputHint: String, inputStr: String?,
            maxInputLength: Int = -1,
            leftStr: String?,
            rightStr: String,
            callback: Callback?
        ): DfInputText {
            val bundle = Bundle()
            bundle.putString("oneContextStr", oneContextStr)
            // A null hintStr or leftStr is stored as null and read back through the elvis defaults
            // in the lazy properties.
            bundle.putString("hintStr", hintStr)
            bundle.putString("inputHint", inputHint)
            bundle.putString("inputStr", inputStr ?: "")
            bundle.putInt("maxInputLength", maxInputLength)
            bundle.putString("leftStr", leftStr)
            bundle.putString("rightStr", rightStr)

            val tmp = DfInputText()
            if (callback != null) {
                tmp.setCallback(callback)
            }
            tmp.arguments = bundle
            return tmp
        }
    }
}
