/*
 * Keeps two RecyclerViews scrolling together. bindScroll stores both lists and registers one
 * shared touch listener and one shared scroll listener on each. The touch listener records which
 * list received the latest ACTION_DOWN, and the scroll listener mirrors scroll deltas only from
 * that list onto the other, so the partner's programmatic scroll is not echoed back. bindScroll
 * must run before any events arrive, because both listeners read the two list fields.
 */
package com.tortarel.jht.midappfeaturesmodule.utils;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 功能描述：两个recyclerView实现同步滚动
 */
public class BindRvScrollHelper {
    RecyclerView firstRecyclerView;
    RecyclerView secondRecyclerView;
    /**
     * The list the current gesture started on. It is set on ACTION_DOWN and cleared only on an
     * ACTION_UP delivered to onTouchEvent.
     */
    private View mCurTouchRecycleView = null;
    /**
     * 绑定两个RecyclerView为一组
     */
    public void bindScroll(RecyclerView firstRecyclerView,RecyclerView secondRecyclerView) {
        this.firstRecyclerView = firstRecyclerView;
        this.secondRecyclerView = secondRecyclerView;
        firstRecyclerView.addOnScrollListener(scrollListener);
        secondRecyclerView.addOnScrollListener(scrollListener);

        firstRecyclerView.addOnItemTouchListener(touchListener);
        secondRecyclerView.addOnItemTouchListener(touchListener);
    }

    RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                mCurTouchRecycleView = rv;
                // A new touch halts flings in both lists, so a leftover fling stops mirroring into
                // the list now being dragged.
                firstRecyclerView.stopScroll();
                secondRecyclerView.stopScroll();
            }
            // Right after a down on this list the result is false, so the list handles its own
            // gesture. Events reaching the other list while this one is current return true and
            // are routed to onTouchEvent, which ignores them apart from ACTION_UP.
            return mCurTouchRecycleView != rv;

        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // RecyclerView only calls onTouchEvent after onInterceptTouchEvent returned true for
            // that list, so the touched list's own lift does not pass through here.
            if (e.getAction() == MotionEvent.ACTION_UP )
                mCurTouchRecycleView = null;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int state = recyclerView.getScrollState();
            // scrollBy from code and layout passes report onScrolled while the state is still
            // idle. Returning here, together with the touched-list check below, keeps the
            // partner's mirrored scroll from being sent back.
            if (state == RecyclerView.SCROLL_STATE_IDLE)
                return;

            if (mCurTouchRecycleView != recyclerView)
                return;

            // For example, a drag of dy=30 on the first list calls secondRecyclerView.scrollBy(0,
            // 30).
            if (recyclerView == firstRecyclerView) {
                secondRecyclerView.scrollBy(dx, dy);

            } else {
                firstRecyclerView.scrollBy(dx, dy);
            }

        }

    };
}
