/*
 * Draws a filled rounded rectangle with a triangular arrow behind its child views. The arrow side
 * gets padding equal to the arrow height, so the children sit inside the box and the arrow fills
 * the padding out to the view's edge. Changing arrowDirection resets that padding, while
 * arrowPosition and bubbleColor only need a redraw. onDraw rebuilds one Path each time from the
 * current size, padding and arrow settings.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A rounded box with an arrow on one side (TriangleDrawable.TOP/BOTTOM/LEFT/RIGHT, or 0 for none).
 * The padding on the arrow side leaves room for the arrow; arrowPosition is the arrow's centre
 * along that side in px, or -1 for the middle.
 */
class BubbleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    /**
     * The arrow is 12 dp wide and 6 dp deep, and the corners are 4 dp; with density 2 these are
     * 24, 12 and 8 px.
     */
    private val mArrowWidth = 12 * density
    private val mArrowHeight = 6 * density
    private val mRadius = 4 * density
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val mPath = Path()

    var arrowDirection: Int = TriangleDrawable.BOTTOM
        set(value) {
            field = value
            updatePadding()
        }

    var arrowPosition: Float = -1f
        set(value) {
            field = value
            invalidate()
        }

    var bubbleColor: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    init {
        // A FrameLayout skips onDraw unless this flag is cleared, and the bubble is painted in
        // onDraw.
        setWillNotDraw(false)
        updatePadding()
    }

    private fun updatePadding() {
        val h = mArrowHeight.toInt()
        setPadding(
            if (arrowDirection == TriangleDrawable.LEFT) h else 0,
            if (arrowDirection == TriangleDrawable.TOP) h else 0,
            if (arrowDirection == TriangleDrawable.RIGHT) h else 0,
            if (arrowDirection == TriangleDrawable.BOTTOM) h else 0
        )
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The box is the area inside the padding. The arrow tip reaches the view's edge, at 0 or
        // at the full width or height.
        val box = RectF(paddingLeft.toFloat(), paddingTop.toFloat(), w - paddingRight, h - paddingBottom)
        mPath.reset()
        mPath.addRoundRect(box, mRadius, mRadius, Path.Direction.CW)
        val half = mArrowWidth / 2
        val vertical = arrowDirection == TriangleDrawable.LEFT || arrowDirection == TriangleDrawable.RIGHT
        val length = if (vertical) box.height() else box.width()
        // The arrow stays clear of the rounded corners.
        val min = mRadius + half
        val max = length - mRadius - half
        // With density 2 and a 200 px box, at is kept within 20..180, so 5 becomes 20 and -1 gives
        // 100. A box shorter than 40 px along the arrow side puts the arrow in the middle.
        val at = if (arrowPosition < 0 || max < min) length / 2 else arrowPosition.coerceIn(min, max)
        // Direction 0 matches no branch and draws the box alone.
        when (arrowDirection) {
            TriangleDrawable.TOP -> {
                mPath.moveTo(box.left + at - half, box.top)
                mPath.lineTo(box.left + at, 0f)
                mPath.lineTo(box.left + at + half, box.top)
            }
            TriangleDrawable.BOTTOM -> {
                mPath.moveTo(box.left + at - half, box.bottom)
                mPath.lineTo(box.left + at, h)
                mPath.lineTo(box.left + at + half, box.bottom)
            }
            TriangleDrawable.LEFT -> {
                mPath.moveTo(box.left, box.top + at - half)
                mPath.lineTo(0f, box.top + at)
                mPath.lineTo(box.left, box.top + at + half)
            }
            TriangleDrawable.RIGHT -> {
                mPath.moveTo(box.right, box.top + at - half)
                mPath.lineTo(w, box.top + at)
                mPath.lineTo(box.right, box.top + at + half)
            }
        }
        mPath.close()
        mPaint.color = bubbleColor
        // Painted in onDraw, the bubble lies under the children, which are drawn afterwards.
        canvas.drawPath(mPath, mPaint)
        super.onDraw(canvas)
    }
}
