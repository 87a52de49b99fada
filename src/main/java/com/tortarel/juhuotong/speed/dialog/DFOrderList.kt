/*
 * Shows a full-screen dialog that embeds an OrdersSubFragment and can only be closed through its
 * close icon.
 */
package com.tortarel.juhuotong.speed.dialog

import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.FragmentManager

import com.gyf.immersionbar.ImmersionBar
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.fragment.OrdersSubFragment

class DFOrderList : DFBase() {

    private val mCloseIv: View by lazy { requireView().findViewById(R.id.close_iv) }

    override fun initView(view: View) {
        // Fits the content to the system windows and uses light status bar icons.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(false).init()

        mCloseIv.preventMultipoint(viewLifecycleOwner).subscribe{
            dismissAllowingStateLoss()
        }

        var f = OrdersSubFragment()
        var t = childFragmentManager.beginTransaction()
        // Commits now so the child fragment is attached while the view is being set up.
        t.replace(R.id.fl,f).commitNowAllowingStateLoss()
    }

    override fun setDialogParams(window: Window) {
        val point = Point()
        window.windowManager.defaultDisplay.getSize(point)
        val windowParams = window.attributes
        // Fills the whole screen and uses the bottom-to-top animation style.
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams.gravity = Gravity.BOTTOM
        windowParams.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = windowParams
    }

    override fun createView(): Int = R.layout.appm_df_order_list

    companion object {
        fun showNow(fm: FragmentManager) {
            DFOrderList().showNow(fm, "DFOrderList")
        }
    }
}
