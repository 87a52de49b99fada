package com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A hint bubble with one text next to an anchor view. Tapping it closes it and reports the tap;
 * it does not take the focus, so an input behind it keeps its keyboard.
 */
class BubbleOptionHintPopup private constructor(context: Context, private val hint: String) : PopupWindow(context) {

    companion object {
        @JvmStatic
        fun create(context: Context, hint: String): BubbleOptionHintPopup {
            return BubbleOptionHintPopup(context, hint)
        }
    }

    private val mBubbleLayout = BubbleLayout(context)
    private var mCallback: BubbleOptionHintPopupCallback? = null
    private var mClick: Runnable? = null

    init {
        val density = context.resources.displayMetrics.density
        mBubbleLayout.bubbleColor = Color.parseColor("#CC000000")
        mBubbleLayout.addView(TextView(context).apply {
            text = hint
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            val h = (12 * density).toInt()
            val v = (8 * density).toInt()
            setPadding(h, v, h, v)
        })
        mBubbleLayout.setOnClickListener {
            mCallback?.click(hint)
            mClick?.run()
            dismiss()
        }
        contentView = mBubbleLayout
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isFocusable = false
        isOutsideTouchable = true
        setOnDismissListener { mCallback?.dismiss() }
    }

    fun setItemClick(callback: BubbleOptionHintPopupCallback) {
        mCallback = callback
    }

    /** click runs when the bubble is tapped. */
    fun setItemClick(click: Runnable) {
        mClick = click
    }

    /** Placed as BubblePopup.showAs places its bubble. */
    fun showAs(anchor: View, anchorViewAlign: Int, bubbleSel: Int, translateXdp: Int, translateYdp: Int) {
        showBubble(this, mBubbleLayout, anchor, anchorViewAlign, bubbleSel, translateXdp, translateYdp)
    }
}
