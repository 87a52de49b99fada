/*
 * Builds an iOS-styled confirmation dialog with up to two HTML-formatted text lines and up to two
 * buttons. The companion's showNow overloads put the strings into the fragment arguments and
 * attach an optional callback. The lazy properties read those arguments back. initView hides every
 * view whose string is empty and wires each visible button to the callback and then to dismiss.
 * The callback is kept only in a field, not in the arguments, and onDestroyView clears it.
 */
package com.tortarel.jht.basemodule.dialog

import android.graphics.Point
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.model.DFIosStyleImageModel
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility

class DFIosStyleContentHint : DFBase() {

    companion object {

        /**
         * Single-text variant: it passes an empty second text, so initView hides the second line.
         */
        @JvmStatic
        @JvmOverloads
        fun showNow(fm: FragmentManager, oneContextStr: String, leftButtonStr: String, rightButtonStr: String, callback: Callback? = null) {
            getNew(oneContextStr, "", leftButtonStr, rightButtonStr, callback).showNow(fm, "DFIosStyleContentHint")
        }

        @JvmStatic
        @JvmOverloads
        fun showNow(fm: FragmentManager, oneContextStr: String, twoContextStr: String, leftButtonStr: String, rightButtonStr: String, callback: Callback? = null) {
            getNew(oneContextStr, twoContextStr, leftButtonStr, rightButtonStr, callback).showNow(fm, "DFIosStyleContentHint")
        }

        /**
         * Everything except the callback goes into the Bundle, so the strings are restored with
         * the fragment. The callback is set directly on this instance and is absent from a
         * recreated dialog.
         */
        private fun getNew(oneContextStr: String, twoContextStr: String, leftButtonStr: String, rightButtonStr: String, callback: Callback?): DFIosStyleContentHint {
            val bundle = Bundle()
            bundle.putString("oneContextStr", oneContextStr)
            bundle.putString("twoContextStr", twoContextStr)
            bundle.putString("leftButtonStr", leftButtonStr)
            bundle.putString("rightButtonStr", rightButtonStr)
            return DFIosStyleContentHint().apply {
                callback?.let {
                    setCallback(it)
                }
                setArguments(bundle)
            }
        }
    }

    private val hintImage: DFIosStyleImageModel? by lazy {
        arguments?.getSerializable("hintImage") as? DFIosStyleImageModel
    }
    /**
     * A missing argument falls back to an empty string, which initView treats like a deliberately
     * blank value and hides the view.
     */
    private val oneContextStr: String by lazy {
        arguments?.getString("oneContextStr") ?: ""
    }
    private val twoContextStr: String by lazy {
        arguments?.getString("twoContextStr") ?: ""
    }
    private val leftButtonStr: String by lazy {
        arguments?.getString("leftButtonStr") ?: ""

    }
    private val rightButtonStr: String by lazy {
        arguments?.getString("rightButtonStr") ?: ""
    }
    /**
     * The button listeners read this field only when a click arrives. After onDestroyView, or on a
     * recreated dialog, a click just dismisses.
     */
    private var mCallback: Callback? = null
    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mCallback = null
    }

    override fun createView(): Int = R.layout.bm_df_ios_style_content_hint


    private lateinit var oneContextTv: TextView
    private lateinit var twoContextTv: TextView
    private lateinit var leftButtonTv: TextView
    private lateinit var rightButtonTv: TextView
    private lateinit var buttonDivider: View
    override fun initView(view: View) {

        oneContextTv = view.findViewById(R.id.one_context_tv)
        twoContextTv = view.findViewById(R.id.two_context_tv)
        leftButtonTv = view.findViewById(R.id.left_button_tv)
        rightButtonTv = view.findViewById(R.id.right_button_tv)

        buttonDivider = view.findViewById(R.id.b_v)

        if (oneContextStr.isEmpty()) {
            oneContextTv.setNewVisibility(View.GONE)
        } else {
            oneContextTv.text = Html.fromHtml(oneContextStr)
        }

        if (twoContextStr.isEmpty()) {
            twoContextTv.setNewVisibility(View.GONE)
        } else {
            twoContextTv.text = Html.fromHtml(twoContextStr)
        }

        // The divider separates the two buttons, so it is hidden as soon as either one is missing.
        // For example, left "" with right "OK" shows only the right button and no divider.
        if (leftButtonStr.isEmpty()) {
            leftButtonTv.setNewVisibility(View.GONE)
            buttonDivider.setNewVisibility(View.GONE)
        } else {
            leftButtonTv.text = Html.fromHtml(leftButtonStr)
            // The callback runs before dismiss, so it is notified while the dialog is still
            // showing.
            leftButtonTv.setOnClickListener {
                mCallback?.leftClick()
                dismiss()
            }
        }

        if (rightButtonStr.isEmpty()) {
            rightButtonTv.setNewVisibility(View.GONE)
            buttonDivider.setNewVisibility(View.GONE)
        } else {
            rightButtonTv.text = Html.fromHtml(rightButtonStr)
            rightButtonTv.setOnClickListener {
                mCallback?.rightClick()
                dismiss()
            }
        }
    }

    /**
     * Makes the dialog non-cancelable, so back presses and outside touches do not close it and the
     * user has to answer through a button.
     */
    override fun setOutClick() {
        super.setOutClick()
        isCancelable = false
    }

    /**
     * Sizes the window to 70% of the display width, truncated to an int. On a 1080-pixel-wide
     * display that is 756 pixels, and the height follows the content.
     */
    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        val point = Point()
        window.windowManager.defaultDisplay.getSize(point)
        window.setLayout((point.x * 0.7).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Both methods have empty default bodies, so a caller can override only the button it cares
     * about.
     */
    interface Callback {

        fun leftClick() {}

        fun rightClick() {}
    }

}
