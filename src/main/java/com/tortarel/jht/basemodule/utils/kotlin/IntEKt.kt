/*
 * Converts between dp and px using the application's display density.
 */
@file:JvmName("IntEKt")

package com.tortarel.jht.basemodule.utils.kotlin

import android.util.TypedValue

import com.tortarel.jht.smallmodule.BaseApplication

/**
 * dp 转换 px
 */
fun Int.dp2px():Int{
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), BaseApplication.getAppContext().resources.displayMetrics).toInt()
}
fun Int.px2dp():Int{
    val scale: Float = BaseApplication.getAppContext().resources.displayMetrics.density
    // Adding 0.5 before truncating rounds the result: 50 px at density 3.0 is 16.67, which becomes
    // 17.
    return (this/scale+0.5).toInt()
}
