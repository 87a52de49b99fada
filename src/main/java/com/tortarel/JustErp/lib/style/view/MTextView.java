/*
 * Builds a text view that is sized, padded and text-sized by fractions of a cached portrait screen
 * size read from JST styleable attributes. It can also draw a rounded, stroked background and
 * apply a stroke width that thickens the drawn glyphs. Every constructor runs init, which fills
 * the static size cache on first use and stores pixel sizes that onMeasure forces as exact specs.
 * onMeasure also reports line-count changes to a listener. Touch handling drops a press that
 * follows the previous release by less than doubleClickTime and tints the background while
 * pressed; onDraw pushes the stroke width into the text paint before normal drawing.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortarel.JustErp.lib.style.R;

/**
 * 自定义文本视图，按屏幕比重设置尺寸和背景
 */
public class MTextView extends AppCompatTextView {

    /**
     * Called from onMeasure with the value of getLineCount() whenever it differs from the last
     * value reported.
     */
    public interface OnLineChangedListener {
        void onLineChanged(int lineIndex);
    }

    private OnLineChangedListener mOnLineChangedListener;
    /**
     * Last reported line count, updated only while a listener is set; starting at 0 makes the
     * first measure with text report.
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
     * non-zero.
     */
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;

    /**
     * Portrait screen size cached by the first MTextView whose init sees either value as 0. It is
     * separate from MRelativeLayout's cache of the same name.
     */
    public static int height, width;


    public MTextView(Context context) {
        super(context);
        // Passes null attributes, so all weights stay 0 and no background or stroke override is
        // set.
        init(context, null);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyle) {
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

        // -100000 marks a color as not set; the background is built only if at least one color
        // differs from it.
        int fillColor = arr.getColor(R.styleable.JST_fillColor, -100000);
        int strokeColor = arr.getColor(R.styleable.JST_strokeColor, -100000);
        int radius = arr.getLayoutDimension(R.styleable.JST_radius, dp2px(getContext(), 4));
        int strokeWidth = arr.getLayoutDimension(R.styleable.JST_strokeWidth, 0);
        int leftTopRadius = arr.getLayoutDimension(R.styleable.JST_leftTopRadius, 0);
        int leftBottomRadius = arr.getLayoutDimension(R.styleable.JST_leftBottomRadius, 0);
        int rightTopRadius = arr.getLayoutDimension(R.styleable.JST_rightTopRadius, 0);
        int rightBottomRadius = arr.getLayoutDimension(R.styleable.JST_rightBottomRadius, 0);
        // textFont sets an arbitrary stroke width. textStyle, when present, is applied afterwards
        // and wins: 0 gives 0, 1 gives 0.6 and 2 gives 0.9, while any other value leaves the
        // textFont value in place.
        float font = arr.getFloat(R.styleable.JST_textFont, 0);
        int style = arr.getInt(R.styleable.JST_textStyle, -1);
        if (font != 0)
            mStrokeWidth = font;

        if (style != -1) {
            if (style == 0) {//normal
                mStrokeWidth = 0;
            } else if (style == 1) {//bold
                mStrokeWidth = 0.6f;
            } else if (style == 2) {//black
                mStrokeWidth = 0.9f;
            }
        }
        // Recycled only after every attribute has been read into locals.
        arr.recycle();
        if (fillColor != -100000 || strokeColor != -100000) {
            GradientDrawable ground = new GradientDrawable();
            ground.setShape(GradientDrawable.RECTANGLE);
            ground.setGradientType(GradientDrawable.RECTANGLE);
            if (fillColor != -100000)
                ground.setColor(fillColor);
            // Non-zero per-corner radii are passed as x/y pairs in the order top-left, top-right,
            // bottom-right, bottom-left; otherwise one radius, 4 dp by default, applies to every
            // corner.
            if (leftTopRadius != 0 || leftBottomRadius != 0 || rightTopRadius != 0 || rightBottomRadius != 0) {
                ground.setCornerRadii(new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius});
            } else {
                ground.setCornerRadius(radius);
            }
            ground.setStroke(strokeWidth, strokeColor);
            setBackground(ground);
        }

