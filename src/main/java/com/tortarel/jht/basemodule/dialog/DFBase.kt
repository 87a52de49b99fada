package com.tortarel.jht.basemodule.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment

/**
 * Base of the app's dialog fragments: a title-less dialog on a transparent window whose content is
 * the layout from createView. initView runs once the view exists; each time the dialog starts,
 * setDialogParams adjusts its window (size, gravity, animation) and setOutClick decides whether a
 * touch outside closes it (yes by default).
 */
abstract class DFBase : DialogFragment() {

    /** The layout of the dialog's content. */
    abstract fun createView(): Int

    protected abstract fun initView(view: View)

    /** Window settings (size, gravity, animation); by default the window wraps its content. */
    protected open fun setDialogParams(window: Window) {
    }

    protected open fun setOutClick() {
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(createView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            // Transparent, so the layout itself draws the dialog's shape and no theme inset remains.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDialogParams(it)
        }
        setOutClick()
    }
}
