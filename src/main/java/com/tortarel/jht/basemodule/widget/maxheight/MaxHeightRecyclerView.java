/*
 * Measures a RecyclerView under a height cap. The constructor reads base_maxHeight, setMaxHeight
 * changes the cap at runtime, and onMeasure sends the height spec through MaxHeightView.limit.
 */
package com.tortarel.jht.basemodule.widget.maxheight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.R;

/**
 * A RecyclerView that grows with its rows up to maxHeight pixels (attribute base_maxHeight), then
 * scrolls; 0 means no limit.
 */
public class MaxHeightRecyclerView extends RecyclerView {

    private int mMaxHeight;

    public MaxHeightRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        mMaxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightView_base_maxHeight, 0);
        a.recycle();
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        // The cap acts only while measuring, so a new layout pass is needed before it shows.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // An AT_MOST 300px spec under a 500px cap is smaller than the cap, so it passes through
        // unchanged.
        super.onMeasure(widthSpec, MaxHeightView.limit(heightSpec, mMaxHeight));
    }
}