        int mHeightResult, mWidthResult;
        int scWidth, scHeight;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Either cached value being 0 means the cache has not been filled yet.
        if (height == 0 || width == 0) {
            mWidthResult = dm.widthPixels;
            mHeightResult = dm.heightPixels;
            // Landscape dimensions are swapped so the cache holds portrait width and height, e.g.
            // 1920x1080 becomes width 1080, height 1920.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int temp = mWidthResult;
                mWidthResult = mHeightResult;
                mHeightResult = temp;
            }
            height = mHeightResult;
            width = mWidthResult;
        } else {
            mHeightResult = height;
            mWidthResult = width;
        }

        // Without height mode, heightWeight is also measured against the width; e.g. width 1080
        // and heightWeight 0.1 give 108 px.
        if (!isHeightMode) {
            scHeight = mWidthResult;
            scWidth = mWidthResult;
        } else {
            scHeight = mHeightResult;
            scWidth = mWidthResult;
        }

        this.mWidth = (int) (scWidth * mWidth);
        this.mHeight = (int) (scHeight * mHeight);

        // paddingWeight sets all four sides against the width, then non-zero per-side weights
        // override single sides; e.g. paddingWeight 0.02 and paddingTopWeight 0.04 on 1080 give
        // top 43 and 21 elsewhere.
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
        // Text size is width × textSizeWeight in pixels, truncated; e.g. 1080 × 0.035 gives 37
        // (from 37.8). A weight of 0 keeps the XML or style size.
        if (mTextSize != 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (scWidth * mTextSize));

        // Skipped when every side is 0, so padding from XML or style is kept.
        if ((this.mPaddingBottom != 0) || (this.mPaddingLeft != 0) || (this.mPaddingRight != 0) || (this.mPaddingTop != 0))
            setPadding(this.mPaddingLeft, this.mPaddingTop, this.mPaddingRight, this.mPaddingBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A non-zero weighted size replaces the parent's spec with an exact one on that axis.
        if (mWidth != 0)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        if (mHeight != 0)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Checked after super.onMeasure has laid out the text, so the count matches the measured
        // width.
        if (mOnLineChangedListener != null) {
            int lineCount = getLineCount();
            if (lineCount != mLineCount) {
                mLineCount = lineCount;
                mOnLineChangedListener.onLineChanged(lineCount);
            }
        }
    }

    private final ColorFilter PRESSED = new PorterDuffColorFilter(-1513240, PorterDuff.Mode.MULTIPLY);

    /**
     * Time of the last ACTION_UP in milliseconds; 0 lets the first press through.
     */
    long timeStamp = 0;
    /**
     * Minimum gap in milliseconds between a release and the next accepted press. Unlike
     * MRelativeLayout there is no on/off flag; setting 0 effectively disables the check.
     */
    private long doubleClickTime = 300;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press under doubleClickTime after the last release returns false and the whole
                // gesture is rejected; e.g. with 300, a release at t=2000 and a press at t=2250
                // drop the press.
                if (timeStamp > 0) {
                    if (System.currentTimeMillis() - timeStamp < doubleClickTime) {
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                timeStamp = System.currentTimeMillis();
                break;
        }
        // 是否绑定事件
        if (hasOnClickListeners() && isClickable()) {
            // 是否有背景
            Drawable background = getBackground();
            // Tinting requires a click listener, clickable state, a background and the enabled
            // state; otherwise the event goes straight to super.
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
                        // Leaving the bounds clears the tint, and returning inside does not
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
        // Normal click handling runs after the tint update.
        return super.onTouchEvent(event);
    }

    /**
     * Changes the repeat-press gap used on the next ACTION_DOWN.
     */
    public void setDoubleClickTime(long time) {
        doubleClickTime = time;
    }

    public int dp2px(Context context, float dpValue) {
        // Converts dp to pixels, adding 0.5 before truncating to round to nearest; e.g. 4 dp at
        // density 3 gives 12.5, which becomes 12.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * -1 means no override, and onDraw leaves the paint alone. Any other value, including 0 from
     * textStyle normal, is pushed into the text paint.
     */
    private float mStrokeWidth = -1f;

    @Override
    protected void onDraw(Canvas canvas) {
        // The paint is changed only when the stored width differs from the paint's current width,
        // so repeated draws do not reset it each frame.
        if (mStrokeWidth != -1f) {
            TextPaint tp = getPaint();
            float currentStroke = tp.getStrokeWidth();
            if (currentStroke != mStrokeWidth) {
                tp.setStrokeWidth(mStrokeWidth);
                tp.setStyle(Paint.Style.FILL_AND_STROKE);//必须加，否则无效
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Takes effect on the next draw. Passing -1 stops further updates but leaves the last width
     * and style on the paint.
     */
    public void setStrokeWidth(float mStrokeWidth) {
        this.mStrokeWidth = mStrokeWidth;
        invalidate();
    }
}
