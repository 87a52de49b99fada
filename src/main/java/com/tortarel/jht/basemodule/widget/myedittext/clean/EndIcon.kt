/*
 * Drives the end compound drawable of an EditText as a clear button. Construction reads the
 * drawable and its size from the ShowEndIconEditText attributes and calls update once. The field
 * that owns it calls update on each text and focus change and offers each touch to onTouch before
 * handling the touch itself.
 */
package com.tortarel.jht.basemodule.widget.myedittext.clean

import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.utils.kotlin.dp2px

/**
 * The clear icon of CleanEditText and MaxCleanEditText: at the end of the field while it is
 * enabled, focused and not empty; a tap on it (on release) empties the field, or runs iconClick.
 */
internal class EndIcon(private val editText: EditText, attributeSet: AttributeSet?) {

    var iconClick: (() -> Unit)? = null

    private val drawable: Drawable
    private val width: Int
    private val height: Int

    init {
        val context = editText.context
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ShowEndIconEditText)
        drawable = typedArray.getDrawable(R.styleable.ShowEndIconEditText_end_ic)
            ?: ContextCompat.getDrawable(context, R.drawable.icon_close_circle)!!
        width = typedArray.getDimension(R.styleable.ShowEndIconEditText_end_ic_width, 20.dp2px().toFloat()).toInt()
        height = typedArray.getDimension(R.styleable.ShowEndIconEditText_end_ic_height, 20.dp2px().toFloat()).toInt()
        typedArray.recycle()
        update()
    }

    fun update() {
        val show = editText.isEnabled && editText.isFocused && !editText.text.isNullOrEmpty()
        drawable.setBounds(0, 0, width, height)
        val drawables = editText.compoundDrawables
        // Only the end (right) slot is swapped; the start, top and bottom drawables set elsewhere
        // are kept.
        editText.setCompoundDrawables(drawables[0], drawables[1], if (show) drawable else null, drawables[3])
    }

    fun onTouch(event: MotionEvent?): Boolean {
        if (event == null || event.action != MotionEvent.ACTION_UP) return false
        if (editText.compoundDrawables[2] == null) return false
        val x = event.x
        // The hit area runs from the start of the right compound padding (which includes the
        // drawable) to the right edge: width 300 with compoundPaddingRight 50 gives x from 250 to
        // 300; y is not checked.
        if (x < editText.width - editText.compoundPaddingRight || x > editText.width) return false
        val block = iconClick
        if (block != null) block() else editText.setText("")
        return true
    }
}
