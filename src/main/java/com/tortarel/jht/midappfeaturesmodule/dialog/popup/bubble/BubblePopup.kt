/*
 * Builds a popup menu inside a BubbleLayout and places it next to an anchor. Items live in mList
 * as BubblePopupModel. refreshItems turns each item into a row, either a plain TextView or an
 * inflated custom layout, and wires its click to the callback held at that moment. Setting a
 * callback or replacing the list therefore rebuilds every row. showBubble, which
 * BubbleOptionHintPopup also uses, picks the arrow side from the placement, measures the bubble,
 * computes its screen position and aims the arrow at the anchor before showing the popup.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.tortarel.jht.midappfeaturesmodule.model.model.BubblePopupModel

/**
 * A bubble menu next to an anchor view: one row per item, tapping a row closes the bubble and
 * reports the item to the callback set by setItemClick.
 */
class BubblePopup private constructor(
    private val context: Context,
    list: List<BubblePopupModel>
) : PopupWindow(context) {

    companion object {
        /** Items are the given texts. */
        @JvmStatic
        fun create(activity: Context, list: ArrayList<String>): BubblePopup {
            return BubblePopup(activity, list.map { BubblePopupModel(it) })
        }

        /** Items are the models; one with resLayoutId is drawn with that layout. */
        @JvmStatic
        fun createCustomView(context: Context, list: ArrayList<BubblePopupModel>): BubblePopup {
            return BubblePopup(context, list)
        }
    }

    /**
     * A copy, so later changes to the caller's list do not reach the popup until changData is
     * called.
     */
    private val mList = ArrayList(list)
    private var mCallback: BubblePopupBaseCallback? = null
    private val mBubbleLayout = BubbleLayout(context)
    private val mItemLl = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        mBubbleLayout.addView(ScrollView(context).apply { addView(mItemLl) })
        contentView = mBubbleLayout
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Because the popup is focusable and accepts outside touches, a tap outside the bubble
        // closes it.
        isFocusable = true
        isOutsideTouchable = true
        refreshItems()
    }

    fun setItemClick(callback: BubblePopupCallback): BubblePopup = setCallback(callback)

    fun setItemClick(callback: BubblePopupModelCallback): BubblePopup = setCallback(callback)

    private fun setCallback(callback: BubblePopupBaseCallback): BubblePopup {
        mCallback = callback
        // Rows capture the callback when they are built, so they are rebuilt to use the new one.
        // Returning this allows chained calls.
        refreshItems()
        return this
    }

    /** Replaces the items of a popup that may be showing. */
    fun changData(list: ArrayList<BubblePopupModel>) {
        mList.clear()
        mList.addAll(list)
        refreshItems()
    }

    /**
     * anchorViewAlign places the bubble vertically (YGravity: 1 above, 2 below the anchor),
     * bubbleSel horizontally (XGravity: 0 centred on it, 3 / 4 lined up with its left / right
     * edge); the translations move it by that many px.
     */
    fun showAs(anchor: View, anchorViewAlign: Int, bubbleSel: Int, translateXdp: Int, translateYdp: Int) {
        showBubble(this, mBubbleLayout, anchor, anchorViewAlign, bubbleSel, translateXdp, translateYdp)
    }

    private fun refreshItems() {
        mItemLl.removeAllViews()
        val callback = mCallback
        mList.forEach { model ->
            val layoutId = model.resLayoutId
            val itemView = if (layoutId != null) {
                // With attachToRoot false, the layout's params are resolved against mItemLl, but
                // the view is added below just like the text rows.
                LayoutInflater.from(context).inflate(layoutId, mItemLl, false)
            } else {
                TextView(context).apply {
                    text = model.id
                    setTextColor(Color.parseColor("#333333"))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    val h = dp(16)
                    val v = dp(10)
                    setPadding(h, v, h, v)
                    minWidth = dp(96)
                }
            }
            // A BubblePopupUiCallback receives each row before it is added, so it can fill custom
            // layouts from the model.
            if (callback is BubblePopupUiCallback) {
                callback.refreshItemView(itemView, model)
            }
            itemView.setOnClickListener {
                // The popup closes before the callback runs. BubblePopupCallback receives only the
                // id and BubblePopupModelCallback the whole model; any other callback type gets no
                // click.
                dismiss()
                when (callback) {
                    is BubblePopupCallback -> callback.click(model.id)
                    is BubblePopupModelCallback -> callback.click(model)
                }
            }
            mItemLl.addView(itemView)
        }
    }

    /**
     * The result is truncated: with density 2.75, dp(16) is 44.
     */
    private fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).toInt()
}

/**
 * Shows popup with its bubble placed against anchor (see BubblePopup.showAs) and points the arrow
 * at the anchor's centre.
 */
internal fun showBubble(
    popup: PopupWindow, bubble: BubbleLayout, anchor: View,
    yGravity: Int, xGravity: Int, translateX: Int, translateY: Int
) {
    // The arrow sits on the side facing the anchor: a bubble above gets it on its bottom edge, and
    // one below on its top. Side placements are checked only when the vertical gravity is neither.
    bubble.arrowDirection = when {
        yGravity == YGravity.ABOVE -> TriangleDrawable.BOTTOM
        yGravity == YGravity.BELOW -> TriangleDrawable.TOP
        xGravity == XGravity.LEFT -> TriangleDrawable.RIGHT
        xGravity == XGravity.RIGHT -> TriangleDrawable.LEFT
        else -> 0
    }
    // The direction is set before measuring because it changes the padding and so the measured
    // size. UNSPECIFIED lets the bubble take its natural size.
    bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    val w = bubble.measuredWidth
    val h = bubble.measuredHeight
    val location = IntArray(2)
    anchor.getLocationOnScreen(location)
    val ax = location[0]
    val ay = location[1]
    // These are screen coordinates, and the default case centres the bubble on the anchor.
    var x = when (xGravity) {
        XGravity.LEFT -> ax - w
        XGravity.RIGHT -> ax + anchor.width
        XGravity.ALIGN_LEFT -> ax
        XGravity.ALIGN_RIGHT -> ax + anchor.width - w
        else -> ax + (anchor.width - w) / 2
    } + translateX
    val y = when (yGravity) {
        YGravity.ABOVE -> ay - h
        YGravity.BELOW -> ay + anchor.height
        YGravity.ALIGN_TOP -> ay
        YGravity.ALIGN_BOTTOM -> ay + anchor.height - h
        else -> ay + (anchor.height - h) / 2
    } + translateY
    val screenWidth = anchor.resources.displayMetrics.widthPixels
    // Keeps the bubble on screen horizontally. With a 1080 px screen and a 300 px bubble, x 900
    // becomes 780, and a negative x becomes 0.
    if (x + w > screenWidth) x = screenWidth - w
    if (x < 0) x = 0
    // Measured from the bubble's left or top after clamping, so the arrow still points at the
    // anchor's centre when the bubble was pushed sideways. For example, an anchor at x 400 that is
    // 100 wide, with the bubble at x 380, gives 70.
    bubble.arrowPosition = if (bubble.arrowDirection == TriangleDrawable.LEFT || bubble.arrowDirection == TriangleDrawable.RIGHT) {
        (ay + anchor.height / 2 - y).toFloat()
    } else {
        (ax + anchor.width / 2 - x).toFloat()
    }
    // NO_GRAVITY makes x and y offsets from the screen's top-left corner.
    popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
}
