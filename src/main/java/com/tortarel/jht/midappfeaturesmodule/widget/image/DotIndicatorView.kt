package com.tortarel.jht.midappfeaturesmodule.widget.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View

/**
 * One round dot of a page indicator, filled with the colour of the drawable it is given.
 */
class DotIndicatorView(context: Context) : View(context) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setDrawable(drawable: Drawable) {
        mPaint.color = (drawable as? ColorDrawable)?.color ?: Color.WHITE
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, mPaint)
    }
}
