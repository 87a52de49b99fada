/*
 * Stand-in for EasySwipeMenuLayout (com.guanaj.easyswipemenulibrary; not served by any
 * registry): a list-row layout holding a content view and a left and/or right menu beside it.
 * Swiping the content sideways scrolls a menu into view; released past {@code fraction} of the
 * menu's width it opens, otherwise it closes. One menu is open at a time: the layout that opened
 * last is getViewCache(), and a press on another row closes it.
 * <p>
 * XML attributes (res/values/libs_attrs.xml): contentView, leftMenuView, rightMenuView (child ids;
 * without them the first child is the content and the second the right menu), canLeftSwipe
 * (swipe left to open the right menu), canRightSwipe (swipe right to open the left menu), fraction.
 */
package com.guanaj.easyswipemenulibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class EasySwipeMenuLayout extends ViewGroup {

    private static EasySwipeMenuLayout viewCache;

    private final Scroller scroller;
    private final int touchSlop;
    private int contentViewId;
    private int leftMenuViewId;
    private int rightMenuViewId;
    private boolean mCanLeftSwipe = true;
    private boolean mCanRightSwipe = true;
    private float fraction = 0.3f;
    private View contentView;
    private View leftView;
    private View rightView;
    private State state = State.CLOSE;
    private State stateAtDown = State.CLOSE;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EasySwipeMenuLayout, defStyle, 0);
        contentViewId = a.getResourceId(R.styleable.EasySwipeMenuLayout_contentView, View.NO_ID);
        leftMenuViewId = a.getResourceId(R.styleable.EasySwipeMenuLayout_leftMenuView, View.NO_ID);
        rightMenuViewId = a.getResourceId(R.styleable.EasySwipeMenuLayout_rightMenuView, View.NO_ID);
        mCanLeftSwipe = a.getBoolean(R.styleable.EasySwipeMenuLayout_canLeftSwipe, true);
        mCanRightSwipe = a.getBoolean(R.styleable.EasySwipeMenuLayout_canRightSwipe, true);
        fraction = a.getFloat(R.styleable.EasySwipeMenuLayout_fraction, 0.3f);
        a.recycle();
    }

    /** The layout whose menu was opened last (null before any was opened). */
    public static EasySwipeMenuLayout getViewCache() {
        return viewCache;
    }

    /** Closes the open menu. */
    public void resetStatus() {
        // This stub closes this layout only; the library's resetStatus closes the cached open
        // layout (getViewCache()) and clears that cache.
        if (state != State.CLOSE || getScrollX() != 0) {
            handlerSwipeMenu(State.CLOSE);
        }
    }

    public boolean getCanLeftSwipe() {
        return mCanLeftSwipe;
    }

    /** Whether swiping left may open the right menu; turning it off closes that menu. */
    public void setCanLeftSwipe(boolean canLeftSwipe) {
        this.mCanLeftSwipe = canLeftSwipe;
        // The library's setter only stores the flag; this stub also snaps an open right menu shut.
        if (!canLeftSwipe && getScrollX() > 0) {
            scroller.abortAnimation();
            scrollTo(0, 0);
            state = State.CLOSE;
        }
    }

    private void handlerSwipeMenu(State target) {
        int x;
        if (target == State.RIGHTOPEN && rightView != null) {
            x = rightView.getMeasuredWidth();
        } else if (target == State.LEFTOPEN && leftView != null) {
            x = -leftView.getMeasuredWidth();
        } else {
            target = State.CLOSE;
            x = 0;
        }
        if (target != State.CLOSE) {
            if (viewCache != null && viewCache != this) {
                viewCache.resetStatus();
            }
            viewCache = this;
        }
        state = target;
        scroller.abortAnimation();
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // a recycled row comes back closed
        scroller.abortAnimation();
        scrollTo(0, 0);
        state = State.CLOSE;
        if (viewCache == this) {
            viewCache = null;
        }
        super.onDetachedFromWindow();
    }

    private void findViews() {
        contentView = contentViewId != View.NO_ID ? findViewById(contentViewId) : null;
        leftView = leftMenuViewId != View.NO_ID ? findViewById(leftMenuViewId) : null;
        rightView = rightMenuViewId != View.NO_ID ? findViewById(rightMenuViewId) : null;
        if (contentView == null && getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        if (rightView == null && rightMenuViewId == View.NO_ID && leftMenuViewId == View.NO_ID && getChildCount() > 1) {
            rightView = getChildAt(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findViews();
        int width = 0;
        int height = 0;
        if (contentView != null && contentView.getVisibility() != GONE) {
            measureChildWithMargins(contentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            width = contentView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = contentView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        int menuHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (View menu : new View[]{leftView, rightView}) {
            if (menu != null && menu.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
                int w = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), lp.leftMargin + lp.rightMargin, lp.width);
                menu.measure(w, menuHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int contentRight = getPaddingLeft();
        if (contentView != null && contentView.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            contentView.layout(left, top + lp.topMargin, left + contentView.getMeasuredWidth(), top + lp.topMargin + contentView.getMeasuredHeight());
            contentRight = left + contentView.getMeasuredWidth() + lp.rightMargin;
        }
        if (rightView != null && rightView.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) rightView.getLayoutParams();
            int left = contentRight + lp.leftMargin;
            rightView.layout(left, top, left + rightView.getMeasuredWidth(), top + rightView.getMeasuredHeight());
        }
        if (leftView != null && leftView.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) leftView.getLayoutParams();
            int right = getPaddingLeft() - lp.rightMargin;
            leftView.layout(right - leftView.getMeasuredWidth(), top, right, top + leftView.getMeasuredHeight());
        }
    }

    private int maxScroll() {
        return mCanLeftSwipe && rightView != null && rightView.getVisibility() != GONE ? rightView.getMeasuredWidth() : 0;
    }

    private int minScroll() {
        return mCanRightSwipe && leftView != null && leftView.getVisibility() != GONE ? -leftView.getMeasuredWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                stateAtDown = state;
                scroller.abortAnimation();
                if (viewCache != null && viewCache != this) {
                    viewCache.resetStatus();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                lastX = ev.getRawX();
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // a tap on the content of an open row closes the menu instead of clicking
                if (state != State.CLOSE && contentView != null
                        && ev.getX() + getScrollX() >= contentView.getLeft() && ev.getX() + getScrollX() < contentView.getRight()) {
                    handlerSwipeMenu(State.CLOSE);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                downY = ev.getRawY();
                stateAtDown = state;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getRawX() - downX) > touchSlop
                        && Math.abs(ev.getRawX() - downX) > Math.abs(ev.getRawY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int x = (int) (getScrollX() + lastX - ev.getRawX());
                    scrollTo(Math.max(minScroll(), Math.min(maxScroll(), x)), 0);
                }
                lastX = ev.getRawX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                } else if (state != State.CLOSE) {
                    handlerSwipeMenu(State.CLOSE);
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** Opens or closes the menu the release left partly shown. */
    private void settle() {
        int x = getScrollX();
        if (x > 0) {
            float open = stateAtDown == State.RIGHTOPEN ? 1 - fraction : fraction;
            handlerSwipeMenu(x > maxScroll() * open ? State.RIGHTOPEN : State.CLOSE);
        } else if (x < 0) {
            float open = stateAtDown == State.LEFTOPEN ? 1 - fraction : fraction;
            handlerSwipeMenu(-x > -minScroll() * open ? State.LEFTOPEN : State.CLOSE);
        } else {
            handlerSwipeMenu(State.CLOSE);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
