/*
 * Shows a full-width input dialog at the bottom of the screen, filled with a starting string, and
 * passes the edited text to a callback when the confirm view is tapped. showNow puts the starting
 * text in the fragment arguments, shows the dialog at once and then attaches the callback.
 * initView fills the edit field, puts the cursor at the end, opens the keyboard after a short
 * delay and wires the confirm click. setDialogParams sizes and places the window, and createView
 * supplies the layout.
 */
package com.tortarel.jht.midappfeaturesmodule.widget

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.midappfeaturesmodule.R

class DFOnlyInputText : DFBase() {
    companion object {
        fun showNow(fm: FragmentManager, inputStr: String, callback: Callback): DFOnlyInputText {
            return DFOnlyInputText().also {
                it.arguments = Bundle().apply {
                    putString("inputStr", inputStr)
                }
            }.apply {
                showNow(fm, "DFOnlyInputText")
                setCallback(callback)
            }
        }
    }

    /**
     * Falls back to an empty string when there are no arguments or no such key, so the field
     * starts empty and the cursor is placed at 0.
     */
    private val mInputStr by lazy { arguments?.getString("inputStr") ?: "" }

    /**
     * Looked up on first use through requireView, so it must only be read once the view exists, as
     * initView does.
     */
    private val mEt by lazy { requireView().findViewById<CleanEditText>(R.id.et) }

    private val mEnsureTv by lazy { requireView().findViewById<TextView>(R.id.ensure_tv) }

    private var mCallback: Callback? = null

    fun setCallback(callback: Callback){
        mCallback = callback
    }

    interface Callback{
        /**
         * The default returns true, but the confirm handler ignores the returned value and
         * dismisses either way.
         */
        fun callback(str: String):Boolean{
            return true
        }
    }

    override fun initView(view: View) {
        mEt.setText(mInputStr)
        mEt.setSelection(mInputStr.length)
        // The keyboard is requested 100 ms later rather than at once; if the fragment has no
        // activity by then, nothing happens.
        mEt.postDelayed({
            activity?.apply {
                CommonUtils.showKeyboard(this, mEt)
            }
        }, 100)

        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // The text is read at click time and the callback runs before dismiss; with no
            // callback set, the dialog just closes.
            mCallback?.callback(mEt.text.toString())
            dismiss()
        }
    }

    override fun setDialogParams(window: Window) {
        window.attributes = window.attributes.apply {
            height = 66.dp2px()
            width = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.BOTTOM
            windowAnimations = R.style.anim_bottom_top_250
        }
    }

    override fun createView(): Int {
        return R.layout.midm_df_handover_only_input_text
    }
}
