/*
 * Shows a bottom confirmation dialog with the original SKU text and a message, both taken from
 * arguments. Confirming closes the dialog and passes the "selectedData" argument to commitListener
 * together with a fixed label. Closing only dismisses the dialog, so the listener is not told.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.juhuotong.speed.R

class ChangeSkuConfirmDialog : DFBase() {

    var commitListener: OnCommitListener? = null

    override fun createView(): Int {
        return R.layout.dialog_chang_sku_confirm
    }

    override fun initView(view: View) {
        val originalSku = arguments?.getString("originalSku")
        val showMsg = arguments?.getString("showMsg")

        view.findViewById<TextView>(R.id.tv_original_sku).text = originalSku
        view.findViewById<TextView>(R.id.tv_change_sku_msg).text = showMsg

        // Dismisses first and then reads the arguments; the arguments bundle stays on the fragment
        // object, so it can still be read. A missing "selectedData" is passed on as null.
        view.findViewById<View>(R.id.btn_commit).setOnClickListener {
            dismiss()
            val selectedData = arguments?.getSerializable("selectedData")
            commitListener?.onCommit(selectedData, "改码发送请求")
        }

        view.findViewById<View>(R.id.ic_close).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Same effect as assigning commitListener directly.
     */
    fun setCallBack(commitListener: OnCommitListener?){
        this.commitListener = commitListener
    }

    /**
     * Docks the window at the bottom, at full width, with its height set by the content.
     */
    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        window.apply {
            val wl = attributes//获得窗口参数
            wl.gravity = Gravity.BOTTOM//底部
            wl.windowAnimations = R.style.anim_bottom_top_250
            wl.width = WindowManager.LayoutParams.MATCH_PARENT//宽度
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT//高度
            attributes = wl
        }
    }

}
