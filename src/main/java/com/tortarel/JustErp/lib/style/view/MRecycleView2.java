/*
 * RecyclerView measured with a very large AT_MOST height in place of the parent's height spec, so
 * its height is not capped by the parent; touch handling is left to RecyclerView.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MRecycleView2 extends RecyclerView {
    public MRecycleView2(Context context) {
        super(context);
    }

    public MRecycleView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRecycleView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }

}
