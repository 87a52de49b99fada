/*
 * Lays out a list row as a content view followed, to its right and outside the row's own bounds,
 * by menu views, and reveals the menus by scrolling the row's content horizontally under a finger
 * drag. onMeasure sizes the row to the first child and sums the menu widths into menuWidth, which
 * bounds every scroll position. Touches pass through onInterceptTouchEvent, which takes over once
 * the finger moves sideways past the touch slop; onTouchEvent then drags, clamps and, on release,
 * animates fully open or closed. A static field shared by all instances holds the row most
 * recently opened, so a new touch on another swipe-enabled row starts closing it.
 */
package com.tortarel.JustErp.lib.style.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 左滑出菜单的列表项：第一个子 view 是内容，其余子 view 是排在右侧的菜单。
 * 同一时间只有一个展开，展开的那个由 getViewCache() 取得。
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Shared by every instance: set by smoothExpand, and cleared only by the instance it points
     * to, when that one closes or is detached.
     */
    private static SwipeMenuLayout mViewCache;

    /**
     * Distance in pixels a finger must travel before a move counts as a drag, taken from the
     * system configuration.
     */
    private final int touchSlop;
    private boolean swipeEnable = true;
    /**
     * Total width of the visible menu children, recomputed on every measure; drag scrolling is
     * clamped to 0..menuWidth.
     */
    private int menuWidth;
    /**
     * Raw screen X of the down event and of the last handled move; each move scrolls by the
     * difference from lastX.
     */
    private float downX, lastX;
    private boolean dragging;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 当前展开的那个，没有时为 null */
    public static SwipeMenuLayout getViewCache() {
        return mViewCache;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        menuWidth = 0;
        int height = 0;
        // The first child is the content; its measured size becomes the row's size, and a row with
        // no children asks for 0 by 0.
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) continue;
            // Menus take whatever width they want but exactly the content's height, so each menu
            // is as tall as the row.
            menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menuWidth += menu.getMeasuredWidth();
        }
        // Only the content width is reported, so the menus lie beyond the row's right edge until
        // scrolled into view.
        int width = content != null ? content.getMeasuredWidth() : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        // Children are placed left to right from x=0 in child order, skipping gone ones, e.g.
        // content 300 wide then menus of 80 and 120 occupy 0..300, 300..380 and 380..500.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) return super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                dragging = false;
                // A new touch on any other row starts closing whichever row is open.
                if (mViewCache != null && mViewCache != this) {
                    mViewCache.smoothClose();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel is checked; once it passes the slop this row takes the
                // gesture and stops its parent, such as a scrolling list, from taking the rest of
                // it.
                if (Math.abs(ev.getRawX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // lastX still holds the down position here, so the first move handled in
                    // onTouchEvent scrolls by the whole distance covered since the down.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) return super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                // Returning true keeps the following moves and the up coming here when no child
                // took the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left makes lastX minus rawX positive, scrolling the menus into
                // view; e.g. with menuWidth 200 and scrollX 150, a further 80 px left gives 230,
                // clamped to 200.
                scrollBy((int) (lastX - ev.getRawX()), 0);
                if (getScrollX() < 0) scrollTo(0, 0);
                if (getScrollX() > menuWidth) scrollTo(menuWidth, 0);
                lastX = ev.getRawX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps at the halfway point: with menuWidth 200, a release at scrollX 101 opens
                // and one at 100 closes.
                if (getScrollX() > menuWidth / 2) smoothExpand();
                else smoothClose();
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void smoothExpand() {
        // Records this row as the open one before the animation starts.
        mViewCache = this;
        animateTo(menuWidth);
    }

    public void smoothClose() {
        // Clears the shared field only when it points here, so closing a row that is already
        // closed leaves another row's record alone.
        if (mViewCache == this) mViewCache = null;
        animateTo(0);
    }

    /** 立即收起 */
    public void quickClose() {
        if (mViewCache == this) mViewCache = null;
        if (animator != null) animator.cancel();
        scrollTo(0, 0);
    }

    private void animateTo(int x) {
        // Cancelling first stops an earlier animation from writing scroll positions after this one
        // starts; each run goes from the current scrollX to x over 200 ms.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        animator.setDuration(200);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closing here also clears the static field, so it does not keep a reference to a view
        // that has left the window.
        if (mViewCache == this) {
            mViewCache.quickClose();
        }
        super.onDetachedFromWindow();
    }
}
