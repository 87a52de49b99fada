/*
 * Reserves and optionally paints the space between a RecyclerView's items. getItemOffsets makes
 * room after each item, and onDraw paints the drawable into exactly that room. Both skip whatever
 * isLast reports, which keeps the painted gap and the reserved gap aligned.
 */
package com.tortarel.jht.basemodule.widget.rv.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A gap of `orientation` pixels after every row but the last: below it when vertical, to its
 * right otherwise. The drawable, when given, fills the gap.
 */
class UniversalItemDecoration @JvmOverloads constructor(
    private val orientation: Int,
    private val drawable: Drawable? = null,
    private val vertical: Boolean = true
) : RecyclerView.ItemDecoration() {

    /**
     * True for the final adapter position and also for a view with no adapter position, such as
     * one being removed. With no adapter the count is 0, so every view counts as last. With 5
     * items, position 4 gets no gap.
     */
    private fun isLast(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        return position == RecyclerView.NO_POSITION || position >= count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0)
        } else if (vertical) {
            outRect.set(0, 0, 0, orientation)
        } else {
            outRect.set(0, 0, orientation, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = drawable ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (vertical) {
                // Starting past the bottom margin and adding translationY keeps the painted gap
                // under the item while the item animates.
                val top = child.bottom + params.bottomMargin + child.translationY.toInt()
                divider.setBounds(child.left, top, child.right, top + orientation)
            } else {
                val left = child.right + params.rightMargin + child.translationX.toInt()
                divider.setBounds(left, child.top, left + orientation, child.bottom)
            }
            divider.draw(c)
        }
    }
}
