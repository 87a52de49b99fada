/*
 * Null-tolerant View helpers that check or change visibility and render a view into a bitmap.
 */
@file:JvmName("ViewEKt")
package com.tortarel.jht.basemodule.utils.kotlin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * 当前视图的可见性是否为传入值
 */
fun View?.isEqualsVisibility(visibility: Int): Boolean {
    return if (this == null) {
        false
    } else visibility == this.visibility
}

/**
 * false maps to GONE, not INVISIBLE.
 */
fun View?.setNewVisibility(isVisibility: Boolean) {
    setNewVisibility(if (isVisibility) View.VISIBLE else View.GONE)
}

fun View?.setNewVisibility(visibility: Int) {
    if (this == null) return
    // Skips the assignment when the visibility already matches.
    if (visibility == this.visibility) return
    this.visibility = visibility
}

fun View?.getBitMap(): Bitmap? {
    // A view with no size yet yields null, since a bitmap needs a positive width and height.
    if (this == null || this.width <= 0 || this.height <= 0) return null
    //创建对应大小的bitmap
    val bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
    //将视图绘制到bitmap
    this.draw(Canvas(bitmap))
    return bitmap
}
