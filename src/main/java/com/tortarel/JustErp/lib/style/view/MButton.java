/*
 * Button whose size, padding, text size, background shape and press feedback come from the custom
 * JST attributes. init runs once, turning fractional weights into pixels from the screen size,
 * keeping width and height for onMeasure and applying background, text size and padding directly.
 * onMeasure then forces the kept size. onTouchEvent can drop presses that follow a release too
 * quickly, and tints background and text while a clickable button with a listener is pressed.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.tortarel.JustErp.lib.style.R;

public class MButton extends AppCompatButton {

    /** 设置内边距 */
    public int mPadding;
    /**
     * Per-side paddings in pixels; each equals mPadding unless its own weight is non-zero, and all
     * of them scale with screen width.
     */
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;
    /**
     * Forced size in pixels; 0 means onMeasure leaves the layout's spec alone.
     */
    private int mWidth;
    private int mHeight;
    /**
     * When true, an ACTION_DOWN within 500 ms of the last ACTION_UP is rejected; the
     * JST_doubleClickControl attribute can turn it off.
     */
    private boolean doubleClickControl = true;//默认有快速点击控制

    public MButton(Context context) {
        this(context, null);
    }

    public MButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * -100000 marks a colour that was not given, and weights default to 0, meaning unused.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JST);
        final float widthWeight = typedArray.getFloat(R.styleable.JST_widthWeight, 0f);
        final float heightWeight = typedArray.getFloat(R.styleable.JST_heightWeight, 0f);
        final float paddingLeft = typedArray.getFloat(R.styleable.JST_paddingLeftWeight, 0f);
        final float paddingTop = typedArray.getFloat(R.styleable.JST_paddingTopWeight, 0f);
        final float paddingRight = typedArray.getFloat(R.styleable.JST_paddingRightWeight, 0f);
        final float paddingBottom = typedArray.getFloat(R.styleable.JST_paddingBottomWeight, 0f);
        final float textSize = typedArray.getFloat(R.styleable.JST_textSizeWeight, 0f);
        final float padding = typedArray.getFloat(R.styleable.JST_paddingWeight, 0f);
        final boolean isHeightMode = typedArray.getBoolean(R.styleable.JST_isHeightMode, false);
        doubleClickControl = typedArray.getBoolean(R.styleable.JST_doubleClickControl, true);
        final int fillColor = typedArray.getColor(R.styleable.JST_fillColor, -100000);
        final int strokeColor = typedArray.getColor(R.styleable.JST_strokeColor, -100000);
        final int radius = typedArray.getLayoutDimension(R.styleable.JST_radius, dp2px(getContext(), 2));
        final int strokeWidth = typedArray.getLayoutDimension(R.styleable.JST_strokeWidth, 0);
        final int leftTopRadius = typedArray.getLayoutDimension(R.styleable.JST_leftTopRadius, 0);
        final int leftBottomRadius = typedArray.getLayoutDimension(R.styleable.JST_leftBottomRadius, 0);
        final int rightTopRadius = typedArray.getLayoutDimension(R.styleable.JST_rightTopRadius, 0);
        final int rightBottomRadius = typedArray.getLayoutDimension(R.styleable.JST_rightBottomRadius, 0);
        typedArray.recycle();

        // The background is replaced only if a fill or stroke colour is given. If only the stroke
        // is given, the fill stays transparent; if only the fill is given, the stroke is still
        // passed on as -100000.
        if (fillColor != -100000 || strokeColor != -100000) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            if (fillColor != -100000) gradientDrawable.setColor(fillColor);
            // Any non-zero corner switches to per-corner mode, where the other corners stay square
            // and radius is ignored. The array holds x and y radii for top-left, top-right,
            // bottom-right and bottom-left, so leftTopRadius 8 gives {8,8,0,0,0,0,0,0}.
            if (leftTopRadius != 0 || leftBottomRadius != 0 || rightTopRadius != 0 || rightBottomRadius != 0) {
                gradientDrawable.setCornerRadii(new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius});
            } else {
                gradientDrawable.setCornerRadius(radius);
            }
            gradientDrawable.setStroke(strokeWidth, strokeColor);
            setBackground(gradientDrawable);
        }

        /** 获取屏幕宽高 */
        DisplayMetrics display = getResources().getDisplayMetrics();
        float displayWidth = display.widthPixels;
        float displayHeight = display.heightPixels;
        //竖屏模式下高度按屏幕高计算，否则按屏幕宽计算
        float heightBase = isHeightMode ? displayHeight : displayWidth;


        // Weights are fractions of the screen, truncated by the cast: widthWeight 0.5 on a 1080 px
        // wide display gives 540. Height uses screen height only in height mode, so heightWeight
        // 0.1 is 108 px there otherwise.
        mWidth = (int) (widthWeight * displayWidth);
        mHeight = (int) (heightWeight * heightBase);
        // The shared weight seeds all four sides and each non-zero side weight replaces its own
        // side. At 1080 px, padding 0.02 gives 21 per side, and paddingLeft 0.05 then sets left to
        // 54.
        mPadding = mPaddingLeft = mPaddingTop = mPaddingRight = mPaddingBottom = (int) (padding * displayWidth);
        if (paddingLeft != 0) {
            mPaddingLeft = (int) (paddingLeft * displayWidth);
        }
        if (paddingTop != 0) {
            mPaddingTop = (int) (paddingTop *  displayWidth);
        }
        if (paddingRight != 0) {
            mPaddingRight = (int) (paddingRight *  displayWidth);
        }
        if (paddingBottom != 0) {
            mPaddingBottom = (int) (paddingBottom *  displayWidth);
        }

        //计算文字大小比例
        float density = display.density;
        if (textSize != 0) {
            // Raw pixels, also a fraction of width: 0.04 at 1080 px is 43 px, unaffected by the
            // user's font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (displayWidth * textSize));
        }

        //计算内边距
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) { //有设置内边距的则内边距生效
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Time of the last ACTION_UP in milliseconds; 0 means no release yet, so the first press is
     * never rejected.
     */
    long timeStamp = 0;
    /**
     * MULTIPLY filters that darken background and text while pressed, built once and reused.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xFFe8e8e8, PorterDuff.Mode.MULTIPLY);
    private final ColorFilter PRESSED_TEXT = new PorterDuffColorFilter(0xFFe8e8ff, PorterDuff.Mode.MULTIPLY);
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (doubleClickControl) {
            switch (action) {
                case MotionEvent.ACTION_DOWN://点击按钮
                    if (timeStamp > 0)
                        if ((System.currentTimeMillis() - timeStamp) < 500) {
                            return false;
                        }
                    break;
                case MotionEvent.ACTION_UP:// 松开按钮
                    timeStamp = System.currentTimeMillis();
                    break;
            }
        }

        // Feedback needs a click listener, clickability, enabled state and a background; otherwise
        // events go straight to the superclass.
        if (hasOnClickListeners() && this.isClickable()) {
            //获取按钮背景
            Drawable background = getBackground();
            if (background != null && this.isEnabled()) {
                //获取按钮上Touch事件的位置xy
                float x = event.getX();
                float y = event.getY();
                TextPaint paint = getPaint();
                if (action == MotionEvent.ACTION_DOWN) {
                    //设定背景颜色
                    background.setColorFilter(PRESSED);
                    paint.setColorFilter(PRESSED_TEXT);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    //判断用户是否移出了按钮的背景范围
                    if (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight()) {
                        background.setColorFilter(null);
                        paint.setColorFilter(null);
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    background.setColorFilter(null);//清除按钮上的颜色修饰
                    paint.setColorFilter(null);
                }
                setBackgroundDrawable(background);
                invalidate();//刷新一下
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A non-zero kept size overrides the parent's request with an EXACTLY spec.
        if (mWidth != 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        }
        if (mHeight != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Adds 0.5 to round to nearest: 2 dp at density 2.75 is 5.5 + 0.5, giving 6.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
