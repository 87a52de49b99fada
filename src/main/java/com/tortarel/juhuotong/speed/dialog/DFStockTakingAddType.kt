/*
 * Lets the user choose between modifying and adding during stock taking, and hands each choice
 * back through a lambda the caller supplies. showNow stores both lambdas in fields before showing
 * the dialog. Each choice button runs its lambda and then dismisses, while cancel only dismisses.
 */
package com.tortarel.juhuotong.speed.dialog

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.juhuotong.speed.R

/**
 * 库存盘点-添加类型选择
 */
class DFStockTakingAddType : DFBase() {
    companion object {
        fun showNow(
            fm: FragmentManager,
            modifyCallback: () -> Unit,
            addCallback: () -> Unit
        ) {
            val dialog = DFStockTakingAddType()
            dialog.setCallback(modifyCallback, addCallback)
            dialog.showNow(fm, "DFStockTakingAddType")
        }
    }

    private val mCancelTv by lazy {
        requireView().findViewById<View>(R.id.cancel_tv)
    }
    private val mModifyTv by lazy {
        requireView().findViewById<View>(R.id.modify_tv)
    }
    private val mAddTv by lazy {
        requireView().findViewById<View>(R.id.add_tv)
    }
    /**
     * Both callbacks live only in these fields, not in the arguments. The null-safe invoke below
     * means a button with no callback still closes the dialog.
     */
    private var modifyCallback: (() -> Unit)? = null
    private var addCallback: (() -> Unit)? = null

    private fun setCallback(modifyCallback: () -> Unit, addCallback: () -> Unit) {
        this.modifyCallback = modifyCallback
        this.addCallback = addCallback
    }

    override fun initView(view: View) {
        mCancelTv.preventMultipoint(viewLifecycleOwner).subscribe {
            dismissAllowingStateLoss()
        }
        // The callback runs before dismiss, so it fires while the dialog is still attached.
        mModifyTv.preventMultipoint(viewLifecycleOwner).subscribe {
            modifyCallback?.invoke()
            dismiss()
        }
        mAddTv.preventMultipoint(viewLifecycleOwner).subscribe {
            addCallback?.invoke()
            dismiss()
        }
    }

    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        val size = Point()
        window.windowManager.defaultDisplay.getSize(size)
        // The width is 80% of the display width, so 1080 px gives 864 px, and the height wraps the
        // content.
        window.setLayout(
            (size.x * 0.8).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun createView(): Int {
        return R.layout.bm_df_stock_taking_add_type
    }

}
