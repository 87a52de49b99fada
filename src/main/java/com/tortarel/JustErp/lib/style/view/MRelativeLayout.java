/*
 * Builds a RelativeLayout whose size, padding and rounded background come from JST styleable
 * attributes, with size and padding given as fractions of a screen dimension. The constructor
 * reads the attributes once. It caches the portrait screen size in static fields shared by every
 * MRelativeLayout, and stores the resulting pixel values in public fields that onMeasure then
 * forces as exact specs. Touch handling can drop a press that follows a release within one second,
 * and tints the background while pressed when a click listener is set. bringChildToFront does not
 * move the child; it records an index that getChildDrawingOrder uses to draw that child last.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.lib.style.R;

/**
 * 自定义相对布局，实现自定义布局功能
 */
public class MRelativeLayout extends RelativeLayout {

    /**
     * 根据比重计算出的宽度
     */
    public int mWidth;
    /**
     * 根据比重计算出的高度
     */
    public int mHeight;
    /**
     * 根据比重计算出的padding
     */
    public int mPadding;

    /**
     * 用于控制子视图层级关系的变量
     */
    private int mFrontIndex = -1;



    /**
     * Per-side padding in pixels; each starts as mPadding and is replaced by its own weight when
     * that weight is non-zero.
     */
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;

    /**
     * When true, onTouchEvent ignores a press that comes less than 1000 ms after the previous
     * release; the constructor overwrites this default from the doubleClickControl attribute.
     */
    private boolean doubleClickControl = true;
    /**
     * Portrait screen size in pixels, filled by the first instance constructed while either value
     * is 0 and then reused by later instances without rereading the display.
     */
    public static int height, width;

