/*
 * Picks the layout resource for an item from its value and position.
 */
package com.tortarel.jht.basemodule.widget.rv.w

import androidx.annotation.LayoutRes

interface MultiTypeSupport<T> {
    @LayoutRes
    fun getLayoutId(item: T?, position: Int): Int
}
