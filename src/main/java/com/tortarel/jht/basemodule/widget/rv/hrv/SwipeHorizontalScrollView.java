/*
 * Lays out cells side by side at their own widths and moves them by a horizontal drag or fling
 * within 0 to getMaxScrollX. onInterceptTouchEvent decides when a gesture becomes a drag, and
 * onTouchEvent turns finger movement into scrollTo calls and starts a fling on release.
 * computeScroll then plays the fling out frame by frame. Every offset change passes through the
 * clamping scrollTo and is reported by onScrollChanged to the package-level listener that
 * HorizontalRecyclerView sets.
 */
package com.tortarel.jht.basemodule.widget.rv.hrv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * A row of cells (added with addView) that the finger scrolls sideways when they are wider than the
 * row. While scrolled away from the start a shadow is drawn at the left edge (drawn by the
 * OnDrawShadowListener when one is set). A HorizontalRecyclerView keeps all its rows and its head
 * row at the same scroll position.
 */
public class SwipeHorizontalScrollView extends LinearLayout {

    private static final int SHADOW_WIDTH = 36;

    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mIsDragging;

    private OnDrawShadowListener mOnDrawShadowListener;
    private OnScrollXChangedListener mOnScrollXChangedListener;

    public SwipeHorizontalScrollView(Context context) {
        this(context, null);
    }

    public SwipeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public interface OnDrawShadowListener {
        /**
         * @param x      the left edge of what is visible, in canvas coordinates
         * @param height the row's height
         * @param paint  a shadow fading out to the right from x
         */
        void onDrawShadow(Canvas canvas, float x, int height, Paint paint);
    }

    interface OnScrollXChangedListener {
        void onScrollXChanged(SwipeHorizontalScrollView view, int scrollX);
    }

    public void setOnDrawShadowListener(OnDrawShadowListener onDrawShadowListener) {
        mOnDrawShadowListener = onDrawShadowListener;
        invalidate();
    }

    void setOnScrollXChangedListener(OnScrollXChangedListener listener) {
        mOnScrollXChangedListener = listener;
    }

    /** Cells keep their own width; the row may be wider than the view. */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
        // Fixed widths stay exact. A negative width (match_parent or wrap_content) is measured
        // unconstrained, so a cell may be wider than the row, and the excess becomes scroll range.
        int childWidthMeasureSpec = lp.width >= 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Sums the measured widths and horizontal margins of the visible cells, plus horizontal
     * padding; GONE cells take no space.
     */
    private int getContentWidth() {
        int width = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        return width;
    }

    public int getMaxScrollX() {
        // Example: cells totalling 900 px in a row 600 px wide give 300. When the cells fit, the
        // result is 0, which disables dragging.
        return Math.max(0, getContentWidth() - getWidth());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll is clamped here, including flings and the syncing done by
        // HorizontalRecyclerView, and vertical scroll is forced to 0. With a max of 300,
        // scrollTo(-20) lands on 0 and scrollTo(500) lands on 300.
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollXChangedListener != null && l != oldl) {
            mOnScrollXChangedListener.onScrollXChanged(this, l);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // A touch that lands while a fling is running stops the fling and is taken as a
                // drag at once, so this row keeps the gesture instead of passing it to a cell.
                mIsDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // The drag is claimed only when the finger has moved past the slop, more sideways
                // than vertically, and there is something to scroll. The parent is then told not
                // to intercept, so the list does not take over the rest of the gesture. Resetting
                // mLastX keeps the first drag step from jumping by the slop distance.
                if (dx > mTouchSlop && dx > dy && getMaxScrollX() > 0) {
                    mIsDragging = true;
                    mLastX = ev.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            default:
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mScroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mIsDragging) {
                    // Moving the finger left scrolls the content further: mLastX 200 and x 170 add
                    // 30 to the offset.
                    scrollTo(getScrollX() + (int) (mLastX - ev.getX()), 0);
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // The velocity is negated because content moves opposite to the finger.
                        // The fling is bounded to 0..getMaxScrollX, and computeScroll then drives
                        // it.
                        mScroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScrollX(), 0, 0);
                        postInvalidateOnAnimation();
                    }
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        mIsDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each draw while the fling is active. Each step goes through the clamping
        // scrollTo, so the synced rows follow the fling too.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The canvas is already shifted by the scroll offset, so scrollX is the left edge of what
        // is visible. No shadow is drawn at the start position.
        int scrollX = getScrollX();
        if (scrollX <= 0) {
            return;
        }
        // Rebuilt on each draw because the gradient's position follows scrollX. It fades over
        // SHADOW_WIDTH toward transparent and is drawn after the cells, so it lies on top of them.
        mShadowPaint.setShader(new LinearGradient(scrollX, 0, scrollX + SHADOW_WIDTH, 0,
                Color.parseColor("#22000000"), Color.TRANSPARENT, Shader.TileMode.CLAMP));
        if (mOnDrawShadowListener != null) {
            mOnDrawShadowListener.onDrawShadow(canvas, scrollX, getHeight(), mShadowPaint);
        } else {
            canvas.drawRect(scrollX, 0, scrollX + SHADOW_WIDTH, getHeight(), mShadowPaint);
        }
    }
}
