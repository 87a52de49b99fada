/*
 * FlowLayout whose children come from a TagAdapter. Attaching an adapter links the two and builds
 * the views, and each notifyDataChanged rebuilds every view from scratch.
 */
package com.tortarel.JustErp.lib.style.view.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 由 TagAdapter 提供标签的流式布局
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter mTagAdapter;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        adapter.setLayout(this);
        // Builds the views at once, so the data must be ready before this call.
        onChanged();
    }

    @SuppressWarnings("unchecked")
    void onChanged() {
        // Every old view is dropped and getView is called again for each item. Nothing is reused,
        // and views made earlier are no longer children.
        removeAllViews();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            // Views without layout params get FlowLayout's default wrap-content
            // MarginLayoutParams.
            addView(tagView);
        }
    }
}
