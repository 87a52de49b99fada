/*
 * Sets up drag-to-reorder for a RecyclerView with swiping turned off. Grid layouts can drag in all
 * four directions, and other layouts only vertically. Each move step goes to the adapter when it
 * implements OnItemMoveListener. The dragged view holder is told through OnDragVHListener when it
 * is picked up and when it is released. Long-press dragging is off, so the caller has to start
 * each drag.
 */
package com.tortarel.juhuotong.speed.ui.goods.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ItemDragHelperCallback extends ItemTouchHelper.Callback {
    @Override
    public boolean isLongPressDragEnabled() {
        // With this false, ItemTouchHelper starts a drag only when startDrag is called on it, for
        // example from a handle's touch listener.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Grid managers place items in rows and columns, so sideways moves are needed to reach
        // neighbours in the same row.
        if (manager instanceof GridLayoutManager || manager instanceof StaggeredGridLayoutManager){
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |ItemTouchHelper.LEFT |ItemTouchHelper.RIGHT;
        }else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN ;
        }
        // Swipe flags are 0, so an item can never be swiped away even though onSwiped exists.
        return makeMovementFlags(dragFlags,0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Refusing a move between different view types means an item only trades places with rows
        // of its own type.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter does the real data swap. Returning true tells ItemTouchHelper the move was
        // accepted, even when no listener is present.
        if (recyclerView.getAdapter() instanceof OnItemMoveListener){
            ((OnItemMoveListener)recyclerView.getAdapter()).onItemMove(viewHolder.getAdapterPosition(),target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    /**
     * 拖动选择时状态改变回调
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states, such as a drag starting, notify the holder. The end of the
        // interaction is reported by clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof OnDragVHListener) {
                OnDragVHListener itemViewHolder = (OnDragVHListener) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
    /**
     * 拖动手指释放后调用(也可以理解为结束拖动)
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof OnDragVHListener) {
            OnDragVHListener itemViewHolder = (OnDragVHListener) viewHolder;
            itemViewHolder.onItemFinish();
        }
        super.clearView(recyclerView, viewHolder);
    }
}
