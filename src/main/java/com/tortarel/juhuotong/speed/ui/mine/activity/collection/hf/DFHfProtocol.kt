/*
 * Minimal bottom dialog showing the protocol layout with one confirm button that only closes it.
 * showNow gives it an empty arguments bundle and shows it at once. The window is full width and
 * content height, pinned to the bottom with a slide animation.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.juhuotong.speed.R

class DFHfProtocol : DFBase() {

    private val mEnsureTv: TextView by lazy { requireView().findViewById(R.id.ensure_tv) }

    override fun initView(view: View) {
        // Confirm only dismisses; no callback or result is passed back.
        mEnsureTv.preventMultipoint(this).subscribe {
            dismissAllowingStateLoss()
        }
    }

    override fun setOutClick() {
        // The dialog can also be cancelled without pressing confirm.
        isCancelable = true
    }

    override fun setDialogParams(window: Window) {
        val lp = window.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = lp
    }

    override fun createView() = R.layout.appm_df_hf_protocol

    companion object {
        fun showNow(fm: FragmentManager) {
            val df = DFHfProtocol()
            val bundle = Bundle()
            df.arguments = bundle
            df.showNow(fm, "DFHfProtocol")
        }
    }
}
