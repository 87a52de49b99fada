package com.tortarel.jht.basemodule.utils.kotlin

import android.view.View

/**
 * The view's visibility; setting it goes through setNewVisibility (a null view reads as GONE and
 * ignores writes).
 */
var View?.newVisibility: Int
    get() = this?.visibility ?: View.GONE
    set(value) = setNewVisibility(value)
