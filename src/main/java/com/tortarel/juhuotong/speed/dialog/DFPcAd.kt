/*
 * Shows a full-width dialog anchored at the bottom whose layout holds a close button and a small
 * arrow view. initView wires the close button to dismiss and paints the arrow with a white
 * triangle drawable, while setDialogParams sizes the window to its content and applies the bottom
 * slide-in animation style. The dialog has no arguments or callbacks; showNow creates and shows it
 * in one step.
 */
package com.tortarel.juhuotong.speed.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.TriangleDrawable
import com.tortarel.juhuotong.speed.R

class DFPcAd : DFBase() {

    override fun createView(): Int {
        return R.layout.appm_df_pc_ad
    }

    companion object {
        @JvmStatic
        fun showNow(fm: FragmentManager) {
            DFPcAd().showNow(fm, "DFPcAd")
        }
    }

    private val mCloseIv by lazy {
        requireView().findViewById<ImageView>(R.id.close_iv)
    }

    private val mArrowV by lazy {
        requireView().findViewById<View>(R.id.arrow_v)
    }

    override fun initView(view: View) {
        mCloseIv.setOnClickListener {
            dismiss()
        }
        // The arrow's shape comes from this code-built drawable rather than from the layout,
        // replacing any background the view had.
        mArrowV.background = TriangleDrawable(13, Color.WHITE)
    }

    override fun setDialogParams(window: Window) {
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = lp
    }
}
