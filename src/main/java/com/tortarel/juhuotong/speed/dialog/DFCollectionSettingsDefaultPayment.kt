/*
 * Shows a fixed bottom sheet about the default payment method, with one confirm button that only
 * closes it.
 */
package com.tortarel.juhuotong.speed.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.juhuotong.speed.R

/**
 * 收款设置默认支付方式弹框
 */
class DFCollectionSettingsDefaultPayment : DFBase() {
    companion object {
        fun newInstance(): DFCollectionSettingsDefaultPayment {
            return DFCollectionSettingsDefaultPayment()
        }
    }

    override fun createView(): Int = R.layout.appm_df_collection_settings_default_payment

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.ensure_tv).setOnClickListener { dismiss() }
    }

    /**
     * Does not call super: it overwrites the window attributes with full width, content height,
     * bottom gravity and a slide animation style.
     */
    override fun setDialogParams(window: Window) {
        val params = window.attributes
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = params
    }
}
