/*
 * Dialog that shows the appm_df_order_mian_share_example layout, opened from the share dialog's
 * example text, and closes when close_ll is tapped.
 */
package com.tortarel.juhuotong.speed.dialog

import android.view.View
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.juhuotong.speed.R

class DFOrderMianShareExample : DFBase() {

    private val mCloseLl: View by lazy { requireView().findViewById(R.id.close_ll) }

    companion object{
        /**
         * Takes no arguments; DFOrderMianShare passes its child fragment manager.
         */
        fun showNow(fm: FragmentManager) {
            DFOrderMianShareExample().showNow(fm, "DFOrderMianShareExample")
        }
    }

    override fun createView(): Int = R.layout.appm_df_order_mian_share_example

    override fun initView(view: View) {
        mCloseLl.setOnClickListener { dismiss() }
    }
}
