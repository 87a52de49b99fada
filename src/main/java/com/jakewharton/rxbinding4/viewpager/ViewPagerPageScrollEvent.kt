/*
 * Data class pairing a ViewPager with a position, float offset and pixel offset.
 */
package com.jakewharton.rxbinding4.viewpager

import androidx.viewpager.widget.ViewPager

data class ViewPagerPageScrollEvent(
    val viewPager: ViewPager,
    val position: Int,
    val positionOffset: Float,
    val positionOffsetPixels: Int
)
