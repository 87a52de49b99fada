/*
 * Keeps the horizontal offset of many SwipeHorizontalScrollView rows equal. Each row found in an
 * attached item, and the head row, gets the single mScrollListener. When one of them scrolls,
 * syncTo records the offset in mScrollX and scrolls every other row to it. mSyncing stops those
 * follow-on scrolls from calling syncTo again. Rows attached later are moved to mScrollX.
 */
package com.tortarel.jht.basemodule.widget.rv.hrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list whose rows scroll sideways together: every SwipeHorizontalScrollView in its rows,
 * and the head row bound with bindHeadScrollView, follow the one the user scrolls, and new rows
 * start at the shared position.
 */
public class HorizontalRecyclerView extends RecyclerView {

    private SwipeHorizontalScrollView mHeadScrollView;
    private int mScrollX = 0;
    /**
     * Set while this class scrolls rows itself. Each scrollTo fires that row's onScrollChanged and
     * so this listener, and the flag turns those calls into no-ops instead of nested rebroadcasts.
     */
    private boolean mSyncing = false;

    private final SwipeHorizontalScrollView.OnScrollXChangedListener mScrollListener = (view, scrollX) -> syncTo(view, scrollX);

    public HorizontalRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                for (final SwipeHorizontalScrollView row : findRows(view)) {
                    row.setOnScrollXChangedListener(mScrollListener);
                    // Deferred with post so that the clamp in the row's scrollTo, which depends on
                    // the row's width and its cells' measured widths, runs after the row has been
                    // laid out. The flag keeps this catch-up scroll from being broadcast to the
                    // other rows.
                    row.post(() -> {
                        mSyncing = true;
                        row.scrollTo(mScrollX, 0);
                        mSyncing = false;
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    /** The head row (column titles) scrolls with the list's rows, and they with it. */
    public void bindHeadScrollView(SwipeHorizontalScrollView headScrollView) {
        mHeadScrollView = headScrollView;
        if (headScrollView != null) {
            headScrollView.setOnScrollXChangedListener(mScrollListener);
        }
    }

    private void syncTo(SwipeHorizontalScrollView source, int scrollX) {
        if (mSyncing) {
            return;
        }
        mSyncing = true;
        mScrollX = scrollX;
        // The row that started the scroll is skipped, since it is already at scrollX.
        if (mHeadScrollView != null && mHeadScrollView != source) {
            mHeadScrollView.scrollTo(scrollX, 0);
        }
        for (int i = 0; i < getChildCount(); i++) {
            for (SwipeHorizontalScrollView row : findRows(getChildAt(i))) {
                if (row != source) {
                    row.scrollTo(scrollX, 0);
                }
            }
        }
        mSyncing = false;
    }

    private static List<SwipeHorizontalScrollView> findRows(View view) {
        List<SwipeHorizontalScrollView> result = new ArrayList<>();
        collectRows(view, result);
        return result;
    }

    private static void collectRows(View view, List<SwipeHorizontalScrollView> result) {
        // The search stops at a matching view, so rows nested inside a row are not collected.
        if (view instanceof SwipeHorizontalScrollView) {
            result.add((SwipeHorizontalScrollView) view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectRows(group.getChildAt(i), result);
            }
        }
    }
}
