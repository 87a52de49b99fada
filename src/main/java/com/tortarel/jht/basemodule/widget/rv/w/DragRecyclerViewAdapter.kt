package com.tortarel.jht.basemodule.widget.rv.w

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import java.util.Collections

/**
 * Attaches its own ItemTouchHelper to the given RecyclerView at construction, so creating two
 * adapters for one list attaches two drag handlers.
 */
abstract class DragRecyclerViewAdapter<T>(
    rv: RecyclerView,
    layoutId: Int,
    itemList: List<T>?
) : BaseRecyclerViewAdapter<T>(layoutId, itemList, NoDataTypeEnum.NULL),
    DragItemTouchHelperCallback.OnDragItemTouchHelperListener {
    init {
        val callback = DragItemTouchHelperCallback(this)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(rv)
    }

    /**
     * 交换数据项的位置
     * @param viewHolder
     * @param target
     */
    override fun onMove(viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) {
        val fromPosition = viewHolder.bindingAdapterPosition
        val toPosition = target.bindingAdapterPosition

        // Positions can be NO_POSITION (-1) during layout changes; both bounds are checked
        // here, and a null list gives size 0 so nothing moves.
        if (fromPosition >= 0 && toPosition >= 0 &&
            fromPosition < (itemList?.size ?: 0) && toPosition < (itemList?.size ?: 0)) {
            // Swaps only the two neighbours; a long drag reaches its target through repeated
            // onMove calls, one step at a time.
            Collections.swap(itemList!!, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }
    }
}
