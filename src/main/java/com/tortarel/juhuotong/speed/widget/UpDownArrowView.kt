/*
 * Sort icon whose drawable always matches showType; assigning showType swaps the image at once.
 * NORMAL's null tag means no sort direction.
 */
package com.tortarel.juhuotong.speed.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.tortarel.juhuotong.speed.R

/**
 * 排序箭头：不排序、升序、降序三种状态，tag 为接口的 sortType
 */
class UpDownArrowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    enum class ShowType(val tag: String?, val imageRes: Int) {
        NORMAL(null, R.drawable.ic_sort_triangle_style_default),
        UP("asc", R.drawable.ic_sort_triangle_style_up),
        DOWN("desc", R.drawable.ic_sort_triangle_style_down)
    }

    var showType: ShowType = ShowType.NORMAL
        set(value) {
            field = value
            setImageResource(value.imageRes)
        }

    /**
     * A property initializer bypasses the custom setter, so the starting icon is set here
     * explicitly.
     */
    init {
        setImageResource(showType.imageRes)
    }
}
