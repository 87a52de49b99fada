/*
 * Wraps an image source of any type and exposes a warning drawable resource id.
 */
package com.tortarel.jht.basemodule.model

import com.tortarel.jht.basemodule.R
import java.io.Serializable

/**
 * @desc : ios风格图片
 */
data class DFIosStyleImageModel(val path: Any) : Serializable {

    companion object {
        @JvmField
        val WARN = R.drawable.icon_warn
    }
}
