/*
 * Floating help badge: inflates drag_floating_help and inherits dragging and edge snapping from
 * DragFloatingView. A tap on the content image forwards to the registered callback, and a tap on
 * the close image hides the badge.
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

class DragFloatingHelpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DragFloatingView(context, attrs, defStyleAttr) {

    override val layoutId: Int
        get() = R.layout.drag_floating_help

    @SuppressLint("CheckResult")
    override fun initView(view: View) {

        // Only the first tap in any one-second window is forwarded, and nothing happens if no
        // callback has been set.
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
                    // The view is hidden with GONE rather than removed, so the parent keeps it and
                    // no layout space is reserved.
                    visibility = View.GONE
                }
        )
    }
}
