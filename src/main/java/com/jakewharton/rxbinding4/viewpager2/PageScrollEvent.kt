/*
 * Data class pairing a ViewPager2 with a position, float offset and pixel offset.
 */
package com.jakewharton.rxbinding4.viewpager2

import androidx.viewpager2.widget.ViewPager2

data class PageScrollEvent(
    val viewPager2: ViewPager2,
    val position: Int,
    val positionOffset: Float,
    val positionOffsetPixels: Int
)
