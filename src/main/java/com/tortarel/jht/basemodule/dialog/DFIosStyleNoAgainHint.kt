/*
 * Shows an iOS-styled hint dialog with one HTML-formatted message, up to two buttons and a
 * toggleable "no show again" row. The row's selected state is passed to whichever button callback
 * fires. showNow puts the strings into the arguments, shows the dialog, and only then sets the
 * callback. Views are looked up lazily from the fragment's view. initView hides the views for
 * empty strings, subscribes to clicks through preventMultipointNo bound to viewLifecycleOwner, and
 * dismisses after a button's callback.
 */
package com.tortarel.jht.basemodule.dialog

import android.graphics.Point
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo

class DFIosStyleNoAgainHint : DFBase() {
    companion object {

        /**
         * Setting the callback after showNow still reaches the buttons, because the click handlers
         * look up mCallback only when a click arrives.
         */
        fun showNow(fm: FragmentManager, oneContextStr: String, leftButtonStr: String, rightButtonStr: String, callback: Callback) {
            newInstance(oneContextStr, leftButtonStr, rightButtonStr).apply {
                showNow(fm, "DFIosStyleNoAgainHint")
                setCallback(callback)
            }
        }

        /**
         * Only the strings go into the arguments, so after recreation the dialog keeps its texts
         * but has no callback.
         */
        private fun newInstance(oneContextStr: String, leftButtonStr: String, rightButtonStr: String): DFIosStyleNoAgainHint {
            val b = Bundle()
            b.putString("oneContextStr", oneContextStr)
            b.putString("leftButtonStr", leftButtonStr)
            b.putString("rightButtonStr", rightButtonStr)
            return DFIosStyleNoAgainHint().apply {
                arguments = b
            }
        }
    }

    private val oneContextStr: String by lazy {
        arguments?.getString("oneContextStr") ?: ""
    }
    private val leftButtonStr: String by lazy {
        arguments?.getString("leftButtonStr") ?: ""

    }
    private val rightButtonStr: String by lazy {
        arguments?.getString("rightButtonStr") ?: ""
    }
    private var mCallback: Callback? = null
    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mCallback = null
    }

    override fun createView(): Int = R.layout.bm_df_ios_style_no_again_hint
    /**
     * Each lookup calls requireView, so these must not be touched before the view exists.
     */
    private val mOneContextTv by lazy { requireView().findViewById<TextView>(R.id.one_context_tv) }
    private val mNoShowAgainLl by lazy { requireView().findViewById<LinearLayout>(R.id.no_show_again_ll) }
    private val mLeftButtonTv by lazy { requireView().findViewById<TextView>(R.id.left_button_tv) }
    private val mBV by lazy { requireView().findViewById<View>(R.id.b_v) }
    private val mRightButtonTv by lazy { requireView().findViewById<TextView>(R.id.right_button_tv) }
    override fun initView(view: View) {
        if (oneContextStr.isEmpty()) {
            mOneContextTv.setNewVisibility(View.GONE)
        } else {
            mOneContextTv.text = Html.fromHtml(oneContextStr)
        }

        // A missing button also hides the divider mBV, since the divider only sits between two
        // buttons.
        if (leftButtonStr.isEmpty()) {
            mLeftButtonTv.setNewVisibility(View.GONE)
            mBV.setNewVisibility(View.GONE)
        } else {
            mLeftButtonTv.text = Html.fromHtml(leftButtonStr)
            mLeftButtonTv.preventMultipointNo(viewLifecycleOwner).subscribe {
                // Reads the row's selected flag at click time, so it reflects the user's last
                // toggle.
                mCallback?.leftClick(mNoShowAgainLl.isSelected)
                dismiss()
            }
        }

        if (rightButtonStr.isEmpty()) {
            mRightButtonTv.setNewVisibility(View.GONE)
            mBV.setNewVisibility(View.GONE)
        } else {
            mRightButtonTv.text = Html.fromHtml(rightButtonStr)
            mRightButtonTv.preventMultipointNo(viewLifecycleOwner).subscribe {
                mCallback?.rightClick(mNoShowAgainLl.isSelected)
                dismiss()
            }
        }
        // The row's own selected state is the only place the choice is kept. It is not written to
        // the arguments, so a recreated dialog starts from the layout's initial state.
        mNoShowAgainLl.preventMultipointNo(viewLifecycleOwner).subscribe {
            mNoShowAgainLl.isSelected = !mNoShowAgainLl.isSelected
        }
    }

    override fun setOutClick() {
        super.setOutClick()
        this.isCancelable = false
    }

    /**
     * Uses the same 70% width rule: a 720-pixel-wide display gives a 504-pixel-wide window.
     */
    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        val point = Point()
        window.windowManager.defaultDisplay.getSize(point)
        window.setLayout((point.x * 0.7).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Both methods have empty default bodies, so a caller may implement only one button.
     */
    interface Callback {

        fun leftClick(isNoShowAgain: Boolean) {}

        fun rightClick(isNoShowAgain: Boolean) {}
    }

}
