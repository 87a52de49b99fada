/*
 * Bottom-sheet dialog that lists the SKUs passed in its arguments and reports the user's choice
 * through an OnCommitListener. initView reads the arguments, fills the list and sets the button
 * labels. Each action button sends its current label to the listener, then clears the listener
 * before dismissing. Any other dismissal, including the close button, reports "onDismiss" through
 * onDismiss instead.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.ReturnGoodsOverQtyAdapter

class ReturnGoodsOverQtyDialog : DFBase() {
    private var mRv: RecyclerView? = null
    private var mAdapter: ReturnGoodsOverQtyAdapter? = null

    private var mCloseBtn: View? = null
    private var mGotoUpdateBtn: TextView? = null
    private var mGoonReturnBtn: TextView? = null

    private var onCommitListener: OnCommitListener? = null

    /**
     * When true, the continue-return button is removed, which leaves the update button as the only
     * commit action.
     */
    private var hideContinueReturnGoods = false
    private var isScanReturn = false


    override fun initView(view: View) {

        mRv = view.findViewById(R.id.rv_summary)

        mAdapter = ReturnGoodsOverQtyAdapter()
        mAdapter!!.bindToRecyclerView(mRv)

        // The footer adds blank space below the last row. Its height is set in post because
        // layoutParams stays null until the footer is attached.
        val v = layoutInflater.inflate(R.layout.footer_room, null)

        v.post {
            v.layoutParams.height = 85.dp2px()
        }

        mAdapter?.setFooterView(v)

        mCloseBtn = view.findViewById(R.id.btn_close)
        mGotoUpdateBtn = view.findViewById(R.id.btn_goto_update)
        mGoonReturnBtn = view.findViewById(R.id.btn_goon_return)

        initListener()

        // The "models" argument is required: a missing value casts null to a non-null ArrayList
        // and throws.
        val models =
            (arguments?.getSerializable("models") as ArrayList<SkuCheckModel>)

        hideContinueReturnGoods = arguments?.getBoolean("hideContinueReturnGoods", false) ?: false
        isScanReturn = arguments?.getBoolean("isScanReturn", false) ?: false

        mGoonReturnBtn?.visibility = if (hideContinueReturnGoods) View.GONE else View.VISIBLE

        mAdapter?.setNewData(models)

        // In scan-return mode the labels change. Because commits report the label text, the
        // listener receives these replacement strings instead of the layout's defaults.
        if (isScanReturn) {
            mGoonReturnBtn?.text = "确认退货"
            mGotoUpdateBtn?.text = if (hideContinueReturnGoods) "我知道了" else "不允许退货"
        }

    }

    private fun initListener() {
        // The listener is left set here, so onDismiss reports "onDismiss" for a close.
        mCloseBtn?.setOnClickListener {
            dismiss()
        }

        // The listener is cleared before dismissing so onDismiss does not report a second time
        mGotoUpdateBtn?.setOnClickListener {
            onCommitListener?.onCommit(null, mGotoUpdateBtn?.text.toString())
            onCommitListener = null
            dismiss()
        }

        mGoonReturnBtn?.setOnClickListener {
            onCommitListener?.onCommit(null, mGoonReturnBtn?.text.toString())
            onCommitListener = null
            dismiss()
        }
    }

    /**
     * Pins the window to the bottom of the screen at full width and content height, with a
     * bottom-to-top animation.
     */
    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.anim_bottom_top_250
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    fun setOnCommitListener(onCommitListener: OnCommitListener?) {
        this.onCommitListener = onCommitListener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs only when no button has already cleared the listener, so each dismissal gives
        // the listener at most one call.
        onCommitListener?.onCommit(null, "onDismiss")
    }

    override fun createView(): Int {
        return R.layout.dialog_return_goods_over_qty
    }
}
