/*
 * Makes the end icon clear the text when tapped. The one-argument constructor delegates to the
 * two-argument one, so every constructor registers this handler.
 */
package com.tortarel.jht.basemodule.widget.mytext

import android.content.Context
import android.util.AttributeSet

open class CleanTextView : ShowEndIconTextView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        setOnclickListener()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        setOnclickListener()
    }

    /**
     * 设置点击图标清空文本
     */
    private fun setOnclickListener() {
        setIconClick {
            // Setting null runs onTextChanged with empty text, which hides the icon.
            text = null
        }
    }
}
