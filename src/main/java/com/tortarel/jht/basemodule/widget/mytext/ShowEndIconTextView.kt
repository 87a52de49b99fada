/*
 * Shows a drawable in the right compound slot while the text is non-empty and the view is enabled.
 * An up-touch on that area calls mIconClick instead of normal touch handling. init reads the
 * drawable and its size from styled attributes, defaulting to a close-circle icon at 20 dp. Text
 * and focus changes both go through showClear, which sizes the drawable and swaps it in or out.
 */
package com.tortarel.jht.basemodule.widget.mytext

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.utils.kotlin.dp2px

/**
 * title: 支持设置 Right Drawable 的 TextView
 */
open class ShowEndIconTextView : AppCompatTextView {
    /**
     * TextView's constructor can call onTextChanged before init assigns this, so showClear checks
     * isInitialized first.
     */
    lateinit var mShowDrawable: Drawable

    private var mShowIcWidth = 20.dp2px()

    private var mShowIcHeight = 20.dp2px()

    var mIconClick: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init(attributeSet)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    fun setIconClick(block: () -> Unit) {
        mIconClick = block
    }

    //获取编辑框的图片
    private fun init(attributeSet: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attributeSet, R.styleable.ShowEndIconEditText
        )
        mShowDrawable = typedArray.getDrawable(R.styleable.ShowEndIconEditText_end_ic)
            ?: context.resources.getDrawable(R.drawable.icon_close_circle)
        // getDimension returns pixels, and toInt drops any fraction.
        mShowIcWidth = typedArray.getDimension(
            R.styleable.ShowEndIconEditText_end_ic_width,
            20.dp2px().toFloat()
        ).toInt()
        mShowIcHeight =
            typedArray.getDimension(
                R.styleable.ShowEndIconEditText_end_ic_height,
                20.dp2px().toFloat()
            ).toInt()

        typedArray.recycle()
    }

    /**
     * 当输入的内容发生变化时，会执行这个方法
     *
     * @param text   输入框中的内容
     * @param start  控件内容开始的位置
     * @param before controls ready to be replaced from the start position Number of characters
     * @param count  The number of new characters added after the start position
     */
    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(text, start, before, count)
        showClear(!(text == null || text.isEmpty()))
    }

    private fun showClear(show: Boolean) {
        if (!this::mShowDrawable.isInitialized) return
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to the
        // configured size here.
        mShowDrawable.setBounds(0, 0, mShowIcWidth, mShowIcHeight)
        val endVar =
            if (show && isEnabled) mShowDrawable else null
        // The null arguments also clear any left, top or bottom drawable.
        setCompoundDrawables(null, null, endVar, null)
    }

    /**
     * 当焦点有变化时，会执行这个方法
     */
    override fun onFocusChanged(
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)

        val isE = text
        // The check uses isFocusable, not focused, so the icon stays visible after focus leaves
        // while text is present.
        val isShow = isFocusable && isE != null && isE.isNotEmpty()
        showClear(isShow)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // 只在抬起时处理图标点击
        if (event != null && event.action == MotionEvent.ACTION_UP && isClickClear(
                event.x
            )
        ) {
            // The up event is consumed here, so super never sees it; down and move events still
            // reach super.
            mIconClick?.invoke()
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * 判断是否点击和点击的位置
     *
     * @return true 点中了，false 没点中
     */
    private fun isClickClear(x: Float): Boolean {
        // Index 2 is the right slot. The hit strip runs from width - compoundPaddingRight to
        // width; for example, width 300 with compoundPaddingRight 60 accepts x from 240 to 300.
        // The y coordinate is not checked.
        val isInnerWidth = compoundDrawables[2] != null && x >= width - compoundPaddingRight
            && x <= width
        return isInnerWidth
    }
}
