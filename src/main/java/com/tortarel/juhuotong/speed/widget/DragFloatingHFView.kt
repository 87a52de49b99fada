/*
 * Floating draggable card whose image opens a setup video tutorial and whose close button hides it
 * persistently. Image clicks are throttled to the first one per second and need a hosting Activity
 * found through the context chain. Visibility is stored as a boolean under
 * "is_show_drag_floating_hf_view" in JustSP. The close button writes false, and initView reads the
 * key each time the view is set up.
 */
package com.tortarel.juhuotong.speed.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.jakewharton.rxbinding4.view.clicks
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.jht.midappfeaturesmodule.widget.dragfloating.DragFloatingView
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.video.SimplePlayerActivity

import java.util.concurrent.TimeUnit

class DragFloatingHFView @JvmOverloads constructor(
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
                            "如何开通",
                            "https://images.example/test/erp/10158078/20240703/0A053BA943214F0DA9061BE9CDBE5964.mp4"
                        )
                    }
            })
        view.findViewById<ImageView>(R.id.close_iv).setOnClickListener {
            JustSP.getInstance().addJustSettingBoolean("is_show_drag_floating_hf_view", false)
            visibility = View.GONE
        }
        // A missing key defaults to true, so the card shows until the close button has stored
        // false.
        visibility = if (JustSP.getInstance().getJustSettingBoolean("is_show_drag_floating_hf_view", true)) View.VISIBLE else View.GONE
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
        get() = R.layout.drag_floating_hf
}
