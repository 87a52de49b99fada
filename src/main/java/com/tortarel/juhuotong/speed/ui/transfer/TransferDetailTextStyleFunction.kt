/*
 * Decides how a label TextView and a value TextView share one row. It measures the label and value
 * text with the label's paint against the screen width minus 132.dp2px(). The incoming String is
 * ignored. The pair given to the constructor is measured and then returned unchanged.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.tortarel.jht.basemodule.utils.ScreenUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px

import io.reactivex.rxjava3.functions.Function

class TransferDetailTextStyleFunction(
    private val oneTv: TextView,
    private val t: Pair<String, String>,
    private val twoTv: TextView
) : Function<String, Pair<String, String>> {
    override fun apply(it: String): Pair<String, String> {
        val screenWidth = ScreenUtils.getScreenWidth()
        val availableWidth = screenWidth - 132.dp2px()
        val label = t.first
        val value = t.second
        val textPaint = oneTv.paint
        val allTextWidth = textPaint.measureText(label + value)
        // When the joined text fits in the available width, both views wrap their content and sit
        // side by side.
        if (allTextWidth < availableWidth) {
            (oneTv.layoutParams as LinearLayout.LayoutParams).apply {
                weight = 0f
                width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            (twoTv.layoutParams as LinearLayout.LayoutParams).apply {
                weight = 0f
                width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        } else {
            // Worked example with an available width of 600, so half is 300. Label 200 with value
            // 500 overflows together, but the label is under 300, so both views wrap. Label 400
            // with value 250 gives the label weight 1 and lets the value wrap. Label 400 with
            // value 400 gives both views weight 1, so they split the space equally.
            val halfWidth = availableWidth / 2
            val labelWidth = textPaint.measureText(label)
            val valueWidth = textPaint.measureText(value)
            when {
                labelWidth < halfWidth -> {
                    (oneTv.layoutParams as LinearLayout.LayoutParams).apply {
                        weight = 0f
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    (twoTv.layoutParams as LinearLayout.LayoutParams).apply {
                        weight = 0f
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }
                valueWidth < halfWidth -> {
                    (oneTv.layoutParams as LinearLayout.LayoutParams).apply {
                        weight = 1f
                        // A width of 0 with weight 1 lets the LinearLayout size this view from the
                        // space left after the other views are measured.
                        width = 0
                    }
                    (twoTv.layoutParams as LinearLayout.LayoutParams).apply {
                        weight = 0f
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }
                else -> {
                    (oneTv.layoutParams as LinearLayout.LayoutParams).apply {
                        weight = 1f
                        width = 0
                    }
                    (twoTv.layoutParams as LinearLayout.LayoutParams).apply {
                        weight = 1f
                        width = 0
                    }
                }
            }
        }
        return Pair(label, value)
    }

}
