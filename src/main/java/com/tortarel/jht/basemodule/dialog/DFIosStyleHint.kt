/*
 * Shows a centered confirmation dialog, built on DFBase, with an optional top image, one or two
 * message texts and up to two buttons. The companion factories pack every text, the image wrapped
 * in DFIosStyleImageModel, and the outside-touch flag into the fragment arguments. The callback is
 * only set on the instance field. When initView runs, the lazy properties read those arguments
 * back, and each empty string hides its view. A button click calls the matching callback method
 * and then dismisses the dialog.
 */
package com.tortarel.jht.basemodule.dialog

import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.model.DFIosStyleImageModel
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.setDefaultFromStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import java.io.Serializable

/**
 * iOS-style AlertDialog hint
 */
open class DFIosStyleHint : DFBase() {

    /**
     * Receives button clicks. It is not stored in the arguments, so only the instance it was set
     * on knows it. It is cleared in onDestroyView.
     */
    protected var mCallback: Callback? = null
    private lateinit var topIv: ImageView
    private lateinit var oneContextTv: TextView
    private lateinit var twoContextTv: TextView
    private lateinit var leftButtonTv: TextView
    /**
     * Protected so subclasses can reach it, unlike the other view fields.
     */
    protected lateinit var rightButtonTv: TextView
    private lateinit var checkBox: CheckBox
    private lateinit var bottomDivider: View

    /**
     * Read once, on first access. Missing arguments or a missing key give null, and then initView
     * leaves the top image as the layout defines it.
     */
    private val hintImage: DFIosStyleImageModel? by lazy {
        arguments?.getSerializable("hintImage") as? DFIosStyleImageModel
    }
    /**
     * Each text falls back to an empty string when the arguments or the key are missing, and an
     * empty text hides its view in initView.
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
    private val setCanceledOnTouchOutside: Boolean by lazy {
        arguments?.getBoolean("setCanceledOnTouchOutside") ?: false
    }

    /**
     * Both methods have empty default bodies, so an implementer may override only the button it
     * cares about.
     */
    interface Callback {
        fun leftClick() {

        }

