/*
 * Binds one RecyclerView row. Each view is looked up by id once through getView and kept in a
 * per-holder cache, and every setter goes through that lookup and returns the holder so calls can
 * be chained. The click and long-click handlers added here read the adapter and its child
 * listeners only when the event fires. The adapter must therefore be attached through setAdapter
 * beforehand, or the events are ignored. The position passed to those listeners is the adapter
 * position minus the header rows.
 */
package com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one row of a BaseQuickAdapter: finds and caches the row's views by id and offers
 * chained setters for them. Views registered with addOnClickListener / addOnLongClickListener
 * report to the adapter's item-child listeners with the row's data position.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps a view id to the view found under itemView. An id with no view stores null, which reads
     * back the same as a miss, so such ids are searched again on each call.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Read by the click handlers and by getDataPosition; it stays null until setAdapter is called.
     */
    private BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    void setAdapter(BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }

    public View getConvertView() {
        return itemView;
    }

    /**
     * The cast is unchecked, so an id whose view has another type fails with ClassCastException in
     * the caller, for example setText on an ImageView id.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(@IdRes int viewId, CharSequence value) {
        // If the id is not in this row, getView returns null and the next line throws
        // NullPointerException; the other setters behave the same.
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setText(@IdRes int viewId, @StringRes int strId) {
        TextView view = getView(viewId);
        view.setText(strId);
        return this;
    }

    public BaseViewHolder setTextColor(@IdRes int viewId, @ColorInt int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public BaseViewHolder setBackgroundColor(@IdRes int viewId, @ColorInt int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    public BaseViewHolder setBackgroundRes(@IdRes int viewId, @DrawableRes int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseViewHolder setImageResource(@IdRes int viewId, @DrawableRes int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseViewHolder setAlpha(@IdRes int viewId, float value) {
        getView(viewId).setAlpha(value);
        return this;
    }

    /** Shows the view, or removes it from the layout (GONE). */
    public BaseViewHolder setVisible(@IdRes int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setChecked(@IdRes int viewId, boolean checked) {
        View view = getView(viewId);
        // A view that is not Checkable is left unchanged, with no error.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        return this;
    }

    public BaseViewHolder setTag(@IdRes int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public BaseViewHolder setTag(@IdRes int viewId, int key, Object tag) {
        getView(viewId).setTag(key, tag);
        return this;
    }

    /** The views' clicks go to the adapter's OnItemChildClickListener. */
    public BaseViewHolder addOnClickListener(@IdRes final int... viewIds) {
        for (int viewId : viewIds) {
            View view = getView(viewId);
            // Ids missing from this row are skipped here, while the setters would throw for them.
            if (view == null) {
                continue;
            }
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            view.setOnClickListener(v -> {
                // The adapter and its listener are looked up at click time, so a listener set
                // after the row was bound still receives the click.
                if (adapter == null || adapter.getOnItemChildClickListener() == null) {
                    return;
                }
                int position = getDataPosition();
                // A negative value means the row is no longer bound (NO_POSITION) or is a header
                // row, and the click is dropped.
                if (position >= 0) {
                    adapter.getOnItemChildClickListener().onItemChildClick(adapter, v, position);
                }
            });
        }
        return this;
    }

    /** The views' long clicks go to the adapter's OnItemChildLongClickListener. */
    public BaseViewHolder addOnLongClickListener(@IdRes final int... viewIds) {
        for (int viewId : viewIds) {
            View view = getView(viewId);
            if (view == null) {
                continue;
            }
            if (!view.isLongClickable()) {
                view.setLongClickable(true);
            }
            view.setOnLongClickListener(v -> {
                if (adapter == null || adapter.getOnItemChildLongClickListener() == null) {
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
                int position = getDataPosition();
                return position >= 0
                        && adapter.getOnItemChildLongClickListener().onItemChildLongClick(adapter, v, position);
            });
        }
        return this;
    }

    private int getDataPosition() {
        // Read at event time, so the index follows rows that moved after binding.
        int position = getAdapterPosition();
        // NO_POSITION is returned as it is, because subtracting the headers from it would give a
        // different negative number that no longer equals NO_POSITION.
        if (position == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        // Example: with 2 header rows, adapter position 5 becomes data index 3, while header
        // positions 0 and 1 give -2 and -1. This needs a non-null adapter, which both handlers
        // check first.
        return position - adapter.getHeaderLayoutCount();
    }
}
