/*
 * Builds a draggable floating badge from the drag_floating_close_v layout, whose content image
 * reports taps through the base class's callback and whose close image hides the whole badge.
 * Dragging, edge snapping and clearing the subscriptions on detach are all handled by
 * DragFloatingView.
 */
package com.tortarel.jht.midappfeaturesmodule.widget.dragfloating

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.jakewharton.rxbinding4.view.clicks
import com.tortarel.jht.midappfeaturesmodule.R
import java.util.concurrent.TimeUnit

/**
 * 可关闭的漂浮组件
 *
 */
class DragFloatingCloseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DragFloatingView(context, attrs, defStyleAttr) {

    override val layoutId: Int
        get() = R.layout.drag_floating_close_v

    @SuppressLint("CheckResult")
    override fun initView(view: View) {

        // throttleFirst lets only the first tap in each one-second window reach the callback, so a
        // double tap fires click() once. The subscription goes into cd and is cleared on detach.
        cd.add(
            view.findViewById<ImageView>(R.id.content_iv)
                .clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    getCallback()?.click()
                }
        )

        cd.add(
            view.findViewById<ImageView>(R.id.close_iv)
                .clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // GONE hides the badge and frees its space, but it stays attached, so it can
                    // be shown again by setting its visibility.
                    visibility = View.GONE
                }
        )
    }
}
