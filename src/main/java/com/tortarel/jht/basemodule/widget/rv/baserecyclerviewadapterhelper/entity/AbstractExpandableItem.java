/*
 * Holds an expanded flag and a list of sub-items for one row. The list is created on the first
 * addSubItem call. Lookups return null, -1 or false instead of throwing when the list is missing
 * or the index is out of range. Subclasses supply getLevel.
 */
package com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row that can open to show its sub-rows right below it (BaseQuickAdapter.expand / collapse);
 * getLevel gives its depth, 0 for the top rows.
 */
public abstract class AbstractExpandableItem<T> implements Serializable {

    /**
     * Holds whether the row is expanded; isExpanded and setExpanded read and write it.
     */
    protected boolean mExpandable = false;
    protected List<T> mSubItems;

    public boolean isExpanded() {
        return mExpandable;
    }

    public void setExpanded(boolean expanded) {
        mExpandable = expanded;
    }

    /**
     * Returns the held list itself, or null, so changes made through it change this item.
     */
    public List<T> getSubItems() {
        return mSubItems;
    }

    public boolean hasSubItem() {
        return mSubItems != null && mSubItems.size() > 0;
    }

    public void setSubItems(List<T> list) {
        mSubItems = list;
    }

    public T getSubItem(int position) {
        // An index out of range gives null rather than IndexOutOfBoundsException.
        if (hasSubItem() && position >= 0 && position < mSubItems.size()) {
            return mSubItems.get(position);
        }
        return null;
    }

    public int getSubItemPosition(T subItem) {
        // Matches by equals through indexOf, and gives -1 when there is no list or no match.
        return mSubItems != null ? mSubItems.indexOf(subItem) : -1;
    }

    public void addSubItem(T subItem) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(subItem);
    }

    public boolean removeSubItem(T subItem) {
        // Removes only the first equal element, and gives false when there is no list.
        return mSubItems != null && mSubItems.remove(subItem);
    }

    public abstract int getLevel();
}