    public MRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float mWidth = arr.getFloat(R.styleable.JST_widthWeight, 0);
        float mHeight = arr.getFloat(R.styleable.JST_heightWeight, 0);
        float mLeft = arr.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float mTop = arr.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float mRight = arr.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float mBottom = arr.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        float mPadding = arr.getFloat(R.styleable.JST_paddingWeight, 0);
        boolean isHeightMode = arr.getBoolean(R.styleable.JST_isHeightMode, false);
        doubleClickControl = arr.getBoolean(R.styleable.JST_doubleClickControl, true);
        // -100000 is the "not set" marker for both colors; the background is built only when at
        // least one color differs from it.
        int fillColor = arr.getColor(R.styleable.JST_fillColor, -100000);
        int strokeColor = arr.getColor(R.styleable.JST_strokeColor, -100000);
        // The uniform corner radius defaults to 4 dp converted to pixels through dp2px; the four
        // per-corner radii default to 0.
        int radius = arr.getLayoutDimension(R.styleable.JST_radius, dp2px(getContext(), 4));
        int strokeWidth = arr.getLayoutDimension(R.styleable.JST_strokeWidth, 0);
        int leftTopRadius = arr.getLayoutDimension(R.styleable.JST_leftTopRadius, 0);
        int leftBottomRadius = arr.getLayoutDimension(R.styleable.JST_leftBottomRadius, 0);
        int rightTopRadius = arr.getLayoutDimension(R.styleable.JST_rightTopRadius, 0);
        int rightBottomRadius = arr.getLayoutDimension(R.styleable.JST_rightBottomRadius, 0);
        // The typed array is recycled only after every attribute has been copied into locals,
        // because it must not be read after recycling.
        arr.recycle();
        if (fillColor != -100000 || strokeColor != -100000) {
            GradientDrawable ground = new GradientDrawable();
            ground.setShape(GradientDrawable.RECTANGLE);
            ground.setGradientType(GradientDrawable.RECTANGLE);
            if (fillColor != -100000)
                ground.setColor(fillColor);
            // Any non-zero corner switches to per-corner radii. GradientDrawable takes these as
            // x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so each value
            // appears twice. Otherwise the single radius applies to all corners.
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
        // Either cached value being 0 means no instance has filled the cache yet.
        if (height == 0 || width == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mWidthResult = dm.widthPixels;
            mHeightResult = dm.heightPixels;
            // In landscape the display reports the sides swapped, so they are exchanged before
            // caching; e.g. 1920x1080 reported in landscape is stored as width 1080, height 1920.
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

        // Without height mode both base lengths are the width, so heightWeight is also a fraction
        // of the screen width; e.g. width 1080 and heightWeight 0.25 give 270 px. Height mode
        // takes heightWeight against the screen height instead.
        if (!isHeightMode) {
            scHeight = mWidthResult;
            scWidth = mWidthResult;
        } else {
            scHeight = mHeightResult;
            scWidth = mWidthResult;
        }

        // The cast truncates: widthWeight 0.5 on 1080 gives 540, and 0.333 gives 359 (from
        // 359.64).
        this.mWidth = (int) (mWidthResult * mWidth);
        this.mHeight = (int) (scHeight * mHeight);

        // paddingWeight sets all four sides first, always against the width. The per-side weights
        // below override only sides whose weight is non-zero; e.g. paddingWeight 0.02 with
        // paddingLeftWeight 0.05 on width 1080 gives left 54 and 21 on the other sides.
        this.mPadding = this.mPaddingLeft = this.mPaddingTop = this.mPaddingRight = this.mPaddingBottom = (int) (scWidth * mPadding);
        if (mLeft != 0)
            this.mPaddingLeft = (int) (scWidth * mLeft);
        if (mTop != 0)
            this.mPaddingTop = (int) (scWidth * mTop);
        if (mRight != 0)
            this.mPaddingRight = (int) (scWidth * mRight);
        if (mBottom != 0)
            this.mPaddingBottom = (int) (scWidth * mBottom);
        // setPadding is skipped when all four sides are 0, leaving any padding set by the XML or
        // style in place.
        if ((this.mPaddingBottom != 0) || (this.mPaddingLeft != 0) || (this.mPaddingRight != 0) || (this.mPaddingTop != 0))
            setPadding(this.mPaddingLeft, this.mPaddingTop, this.mPaddingRight, this.mPaddingBottom);


        // Lets children draw beyond this layout's bounds and over its padding. Enabling custom
        // drawing order is required for getChildDrawingOrder to be consulted at all.
        setClipChildren(false);
        setClipToPadding(false);
        setChildrenDrawingOrderEnabled(true);
    }


    public MRelativeLayout(Context context) {
        // Passes null attributes, so every weight is 0, no background is built and the view
        // measures like a plain RelativeLayout.
        this(context, null);
    }


    public MRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Turns the 1000 ms repeat-press filter in onTouchEvent on or off at run time.
     */
    public void setDoubleClickControl(boolean doubleClickControl) {
        this.doubleClickControl = doubleClickControl;
    }

    /**
     * Recomputes mHeight from the display's current heightPixels rather than the cached static
     * height, and regardless of height mode; e.g. 1920 × 0.1 gives 192.
     */
    public void setContentHeightWeight(float heightWeight) {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mHeight = (int) (dm.heightPixels * heightWeight);

        invalidate();

    }

    /**
     * 将子视图置于最上层绘制
     */
    @Override
    public void bringChildToFront(View child) {
        // Finds the child by identity. A view that is not a child leaves mFrontIndex unchanged but
        // still triggers a redraw.
        int index = -1;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) == child) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            mFrontIndex = index;
        }
        invalidate();
    }


    /**
     * 重写子视图绘制顺序
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // An unset index, or one left out of range after children were removed, falls back to the
        // normal order.
        if (mFrontIndex < 0 || mFrontIndex >= childCount) {
            return i;
        } else if (i == childCount - 1) {
            return mFrontIndex;
        } else if (i >= mFrontIndex) {
            return i + 1;
        } else {
            return i;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A non-zero weighted size replaces the parent's spec with an exact one, so the parent's
        // limit is ignored on that axis. A size of 0 keeps the parent's spec.
        if (mWidth != 0)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        if (mHeight != 0)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Tint applied to the background while pressed; MULTIPLY multiplies the background colors by
     * this fixed color.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(-1513240, PorterDuff.Mode.MULTIPLY);

    /**
     * Time of the last ACTION_UP in milliseconds; 0 means there has been no release yet, which
     * lets the first press through.
     */
    long timeStamp = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (doubleClickControl) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press that arrives under 1000 ms after the previous release returns false,
                    // so this view rejects the whole gesture and neither the tint nor the click
                    // runs; e.g. a release at t=5000 and a press at t=5600 drop the press.
                    if (timeStamp > 0) {
                        if (System.currentTimeMillis() - timeStamp < 1000) {
                            return false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    timeStamp = System.currentTimeMillis();
                    break;
            }
        }
        // 是否绑定事件
        if (hasOnClickListeners() && isClickable()) {
            // 是否有背景
            Drawable background = getBackground();
            // The tint applies only when there is a background to tint and the view is enabled;
            // otherwise the event goes straight to super.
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
                        // Moving outside the bounds removes the tint, and moving back inside does
                        // not restore it.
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
                // Sets the same drawable again and invalidates, so the view redraws with the
                // changed color filter.
                setBackgroundDrawable(background);
                invalidate();
            }
        }
        // super runs for every event that reaches this point, so the normal click and
        // pressed-state handling follows the tint update.
        return super.onTouchEvent(event);
    }


    /**
     * Multiplies by display density and adds 0.5 before truncating, which rounds to the nearest
     * pixel; e.g. 4 dp at density 2.625 gives 10.5 + 0.5 = 11.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}
