package com.tortarel.jht.basemodule.widget.myedittext.clean

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * An input field with a clear icon at its end, shown while it has focus and text; tapping the icon
 * empties the field (or runs the block given to setIconClick). Icon and size come from the
 * ShowEndIconEditText attributes (end_ic, end_ic_width, end_ic_height).
 */
open class CleanEditText : AppCompatEditText {

    private val mEndIcon: EndIcon

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        mEndIcon = EndIcon(this, attributeSet)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        mEndIcon = EndIcon(this, attrs)
    }

    fun setIconClick(block: () -> Unit) {
        mEndIcon.iconClick = block
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // The superclass constructor calls this before mEndIcon exists.
        @Suppress("SENSELESS_COMPARISON")
        if (mEndIcon != null) mEndIcon.update()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        mEndIcon.update()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (mEndIcon.onTouch(event)) return true
        return super.onTouchEvent(event)
    }
}
