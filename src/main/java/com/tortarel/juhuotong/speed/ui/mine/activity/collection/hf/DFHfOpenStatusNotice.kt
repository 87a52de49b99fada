/*
 * Bottom dialog about an open status, in one of two modes set by a boolean argument. With the flag
 * off, it shows a single acknowledge button that only closes the dialog. With the flag on, it
 * shows cancel and confirm, and confirm runs the caller's callback before dismissing. The
 * companion's showNow writes the flag, shows the dialog at once, then stores the callback.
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
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.juhuotong.speed.R

/**
 * 汇付开通状态弹窗
 */
class DFHfOpenStatusNotice : DFBase() {

    /**
     * Read once from the "isGotTo" argument; a missing bundle or key gives false, the
     * single-button mode.
     */
    private val mPutIsGoTo: Boolean by lazy {
        arguments?.getBoolean("isGotTo", false) ?: false
    }
    private var mEnsureCallback: (() -> Unit)? = null

    private fun setCallback(ensureCallback: () -> Unit) {
        mEnsureCallback = ensureCallback
    }

    private val mCancelTv: TextView by lazy { requireView().findViewById(R.id.cancel_tv) }
    private val mEnsureTv: TextView by lazy { requireView().findViewById(R.id.ensure_tv) }

    override fun initView(view: View) {
        // Single-button mode: hide cancel and relabel confirm as an acknowledgement.
        if (mPutIsGoTo.not()) {
            mCancelTv.setNewVisibility(View.GONE)
            mEnsureTv.text = "我知道了"
        }

        mCancelTv.preventMultipoint(viewLifecycleOwner).subscribe {
            dismissAllowingStateLoss()
        }
        mEnsureTv.preventMultipoint(this).subscribe {
            // The callback runs only in two-button mode and is skipped while still null.
            if (mPutIsGoTo) {
                mEnsureCallback?.invoke()
            }
            dismissAllowingStateLoss()
        }
    }

    override fun setOutClick() {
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

    override fun createView() = R.layout.appm_df_open_status_notice

    companion object {
        fun showNow(fm: FragmentManager, isGotTo: Boolean, ensureCallback: () -> Unit) {
            val df = DFHfOpenStatusNotice()
            val bundle = Bundle()
            bundle.putBoolean("isGotTo", isGotTo)
            df.arguments = bundle
            df.showNow(fm, "DFHfOpenStatusNotice")
            // Set after showNow returns, so it is stored by the time a confirm click can be
            // handled.
            df.setCallback(ensureCallback)
        }
    }
}
