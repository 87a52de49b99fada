package com.tortarel.jht.midappfeaturesmodule.utils

import android.text.InputFilter
import android.text.Spanned
import com.tortarel.jht.basemodule.utils.ToastUtil

/**
 * Keeps an input to [max] characters and tells the user, naming the field, when an edit goes past.
 */
class ToastMaxLengthFilter(private val name: String, private val max: Int) : InputFilter.LengthFilter(max) {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        if (dest.length - (dend - dstart) + (end - start) > max) {
            ToastUtil.getInstance().showToast("${name}长度不能超过$max")
        }
        return super.filter(source, start, end, dest, dstart, dend)
    }
}
