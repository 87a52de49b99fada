/*
 * Draws a vertical wheel from a single offset, mScrollY; item i sits at the center when mScrollY
 * equals i times mItemHeight. While dragging, touch handling moves mScrollY directly. On release
 * it hands mScroller a fling, a snap or a tap scroll, each aimed at a multiple of mItemHeight.
 * computeScroll advances that animation, and once both the animation and any drag are over, it
 * settles on the nearest item and aligns mScrollY to it. It calls the listener only if the item
 * changed.
 */
package com.tortarel.jht.basemodule.widget.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items (their toString) turned by dragging; the item in the middle is the selected one
 * and is drawn darker, between two lines. The wheel stops on an item and then tells the listener.
 */
public class WheelPicker extends View {

    private static final int VISIBLE_ITEM_COUNT = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final int mItemHeight;

    private List<?> mData = new ArrayList<>();
    private int mScrollY = 0;
    private int mSelectedPosition = 0;
    private float mLastY;
    private float mDownY;
    private boolean mIsDragging;
    private VelocityTracker mVelocityTracker;
    private OnItemSelectedListener mOnItemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.parseColor("#E5E5E5"));
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        // The row height is 2.4 times the text size in pixels: 16sp at a scale of 2 is 32 px,
        // which gives rows of 76 px.
        mItemHeight = (int) (textSize * 2.4f);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setData(List<?> data) {
        mData = data == null ? new ArrayList<>() : data;
        mScroller.forceFinished(true);
        // A selection past the new end is pulled back to the last item; for example, position 7
        // with three items becomes 2. requestLayout is needed because the measured width depends
        // on the item texts.
        setSelectedItemPosition(Math.min(mSelectedPosition, Math.max(0, mData.size() - 1)));
        requestLayout();
    }

    public List getData() {
        return mData;
    }

    public int getCurrentItemPosition() {
        return mSelectedPosition;
    }

    public void setSelectedItemPosition(int position) {
        if (mData.isEmpty()) {
            mSelectedPosition = 0;
            mScrollY = 0;
        } else {
            mSelectedPosition = Math.max(0, Math.min(position, mData.size() - 1));
            // Setting both the selection and the aligned offset leaves computeScroll nothing to
            // settle, so no listener call follows.
            mScrollY = mSelectedPosition * mItemHeight;
        }
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (Object item : mData) {
            maxWidth = Math.max(maxWidth, mPaint.measureText(String.valueOf(item)));
        }
        // One extra mItemHeight is added to the widest text as side room. The height fits
        // VISIBLE_ITEM_COUNT rows, for example 5 × 76 = 380 px plus padding.
        int width = (int) maxWidth + getPaddingLeft() + getPaddingRight() + mItemHeight;
        int height = mItemHeight * VISIBLE_ITEM_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Moves the baseline so that the middle of the text, not its baseline, lies on y.
        float baselineOffset = -(fm.ascent + fm.descent) / 2f;
        // Draws from three rows before the center row to four rows after it. These extra rows
        // beyond the five visible ones keep rows that slide in at either edge drawn.
        int first = mScrollY / mItemHeight - VISIBLE_ITEM_COUNT / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEM_COUNT + 2; i++) {
            if (i < 0 || i >= mData.size()) {
                continue;
            }
            float y = centerY + i * mItemHeight - mScrollY;
            // The distance is 0 at the center and 1 at 2.5 rows away, the edge of a five-row view.
            // Rows at 1 or beyond are skipped, and nearer rows fade: alpha is 255 at the center
            // and about 112 at a distance of 0.8.
            float distance = Math.abs(y - centerY) / (mItemHeight * (VISIBLE_ITEM_COUNT / 2f + 0.5f));
            if (distance >= 1) {
                continue;
            }
            // The darker color marks the selection only at rest, so no row looks selected
            // mid-motion.
            mPaint.setColor(i == mSelectedPosition && !mIsDragging && mScroller.isFinished()
                    ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            mPaint.setAlpha((int) (255 * (1 - distance * 0.7f)));
            canvas.drawText(String.valueOf(mData.get(i)), centerX, y + baselineOffset, mPaint);
        }
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
    }

    private int maxScrollY() {
        // The largest offset puts the last item at the center; an empty list gives 0.
        return Math.max(0, (mData.size() - 1) * mItemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownY = mLastY = event.getY();
                if (getParent() != null) {
                    // The parent is told at once not to intercept, so a wheel inside a scrolling
                    // container keeps vertical gestures.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                }
                if (mIsDragging) {
                    // Moving the finger up advances to later items: mLastY 300 and y 260 add 40,
                    // clamped to 0..maxScrollY.
                    mScrollY = Math.max(0, Math.min(maxScrollY(), mScrollY + (int) (mLastY - event.getY())));
                    mLastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, maxScrollY());
                        // The fling's end is moved to the nearest row boundary and clamped, so the
                        // wheel stops on an item. With 76 px rows, an end of 500 becomes
                        // round(6.58) × 76 = 532.
                        int finalY = Math.round(mScroller.getFinalY() / (float) mItemHeight) * mItemHeight;
                        mScroller.setFinalY(Math.max(0, Math.min(maxScrollY(), finalY)));
                    } else {
                        snap();
                    }
                } else {
                    // A tap above or below the middle turns the wheel to the item tapped.
                    int offset = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    // Example: with a 380 px view and 76 px rows, a tap at y 340 gives round(150 /
                    // 76) = 2. The wheel turns two items past the selected one, clamped to the
                    // list.
                    int target = Math.max(0, Math.min(mData.size() - 1, mSelectedPosition + offset));
                    mScroller.startScroll(0, mScrollY, 0, target * mItemHeight - mScrollY);
                }
                endDrag();
                postInvalidateOnAnimation();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                // A cancelled gesture still ends on an item rather than between two.
                snap();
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

    private void snap() {
        // Rounds to the nearest row: with 76 px rows, an offset of 100 goes to 76, and an offset
        // of 120 goes to 152.
        int target = Math.round(mScrollY / (float) mItemHeight) * mItemHeight;
        mScroller.startScroll(0, mScrollY, 0, target - mScrollY);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mScrollY = mScroller.getCurrY();
            postInvalidateOnAnimation();
            // While the animation runs only the offset moves; the selection is settled on the
            // animation's last step.
            if (!mScroller.isFinished()) {
                return;
            }
        } else if (mIsDragging) {
            // Nothing is settled during a drag; otherwise the wheel would jump to a row boundary
            // under the finger.
            return;
        }
        int position = Math.round(mScrollY / (float) mItemHeight);
        position = Math.max(0, Math.min(position, mData.size() - 1));
        // Nothing happens when the wheel is already aligned on the selected item, as on idle
        // draws. A realignment alone does not fire the listener; only a change of item does.
        if (!mData.isEmpty() && (position != mSelectedPosition || mScrollY != position * mItemHeight)) {
            boolean changed = position != mSelectedPosition;
            mSelectedPosition = position;
            mScrollY = position * mItemHeight;
            invalidate();
            if (changed && mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(this, mData.get(position), position);
            }
        }
    }
}
