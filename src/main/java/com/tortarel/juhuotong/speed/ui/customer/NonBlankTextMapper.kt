/*
 * Maps text to true when it holds any non-whitespace character: "  " gives false, " a " gives
 * true.
 */
package com.tortarel.juhuotong.speed.ui.customer

import io.reactivex.rxjava3.functions.Function

/**
 * Class: [NonBlankTextMapper]
 * Description: 非空校验
 */
object NonBlankTextMapper : Function<CharSequence, Boolean> {
    override fun apply(it: CharSequence): Boolean {
        return it.toString().trim().isNotEmpty()
    }
}
