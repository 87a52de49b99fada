/*
 * Floating draggable card whose image opens a video tutorial and whose close button hides it
 * persistently. initView throttles image clicks to the first one per second. It finds the hosting
 * Activity through the context chain and starts SimplePlayerActivity with a fixed title and video
 * source. Visibility is read from a stored flag whenever initView runs, and the close button
 * writes that flag before hiding the view, so a dismissed card also stays gone later.
 */
package com.tortarel.juhuotong.speed.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.jakewharton.rxbinding4.view.clicks
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConfigHelper
import com.tortarel.jht.midappfeaturesmodule.widget.dragfloating.DragFloatingView
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.video.SimplePlayerActivity

import java.util.concurrent.TimeUnit

class DragFloatingBillingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DragFloatingView(context, attrs, defStyleAttr) {

    override fun initView(view: View) {
        val iv = view.findViewById<ImageView>(R.id.content_iv)
        cd.add(
            iv
                .clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    scanForActivity(context)?.let { act ->
                        SimplePlayerActivity.startActivity(
                            act,
                            "如何开单",
                            "https://static.example/lk2pItIn8_m7TXV5kEdz-jmcILsF"
                        )
                    }
            })
        view.findViewById<ImageView>(R.id.close_iv).setOnClickListener {
            SpConfigHelper.setDragFloatingBillingViewHide()
            visibility = View.GONE
        }
        visibility = if (SpConfigHelper.getIsDragFloatingBillingViewHide()) View.GONE else View.VISIBLE
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found; returns null when
     * there is none, and the click then does nothing.
     */
    private fun scanForActivity(cont: Context?): Activity? =
        when (cont) {
            is Activity -> cont
            is ContextWrapper -> scanForActivity(cont.baseContext)
            else -> null
        }

    override val layoutId: Int
        get() = R.layout.drag_floating_billing
}
