/*
 * RecyclerView that replaces the parent's height limit with a very large AT_MOST height when
 * measuring, and takes every touch without passing any on.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class MRecycleView extends RecyclerView {
    public MRecycleView(Context context) {
        super(context);
    }

    public MRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return true;
    }
}
