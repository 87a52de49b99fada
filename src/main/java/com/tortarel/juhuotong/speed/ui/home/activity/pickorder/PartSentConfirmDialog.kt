/*
 * Bottom-sheet dialog that lists the SKUs about to be shipped partially and lets the user choose
 * how to proceed. initView reads the SKU list, the inspection type and the isPartSentOrder flag
 * from the arguments Bundle and feeds them to a PartSentConfirmAdapter. It then wires buttons that
 * report the choice through callBack as a tag string before dismissing. Callers must set arguments
 * and callBack before the dialog is shown, as PickOderDialogHelper does.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.pickorder

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.YanhuoTypeEnum

class PartSentConfirmDialog : DFBase() {

    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: PartSentConfirmAdapter? = null
    /**
     * Receives onCommit with an empty value and a tag naming the chosen action; when null, the
     * buttons only dismiss.
     */
    var callBack: OnCommitListener? = null

    override fun initView(view: View) {
        mRecyclerView = view.findViewById(R.id.recyclerView)
        mAdapter = PartSentConfirmAdapter()
        mAdapter!!.bindToRecyclerView(mRecyclerView)
        initListener()

        val args: Bundle? = arguments
        // Both casts target non-null types, so a missing Bundle or key throws instead of yielding
        // an empty list.
        val partSentSkus: ArrayList<SkuCheckModel> =
            args?.getSerializable("partSentSkus") as ArrayList<SkuCheckModel>
        val pickTypeEnum = args?.getSerializable("pickTypeEnum") as YanhuoTypeEnum
        val isPartSentOrder = if (null == args) false else args.getBoolean("isPartSentOrder", false)
        mAdapter!!.setNewData(partSentSkus)
        mAdapter!!.pickTypeEnum = pickTypeEnum

        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        val btnSent = view.findViewById<View>(R.id.btn_sent)
        // For an order already shipped in parts, the no-more-additions button is hidden and the
        // message text is replaced instead.
        btnSent.visibility = if (isPartSentOrder) View.GONE else View.VISIBLE
        if (!isPartSentOrder) btnSent
            .setOnClickListener {
                if (callBack != null) callBack!!.onCommit("", "不再追加")
                dismiss()
            }
        else {
            val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
            tvMsg?.text = "当前配货数小于待发数，确认下次继续发货？若无需发货前往「单据」页操作剩余部分不发货"
        }

        val btnPartSent = view.findViewById<View>(R.id.btn_part_sent)
        btnPartSent.setOnClickListener {
            if (callBack != null) callBack!!.onCommit("", "分批发货")
            dismiss()
        }
    }

    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        val wl = window.attributes
        // Anchors the window to the screen bottom at full width, with height following its
        // content.
        wl.gravity = Gravity.BOTTOM
        wl.windowAnimations = R.style.anim_bottom_top_250
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = wl
    }


    private fun initListener() {

    }

    override fun createView(): Int {
        return R.layout.dialog_pick_part_sent
    }
}
