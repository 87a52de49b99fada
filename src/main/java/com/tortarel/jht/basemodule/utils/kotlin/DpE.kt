package com.tortarel.jht.basemodule.utils.kotlin

/**
 * dp 转换 px, for a plain call dp2px(20); the same rule as Int.dp2px.
 */
fun dp2px(dp: Int): Int = dp.dp2px()
