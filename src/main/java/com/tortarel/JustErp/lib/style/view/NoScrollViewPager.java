/*
 * ViewPager whose touch handling is turned off unless setCanSwipe(true) is called. While it is
 * off, pages change only through code such as setCurrentItem.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可关掉手指滑动翻页的 ViewPager(默认关掉，只能由代码切页)
 */
public class NoScrollViewPager extends ViewPager {

    private boolean canSwipe = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When swiping is off, the short-circuit skips ViewPager's handling completely and the
        // event is reported as not consumed.
        return canSwipe && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting lets children keep their own touches while swiping is off.
        return canSwipe && super.onInterceptTouchEvent(ev);
    }
}
