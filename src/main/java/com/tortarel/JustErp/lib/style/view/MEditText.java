/*
 * EditText that takes its size, padding and background from the JST attributes in the same way as
 * the button in this package, and adds more hooks. init converts weights to pixels once, and
 * onMeasure forces the stored size and reports line-count changes. A single TextWatcher forwards
 * the text before and after each edit to whichever listener is current. onTouchEvent drops presses
 * within 1000 ms of the last release and tints the background when a click listener is set, and
 * onDraw can thicken the glyphs by stroking them.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.tortarel.JustErp.lib.style.R;

public class MEditText extends AppCompatEditText {

    /**
     * Last line count reported; starting at 0 means the first measure with text reports its count.
     */
    private int mLineCount = 0;
    private OnLineChangedListener mOnLineChangedListener;
    /** 设置内边距 */
    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;
    private int mWidth;
    private int mHeight;
    /**
     * -1 means plain filled text; init replaces it with the JST_textFont value (default 0), so -1
     * comes back only through setStrokeWidth.
     */
    private float mStrokeWidth = -1;
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xFFe8e8e8, PorterDuff.Mode.MULTIPLY);

    /**
     * Each constructor runs super and then init once, without chaining to another constructor.
     */
    public MEditText(Context context) {
        super(context);
        init(context, null);
    }

    public MEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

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
        final int fillColor = typedArray.getColor(R.styleable.JST_fillColor, -100000);
        final int strokeColor = typedArray.getColor(R.styleable.JST_strokeColor, -100000);
        // The default corner radius here is 4 dp; the background, size, padding and text-size
        // rules below work as in the button.
        final int radius = typedArray.getLayoutDimension(R.styleable.JST_radius, dp2px(getContext(), 4));
        final int strokeWidth = typedArray.getLayoutDimension(R.styleable.JST_strokeWidth, 0);
        final int leftTopRadius = typedArray.getLayoutDimension(R.styleable.JST_leftTopRadius, 0);
        final int leftBottomRadius = typedArray.getLayoutDimension(R.styleable.JST_leftBottomRadius, 0);
        final int rightTopRadius = typedArray.getLayoutDimension(R.styleable.JST_rightTopRadius, 0);
        final int rightBottomRadius = typedArray.getLayoutDimension(R.styleable.JST_rightBottomRadius, 0);
        // The textFont attribute is read as the stroke width that onDraw uses.
        mStrokeWidth = typedArray.getFloat(R.styleable.JST_textFont, 0);

        typedArray.recycle();

        if (fillColor != -100000 || strokeColor != -100000) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            if (fillColor != -100000) {
                gradientDrawable.setColor(fillColor);
            }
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

        // Example on a 720 px wide screen: widthWeight 0.8 gives 576 px and textSizeWeight 0.05
        // gives 36 px text. Height uses screen height only in height mode.
        mWidth = (int) (widthWeight * displayWidth);
        mHeight = (int) (heightWeight * heightBase);
        mPadding = mPaddingLeft = mPaddingTop = mPaddingRight = mPaddingBottom = (int) (padding * displayWidth);
        if (paddingLeft != 0) {
            mPaddingLeft = (int) (paddingLeft * displayWidth);
        }
        if (paddingTop != 0) {
            mPaddingTop = (int) (paddingTop * displayWidth);
        }
        if (paddingRight != 0) {
            mPaddingRight = (int) (paddingRight * displayWidth);
        }
        if (paddingBottom != 0) {
            mPaddingBottom = (int) (paddingBottom * displayWidth);
        }

        //计算文字大小比例
        float density = display.density;
        if (textSize != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (displayWidth * textSize));
        }

        //计算内边距
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) { //有设置内边距的则内边距生效
            // Applied only when some side is non-zero, so otherwise the XML padding stays.
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
    }

    /**
     * Setting null stops reports while mLineCount keeps its last value, so a later listener hears
     * only about counts that differ from it.
     */
    public void setOnLineChangedListener(OnLineChangedListener onLineChangedListener) {
        mOnLineChangedListener = onLineChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth != 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        }
        if (mHeight != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The count is read after super.onMeasure, so it reflects the current width. The listener
        // hears only about changes: going from 1 to 2 lines calls onLineChanged(2) once, and later
        // measures at 2 lines stay silent.
        if (mOnLineChangedListener != null) {
            int lineCount = getLineCount();
            if (lineCount != mLineCount) {
                mLineCount = lineCount;
                mOnLineChangedListener.onLineChanged(mLineCount);
            }
        }
    }

    public interface OnLineChangedListener {
        void onLineChanged(int lineCount);
    }


    public interface OnTextChangedListener {
        void onTextChanged(EditText editText, String befStr, String str);
    }

    /**
     * Listener read by the watcher on each edit; watching records that the watcher has already
     * been added.
     */
    OnTextChangedListener listener;
    private boolean watching;
    /**
     * Setting the same listener again is a no-op. Setting a different one swaps the target; the
     * TextWatcher is added only once, so each edit calls the current listener once.
     */
    public void setOnTextChangedListener(OnTextChangedListener listener) {
        if (this.listener != null)
            if (this.listener == listener)
                return;
        this.listener = listener;
        // Once the watcher exists only the field changes, so passing null afterwards silences
        // callbacks without removing the watcher.
        if (watching)
            return;
        watching = true;

        addTextChangedListener(new TextWatcher() {
            // Copy of the whole text taken before each change and handed to the listener with the
            // new text afterwards.
            String befStr = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                befStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Read at event time, so a listener swapped in later gets the next edit.
                OnTextChangedListener current = MEditText.this.listener;
                if (current != null) {
                    current.onTextChanged(MEditText.this, befStr, s.toString());
                }
            }
        });
    }

    long timeStamp = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // This debounce always applies. A press within 1000 ms of the last release returns false,
        // so the field skips that whole gesture, its own tap handling included. With a release at
        // t, a press at t+800 ms is ignored and one at t+1200 ms is handled.
        switch (action) {
            case MotionEvent.ACTION_DOWN://点击按钮
                if (timeStamp > 0)
                    if ((System.currentTimeMillis() - timeStamp) < 1000) {
                        return false;
                    }
                break;
            case MotionEvent.ACTION_UP:// 松开按钮
                timeStamp = System.currentTimeMillis();
                break;
        }

        // Only the background is tinted and isClickable is not checked; moving outside the bounds
        // clears the tint until the next press.
        if (hasOnClickListeners()){
            //获取按钮背景
            Drawable background = getBackground();
            if (background != null && this.isEnabled()){
                //获取按钮上Touch事件的位置xy
                float x = event.getX();
                float y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    //设定背景颜色
                    background.setColorFilter(PRESSED);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE){
                    //判断用户是否移出了按钮的背景范围
                    if (x <=0 || x >= getWidth() || y<=0 || y>=getHeight()) {
                        background.setColorFilter(null);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    background.setColorFilter(null);//清除按钮上的颜色修饰
                }
                setBackgroundDrawable(background);
                invalidate();//刷新一下
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Rounds to the nearest pixel: 4 dp at density 3 gives 12.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any value but -1, the default 0 included, selects stroke mode. The paint changes only
        // when its width differs, so with 0 a fresh paint of width 0 keeps its style.
        // setStrokeWidth(1.5f) sets width 1.5 and FILL_AND_STROKE, thickening each glyph.
        if (mStrokeWidth != -1) {
            TextPaint paint = getPaint();
            if (paint.getStrokeWidth() != mStrokeWidth) {
                //描边加粗文字
                paint.setStrokeWidth(mStrokeWidth);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
        } else if (getPaint().getStyle() != Paint.Style.FILL) {
            getPaint().setStrokeWidth(0);
            getPaint().setStyle(Paint.Style.FILL);
        }

        super.onDraw(canvas);
    }

    /**
     * Stores the width and invalidates so onDraw applies it; -1 returns to plain text.
     */
    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
        invalidate();
    }
}
