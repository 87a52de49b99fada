/*
 * Lets one adapter show rows with different layouts. Subclasses register a layout per item type
 * with addItemType. getDefItemViewType reports each data item's type, and onCreateDefViewHolder
 * inflates the registered layout, building the registered holder class by reflection when one was
 * given. Types have to be registered before holders are created.
 */
package com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;

import java.util.List;

/**
 * A BaseQuickAdapter whose rows differ by type: each item's getItemType picks the layout (and,
 * when given, the holder class) registered with addItemType.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    /**
     * Returned for a position with no item; creating a holder for it throws unless a layout is
     * registered for this value.
     */
    private static final int TYPE_NOT_FOUND = -404;

    private SparseIntArray layouts;
    private SparseArray<Class<? extends BaseViewHolder>> holderClasses;

    public BaseMultiItemQuickAdapter(@Nullable List<T> data) {
        super(data);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = getItem(position);
        return item != null ? item.getItemType() : TYPE_NOT_FOUND;
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutResId);
    }

    /** Rows of this type are held by the given holder class (it needs a (View) constructor). */
    protected void addItemType(int type, @LayoutRes int layoutResId, Class<? extends BaseViewHolder> holderClass) {
        addItemType(type, layoutResId);
        if (holderClasses == null) {
            holderClasses = new SparseArray<>();
        }
        holderClasses.put(type, holderClass);
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // 0 means no layout, since SparseIntArray returns 0 for an unknown key: an item of type 3
        // with only types 1 and 2 registered throws here.
        int layoutId = layouts == null ? 0 : layouts.get(viewType, 0);
        if (layoutId == 0) {
            throw new IllegalStateException("no layout for item type " + viewType);
        }
        Class<? extends BaseViewHolder> holderClass = holderClasses == null ? null : holderClasses.get(viewType);
        if (holderClass != null) {
            return createGenericKInstance(holderClass, getItemView(layoutId, parent));
        }
        // Without a registered holder class, the adapter's generic K is used, falling back to
        // BaseViewHolder.
        return createBaseViewHolder(parent, layoutId);
    }
}