        fun rightClick() {

        }
    }

    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the listener reference along with the view, so no click reaches it after this
        // point.
        this.mCallback = null
    }

    override fun createView() = R.layout.bm_df_ios_style_hint

    override fun initView(view: View) {
        topIv = view.findViewById(R.id.top_iv)
        hintImage?.let {
            topIv.setNewVisibility(View.VISIBLE)
            // Loads the image from the model's path, passing this fragment to
            // glideIntoAsBitmapPath.
            topIv.glideIntoAsBitmapPath(this, it.path)
        }
        oneContextTv = view.findViewById(R.id.one_context_tv)
        twoContextTv = view.findViewById(R.id.two_context_tv)
        leftButtonTv = view.findViewById(R.id.left_button_tv)
        rightButtonTv = view.findViewById(R.id.right_button_tv)
        checkBox = view.findViewById(R.id.radio_check)
        bottomDivider = view.findViewById(R.id.b_v)
        if (oneContextStr.isEmpty()) {
            oneContextTv.setNewVisibility(View.GONE)
        } else {
            // A text containing a line break is shown as plain text, because HTML parsing would
            // treat the break as ordinary whitespace. Any other text is parsed as HTML.
            oneContextTv.text = if (oneContextStr.contains("\n")) {
                oneContextStr
            } else {
                Html.fromHtml(oneContextStr)
            }
            // The first text is made bold only when a second text follows, so it reads as a title
            // over the second.
            if (twoContextStr.isNotEmpty()) {
                oneContextTv.setDefaultFromStyle(Typeface.BOLD)
            }
        }
        if (twoContextStr.isEmpty()) {
            twoContextTv.setNewVisibility(View.GONE)
        } else {
            // Texts longer than 100 characters are aligned to the start instead of keeping the
            // gravity set in the layout. For example, a 150-character message is start-aligned,
            // while a 100-character one is not.
            if (twoContextStr.length > 100) {
                twoContextTv.gravity = Gravity.START
            }
            twoContextTv.text = if (twoContextStr.contains("\n")) {
                twoContextStr
            } else {
                Html.fromHtml(twoContextStr)
            }
        }
        // A missing button of either kind also hides the divider b_v, so a single-button dialog
        // shows no divider.
        if (leftButtonStr.isEmpty()) {
            leftButtonTv.setNewVisibility(View.GONE)
            bottomDivider.setNewVisibility(View.GONE)
        } else {
            leftButtonTv.text = Html.fromHtml(leftButtonStr)
            // The callback runs before dismiss. With a null callback, the click still dismisses
            // the dialog.
            leftButtonTv.setOnClickListener {
                mCallback?.leftClick()
                dismiss()
            }
        }

        if (rightButtonStr.isEmpty()) {
            rightButtonTv.setNewVisibility(View.GONE)
            bottomDivider.setNewVisibility(View.GONE)
        } else {
            rightButtonTv.text = Html.fromHtml(rightButtonStr)
            rightButtonTv.setOnClickListener {
                mCallback?.rightClick()
                dismiss()
            }
        }
    }

    override fun setOutClick() {
        super.setOutClick()
        // Applies the flag from the arguments. Without the key it is false, so a touch outside
        // does not cancel the dialog.
        dialog?.setCanceledOnTouchOutside(setCanceledOnTouchOutside)
    }

    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        val point = Point()
        // The width is 70% of the display width, truncated, and the height wraps the content. For
        // example, a 1080-pixel-wide display gives (1080 * 0.7).toInt() = 756 pixels.
        window.windowManager.defaultDisplay.getSize(point)
        window.setLayout((point.x * 0.7).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {

        /**
         * Single-message form. It passes an empty second text, so only the first text shows, and
         * it stays non-bold.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            oneContextStr: String,
            leftButtonStr: String,
            rightButtonStr: String,
            callback: Callback? = null,
            setCanceledOnTouchOutside: Boolean = false
        ): DFIosStyleHint {
            return getNew(null, oneContextStr, "", leftButtonStr, rightButtonStr, callback, setCanceledOnTouchOutside)
        }

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            oneContextStr: String,
            twoContextStr: String,
            leftButtonStr: String,
            rightButtonStr: String,
            callback: Callback? = null,
            setCanceledOnTouchOutside: Boolean = false
        ): DFIosStyleHint {
            return getNew(
                null,
                oneContextStr,
                twoContextStr,
                leftButtonStr,
                rightButtonStr,
                callback,
                setCanceledOnTouchOutside
            )
        }

        /**
         * hintImage accepts any value. getNew wraps it in DFIosStyleImageModel, and initView loads
         * the image from that model's path.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            hintImage: Any,
            oneContextStr: String,
            leftButtonStr: String,
            rightButtonStr: String,
            callback: Callback? = null,
            setCanceledOnTouchOutside: Boolean = false
        ): DFIosStyleHint {
            return getNew(hintImage, oneContextStr, "", leftButtonStr, rightButtonStr, callback, setCanceledOnTouchOutside)
        }

        /**
         * Builds the dialog and stores all texts in its arguments.
         */
        private fun getNew(
            hintImage: Any?,
            oneContextStr: String,
            twoContextStr: String,
            leftButtonStr: String,
            rightButtonStr: String,
            callback: Callback?,
            setCanceledOnTouchOutside: Boolean = false,
        ): DFIosStyleHint {
            // Only a non-null image is stored, so the hintImage key is absent for text-only
            // dialogs.
            val args = Bundle().apply {
                hintImage?.let {
                    putSerializable("hintImage", DFIosStyleImageModel(it))
                }
                putString("oneContextStr", oneContextStr)
                putString("twoContextStr", twoContextStr)
                putString("leftButtonStr", leftButtonStr)
                putString("rightButtonStr", rightButtonStr)
                putBoolean("setCanceledOnTouchOutside", setCanceledOnTouchOutside)
            }
            return DFIosStyleHint().apply {
                callback?.let {
                    setCallback(it)
                }
                arguments = args
            }
        }


        /**
         * Each showNow overload builds the dialog through the matching newInstance form and adds
         * it synchronously under the tag "DFIosStyleHint".
         */
        @JvmStatic
        @JvmOverloads
        fun showNow(
            fm: FragmentManager, oneContextStr: String, leftButtonStr: String, rightButtonStr: String,
            callback: Callback? = null,
            setCanceledOnTouchOutside: Boolean = false
        ) {
            newInstance(
                oneContextStr, leftButtonStr, rightButtonStr, callback, setCanceledOnTouchOutside
            ).showNow(fm, "DFIosStyleHint")
        }

        @JvmStatic
        @JvmOverloads
        fun showNow(
            fm: FragmentManager, oneContextStr: String, twoContextStr: String, leftButtonStr: String, rightButtonStr: String,
            callback: Callback? = null,
            setCanceledOnTouchOutside: Boolean = false
        ) {
            newInstance(
                oneContextStr, twoContextStr, leftButtonStr, rightButtonStr, callback, setCanceledOnTouchOutside
            ).showNow(fm, "DFIosStyleHint")
        }

        @JvmStatic
        @JvmOverloads
        fun showNow(
            fm: FragmentManager, hintImage: Any, oneContextStr: String, leftButtonStr: String, rightButtonStr: String,
            callback: Callback? = null,
            setCanceledOnTouchOutside: Boolean = false
        ) {
            newInstance(
                hintImage, oneContextStr, leftButtonStr, rightButtonStr, callback, setCanceledOnTouchOutside
            ).showNow(fm, "DFIosStyleHint")
        }

        @JvmStatic
        @JvmOverloads
        fun showIKnow(
            fm: FragmentManager, oneMsg: String?,  twoMsg: String? = null,
            callback: Callback? = null,
            setCanceledOnTouchOutside: Boolean = false
        ) {
            // Shows nothing when the first message is null or empty.
            if (oneMsg.isNullOrEmpty()) {
                return
            }
           // Both branches pass an empty left text and a fixed right label, so only the right
           // button shows and the divider is hidden. The second message is used only when it is
           // non-empty.
           if ( twoMsg.isNullOrEmpty()){
               showNow(fm, oneMsg, "", "\u6211\u77e5\u9053\u4e86", callback, setCanceledOnTouchOutside)
           }else{
               showNow(fm, oneMsg, twoMsg,"" , "\u6211\u77e5\u9053\u4e86", callback, setCanceledOnTouchOutside)
           }

        }
    }
}
