/*
 * Caps the height of a HorizontalRecyclerView while it measures. The constructor reads the
 * base_maxHeight attribute once, and onMeasure passes the height spec through MaxHeightView.limit
 * before the superclass measures.
 */
package com.tortarel.jht.basemodule.widget.maxheight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortarel.jht.basemodule.R;
import com.tortarel.jht.basemodule.widget.rv.hrv.HorizontalRecyclerView;

/**
 * A HorizontalRecyclerView (rows scrolling sideways together) that grows up to maxHeight pixels
 * (attribute base_maxHeight), then scrolls; 0 means no limit.
 */
public class MaxHeightHorizontalRecyclerView extends HorizontalRecyclerView {

    private final int mMaxHeight;

    public MaxHeightHorizontalRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public MaxHeightHorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        mMaxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightView_base_maxHeight, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Example: an EXACTLY 800px spec with a 500px cap becomes AT_MOST 500, so the list takes
        // its content height up to 500 and scrolls past that.
        super.onMeasure(widthSpec, MaxHeightView.limit(heightSpec, mMaxHeight));
    }
}
