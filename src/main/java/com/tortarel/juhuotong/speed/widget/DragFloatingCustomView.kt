/*
 * Floating draggable card whose image opens a payment-collection video tutorial and whose close
 * button hides it persistently. Image clicks are throttled to the first one per second and need a
 * hosting Activity found through the context chain. The video source passed to
 * SimplePlayerActivity depends on UserConfigManager.getVersionIsFree(), so the two account
 * versions get different videos. The close button stores a hidden flag before setting GONE, and
 * initView reads that flag, so the card stays hidden on later inflations.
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
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.widget.dragfloating.DragFloatingView
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.video.SimplePlayerActivity

import java.util.concurrent.TimeUnit

class DragFloatingCustomView @JvmOverloads constructor(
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
                            "如何收款",
                            if (UserConfigManager.getVersionIsFree())
                                "https://static.example/lt2l2w2TtZoqi3Uzvco3H4FtRmvI"
                            else "https://static.example/lqqyCvJ-oqEYAfEfI1gFdQzMyX66"
                        )
                    }
            })
        view.findViewById<ImageView>(R.id.close_iv).setOnClickListener {
            SpConfigHelper.setDragFloatingCustomViewHide()
            visibility = View.GONE
        }
        visibility = if (SpConfigHelper.getIsDragFloatingCustomViewHide()) View.GONE else View.VISIBLE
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
        get() = R.layout.drag_floating_custom
}
