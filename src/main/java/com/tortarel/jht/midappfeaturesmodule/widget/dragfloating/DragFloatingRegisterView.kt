/*
 * Floating register badge built from drag_floating_register, with dragging and edge snapping
 * inherited from DragFloatingView. Only the content image is wired, and taps on it are forwarded
 * to the callback, so unlike the close and help variants there is no way to dismiss it here.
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

class DragFloatingRegisterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DragFloatingView(context, attrs, defStyleAttr) {

    override val layoutId: Int
        get() = R.layout.drag_floating_register

    @SuppressLint("CheckResult")
    override fun initView(view: View) {

        // Throttled to one forwarded tap per second. The subscription is held in cd so that
        // detaching the view clears it.
        cd.add(
            view.findViewById<ImageView>(R.id.content_iv)
                .clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    getCallback()?.click()
                }
        )
    }
}
