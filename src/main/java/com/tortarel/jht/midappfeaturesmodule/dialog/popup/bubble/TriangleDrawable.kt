/*
 * Draws a solid triangle inside the drawable's bounds, with its tip at the middle of the side
 * named by arrowDirection and its base along the opposite side. mPaint keeps the colour given at
 * construction, and setAlpha and setColorFilter change that paint, so they take effect on the next
 * draw.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A solid triangle that fills the view's bounds and points to one side, used as the arrow of a
 * bubble: TriangleDrawable(TriangleDrawable.BOTTOM, Color.WHITE).
 */
class TriangleDrawable(private val arrowDirection: Int, bgColor: Int) : Drawable() {

    companion object {
        /**
         * Any value other than these four is drawn as BOTTOM, since draw's else branch takes it.
         */
        const val TOP = 12
        const val BOTTOM = 13
        const val LEFT = 14
        const val RIGHT = 15
    }

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = bgColor
        style = Paint.Style.FILL
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val path = Path()
        // Each branch goes from one base corner to the tip and on to the other base corner, and
        // close() adds the base edge. For example, bounds (0,0,20,10) with TOP give (0,10),
        // (10,0), (20,10).
        when (arrowDirection) {
            TOP -> {
                path.moveTo(b.left.toFloat(), b.bottom.toFloat())
                path.lineTo(b.exactCenterX(), b.top.toFloat())
                path.lineTo(b.right.toFloat(), b.bottom.toFloat())
            }
            LEFT -> {
                path.moveTo(b.right.toFloat(), b.top.toFloat())
                path.lineTo(b.left.toFloat(), b.exactCenterY())
                path.lineTo(b.right.toFloat(), b.bottom.toFloat())
            }
            RIGHT -> {
                path.moveTo(b.left.toFloat(), b.top.toFloat())
                path.lineTo(b.right.toFloat(), b.exactCenterY())
                path.lineTo(b.left.toFloat(), b.bottom.toFloat())
            }
            else -> {
                path.moveTo(b.left.toFloat(), b.top.toFloat())
                path.lineTo(b.exactCenterX(), b.bottom.toFloat())
                path.lineTo(b.right.toFloat(), b.top.toFloat())
            }
        }
        path.close()
        canvas.drawPath(path, mPaint)
    }

    override fun setAlpha(alpha: Int) {
        mPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.colorFilter = colorFilter
    }

    /**
     * Reports TRANSLUCENT whatever the colour, because the corners of the bounds outside the
     * triangle are never painted.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
