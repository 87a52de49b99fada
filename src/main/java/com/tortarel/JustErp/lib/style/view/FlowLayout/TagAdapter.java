/*
 * Holds a list and builds one view per item for a TagFlowLayout. The layout attaches itself when
 * it gets the adapter, and notifyDataChanged then asks it to rebuild all views.
 */
package com.tortarel.JustErp.lib.style.view.FlowLayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * TagFlowLayout 的数据：每项一个标签 view；数据变了调 notifyDataChanged 重建标签
 */
public abstract class TagAdapter<T> {

    private List<T> mTagDatas;
    private TagFlowLayout mLayout;

    public TagAdapter(List<T> datas) {
        // A null list becomes an empty one, so getCount never fails.
        mTagDatas = datas == null ? new ArrayList<T>() : datas;
    }

    /**
     * Does not rebuild anything by itself; call notifyDataChanged afterwards.
     */
    public void setDatas(List<T> datas) {
        mTagDatas = datas == null ? new ArrayList<T>() : datas;
    }

    /**
     * Called only by TagFlowLayout.setAdapter.
     */
    void setLayout(TagFlowLayout layout) {
        mLayout = layout;
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        // Goes straight to List.get, so an index out of range throws.
        return mTagDatas.get(position);
    }

    public void notifyDataChanged() {
        // Before an adapter is attached to a layout this does nothing.
        if (mLayout != null) {
            mLayout.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
