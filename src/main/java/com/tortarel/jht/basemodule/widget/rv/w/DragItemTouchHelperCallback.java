/*
 * Configures an ItemTouchHelper for reordering only. The callback keeps no list of its own, so the
 * listener is the only place where data can actually move.
 */
package com.tortarel.jht.basemodule.widget.rv.w;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets rows be reordered by long-press dragging (up and down, or in every direction in a grid);
 * each step of a drag is handed to the listener. Swiping is off.
 */
public class DragItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final OnDragItemTouchHelperListener mListener;

    public DragItemTouchHelperCallback(OnDragItemTouchHelperListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // The swipe flags are 0, so onSwiped is never reached.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        mListener.onMove(viewHolder, target);
        // Returning true tells ItemTouchHelper that the item now sits at the target's position.
        // The listener is expected to move the data and notify the adapter, for example with
        // notifyItemMoved.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    public interface OnDragItemTouchHelperListener {
        void onMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);
    }
}
