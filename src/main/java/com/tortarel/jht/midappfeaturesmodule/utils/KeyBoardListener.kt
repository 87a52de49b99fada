package com.tortarel.jht.midappfeaturesmodule.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard of an activity shows or hides, from the height of the window's
 * visible part (the keyboard takes more than a quarter of the screen). The first layout reports
 * the state it finds (callers load their lists on the first "hidden").
 */
class KeyBoardListener private constructor(
    activity: Activity,
    private val listener: OnKeyBoardChangeListener
) : ViewTreeObserver.OnGlobalLayoutListener {

    interface OnKeyBoardChangeListener {
        fun keyBoardShow()
        fun keyBoardHide()
    }

    private val rootView: View = activity.window.decorView
    private var isShowing: Boolean? = null

    override fun onGlobalLayout() {
        val visible = Rect()
        rootView.getWindowVisibleDisplayFrame(visible)
        val height = rootView.height
        val showing = height - visible.bottom > height / 4
        if (showing == isShowing) return
        isShowing = showing
        if (showing) listener.keyBoardShow() else listener.keyBoardHide()
    }

    fun removeListener() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    companion object {
        @JvmStatic
        fun setListener(activity: Activity, listener: OnKeyBoardChangeListener): KeyBoardListener =
            KeyBoardListener(activity, listener).also {
                it.rootView.viewTreeObserver.addOnGlobalLayoutListener(it)
            }
    }
}
