/*
 * Builds a scrollable text view whose width, height, padding and text size come from JST styleable
 * attributes as fractions of the screen size. Every constructor runs init. init reads the display
 * metrics directly each time and stores pixel sizes that onMeasure later forces as exact specs.
 * After each measure pass, a registered listener is told when the line count has changed. A
 * clickable view with a background is tinted while it is pressed.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortarel.JustErp.lib.style.R;

/**
 * 可滚动的自定义文本视图，按屏幕比重设置尺寸
 */
public class MScrollTextView extends AppCompatTextView {

    /**
     * Called from onMeasure with the value of getLineCount() whenever it differs from the last
     * value reported.
     */
    public interface OnLineChangedListener {
        void onLineChanged(int lineIndex);
    }

    private OnLineChangedListener mOnLineChangedListener;
    /**
     * Last line count passed to the listener. Starting at 0 makes the first measure with any text
     * report; the field is updated only while a listener is set.
     */
    private int mLineCount = 0;

    public void setOnLineChangedListener(OnLineChangedListener mOnLineChangedListener) {
        this.mOnLineChangedListener = mOnLineChangedListener;
    }

    /**
     * 根据比重计算出的宽度
     */
    private int mWidth;
    /**
     * 根据比重计算出的高度
     */
    private int mHeight;
    /**
     * 根据比重计算出的padding
     */
    public int mPadding;

    /**
     * Per-side padding in pixels; each starts as mPadding and is replaced by its own weight when
     * that weight is non-zero.
     */
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;


    public MScrollTextView(Context context) {
        super(context);
        // Every constructor goes through init. This one passes null attributes, so all weights
        // stay 0 and the view keeps its normal text view sizing.
        init(context, null);
    }

    public MScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float mWidth = arr.getFloat(R.styleable.JST_widthWeight, 0);
        float mHeight = arr.getFloat(R.styleable.JST_heightWeight, 0);
        float mLeft = arr.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float mTop = arr.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float mRight = arr.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float mBottom = arr.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        float mTextSize = arr.getFloat(R.styleable.JST_textSizeWeight, 0);
        float mPadding = arr.getFloat(R.styleable.JST_paddingWeight, 0);
        boolean isHeightMode = arr.getBoolean(R.styleable.JST_isHeightMode, false);
        arr.recycle();
        int scWidth, scHeight;
        // No cached size and no landscape swap are used here. The display width and height are
        // taken as currently reported, so the results follow the orientation at construction time.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        scWidth = dm.widthPixels;
        scHeight = dm.heightPixels;

        // Without height mode the height weight is also taken against the screen width; e.g. width
        // 1080 and heightWeight 0.2 give 216 px.
        if (!isHeightMode) {
            scHeight = scWidth;
        }
        this.mWidth = (int) (scWidth * mWidth);
        this.mHeight = (int) (scHeight * mHeight);

        // paddingWeight sets all four sides, always against the width, and non-zero per-side
        // weights override it; e.g. 0.02 on 1080 gives 21 px (from 21.6).
        this.mPadding = this.mPaddingLeft = this.mPaddingTop = this.mPaddingRight = this.mPaddingBottom = (int) (scWidth * mPadding);
        if (mLeft != 0)
            this.mPaddingLeft = (int) (scWidth * mLeft);
        if (mTop != 0)
            this.mPaddingTop = (int) (scWidth * mTop);
        if (mRight != 0)
            this.mPaddingRight = (int) (scWidth * mRight);
        if (mBottom != 0)
            this.mPaddingBottom = (int) (scWidth * mBottom);

        final float padding = dm.density;
        // Text size in pixels is the screen width times textSizeWeight, truncated; e.g. 1080 ×
        // 0.04 gives 43 px. A weight of 0 keeps the size from the XML or style.
        if (mTextSize != 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (scWidth * mTextSize));
        if ((this.mPaddingBottom != 0) || (this.mPaddingLeft != 0) || (this.mPaddingRight != 0) || (this.mPaddingTop != 0))
            setPadding(this.mPaddingLeft, this.mPaddingTop, this.mPaddingRight, this.mPaddingBottom);
        // The scrolling movement method lets text longer than a fixed height scroll inside the
        // view.
        setMovementMethod(ScrollingMovementMethod.getInstance());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A non-zero weighted size forces an exact spec on that axis, overriding the parent's.
        if (mWidth != 0)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        if (mHeight != 0)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The line count is checked only after super.onMeasure has laid out the text, so it
        // reflects the new width.
        if (mOnLineChangedListener != null) {
            int lineCount = getLineCount();
            if (lineCount != mLineCount) {
                mLineCount = lineCount;
                mOnLineChangedListener.onLineChanged(lineCount);
            }
        }
    }

    /**
     * Tint multiplied into the background colors while pressed.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(-1513240, PorterDuff.Mode.MULTIPLY);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 是否绑定事件
        if (hasOnClickListeners() && isClickable()) {
            // 是否有背景
            Drawable background = getBackground();
            // This view has no repeat-press filter, so every press reaches the tint logic when a
            // listener, a background and the enabled state are all present.
            if (background != null && isEnabled()) {
                final float x = event.getX();
                final float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_SCROLL:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        background.setColorFilter(PRESSED);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Leaving the bounds removes the tint, and returning inside does not
                        // restore it.
                        if (x > 0 && x < getWidth() && y > 0 && y < getHeight()) {
                        } else {
                            background.setColorFilter(null);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        background.setColorFilter(null);
                        break;
                    default:
                        break;
                }
                // Sets the same drawable again and invalidates so the filter change is drawn.
                setBackgroundDrawable(background);
                invalidate();
            }
        }
        // The normal click handling runs after the tint update for every event.
        return super.onTouchEvent(event);
    }
}
