/*
 * Image view whose size and padding are given as fractions of the screen, with an optional
 * rectangle background, a darker background while pressed, and an image tint that follows the
 * selected state. The constructor reads the JST attributes once and turns the weights into pixel
 * values in the m* fields. It then applies padding, the background and the starting tint.
 * onMeasure later forces any nonzero mWidth or mHeight as an exact size, while onTouchEvent and
 * setSelected only change the background filter and the image tint.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.android.material.imageview.ShapeableImageView;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.R;

public class MImageView extends ShapeableImageView {
    /**
     * Pixel size computed in the constructor from the weight attributes; 0 means onMeasure passes
     * the parent's spec through unchanged.
     */
    public int mWidth;
    public int mHeight;

    /**
     * Uniform padding from paddingWeight; each side field starts from it and is replaced only when
     * that side's own weight is nonzero.
     */
    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;

    /**
     * Tint colors for the unselected and selected states; -1 is the no-tint value, both as the
     * attribute default and in every check below.
     */
    private int normalColor  = -1;
    private int selectColor  = -1;


    public MImageView(Context context) {
        this(context, null);
    }

    public MImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float widthWeight=ta.getFloat(R.styleable.JST_widthWeight,0f);
        float heightWeight=ta.getFloat(R.styleable.JST_heightWeight,0f);

        float paddingWeight=ta.getFloat(R.styleable.JST_paddingWeight,0f);
        float paddingLeftWeight=ta.getFloat(R.styleable.JST_paddingLeftWeight,0f);
        float paddingTopWeight=ta.getFloat(R.styleable.JST_paddingTopWeight,0f);
        float paddingRightWeight=ta.getFloat(R.styleable.JST_paddingRightWeight,0f);
        float paddingBottomWeight=ta.getFloat(R.styleable.JST_paddingBottomWeight,0f);

        boolean isAllHeightMode=ta.getBoolean(R.styleable.JST_isAllHeightMode,false);
        boolean isHeightMode=ta.getBoolean(R.styleable.JST_isHeightMode,false);
        normalColor  = ta.getColor(R.styleable.JST_normalColor,-1);
        selectColor  = ta.getColor(R.styleable.JST_selectColor,-1);

        // -100000 marks a color as unset, and a background is built only if fill or stroke was
        // given, so a color whose int value is exactly -100000 counts as unset.
        int fillColor=ta.getColor(R.styleable.JST_fillColor,-100000);
        int strokeColor=ta.getColor(R.styleable.JST_strokeColor,-100000);
        // Corner radius in pixels, defaulting to 4dp through ViewUtil.dp2px; it is used only when
        // all four per-corner radii are 0.
        int radius=ta.getLayoutDimension(R.styleable.JST_radius,ViewUtil.dp2px(getContext(),4f));
        int strokeWidth=ta.getLayoutDimension(R.styleable.JST_strokeWidth,0);

        int lt=ta.getLayoutDimension(R.styleable.JST_leftTopRadius,0);
        int lb=ta.getLayoutDimension(R.styleable.JST_leftBottomRadius,0);
        int rt=ta.getLayoutDimension(R.styleable.JST_rightTopRadius,0);
        int rb=ta.getLayoutDimension(R.styleable.JST_rightBottomRadius,0);

        ta.recycle();

        if(fillColor!=-100000||strokeColor!=-100000) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            if(fillColor!=-100000) gradientDrawable.setColor(fillColor);
            if(lt!=0||lb!=0||rt!=0||rb!=0){
                // GradientDrawable takes an x and a y radius for top-left, top-right, bottom-right
                // and bottom-left in that order, so each corner value is repeated; any nonzero
                // corner replaces the uniform radius entirely.
                gradientDrawable.setCornerRadii(new float[] {lt, lt, rt, rt, rb, rb, lb,lb });
            }else {
                gradientDrawable.setCornerRadius(radius);
            }
            gradientDrawable.setStroke(strokeWidth, strokeColor);

            setBackground(gradientDrawable);
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float standWidth=displayMetrics.widthPixels;
        float standHeight=displayMetrics.heightPixels;

        // widths and paddings scale with w, the height with h
        float w=standWidth, h;
        // h is the screen height only in height mode; otherwise heights also scale with the screen
        // width, so on a 1080x2340 screen widthWeight 0.5 and heightWeight 0.5 give a 540x540
        // square.
        if(isHeightMode){
            h=standHeight;
        }else{
            h=standWidth;
        }

        // All-height mode overrides both choices, so width, height and every padding scale with
        // the screen height, e.g. heightPixels 2340 and widthWeight 0.1 give mWidth 234.
        if(isAllHeightMode){
            w=displayMetrics.heightPixels;
            h=displayMetrics.heightPixels;
        }
        // The cast truncates, so a weight that yields less than one pixel gives 0 and that
        // dimension falls back to the parent's measure spec.
        mWidth = (int) (w * widthWeight);
        mHeight=(int)(h * heightWeight);

        mPadding = (int) (w * paddingWeight);
        mPaddingLeft=mPadding;
        mPaddingTop=mPadding;
        mPaddingRight=mPadding;
        mPaddingBottom=mPadding;

        // A side weight of 0 keeps the uniform value, so a side cannot be made 0 while
        // paddingWeight is nonzero.
        if (paddingLeftWeight != 0) mPaddingLeft = (int) (w * paddingLeftWeight);
        if (paddingTopWeight != 0) mPaddingTop = (int) (w * paddingTopWeight);
        if (paddingRightWeight != 0) mPaddingRight = (int) (w * paddingRightWeight);
        if (paddingBottomWeight != 0) mPaddingBottom = (int) (w * paddingBottomWeight);

        // setPadding is skipped when every side is 0, so padding already applied from the layout
        // or style stays in effect.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            this.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
        // Applies the unselected tint at creation instead of waiting for a setSelected call.
        if(normalColor !=-1) setTintColor(normalColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec;
        int heightSpec;

        // An EXACTLY spec overrides what the parent offers, so the weighted size wins over
        // wrap_content or match_parent.
        if (mWidth != 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        } else {
            widthSpec = widthMeasureSpec;
        }

        if (mHeight != 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = heightMeasureSpec;
        }

        super.onMeasure(widthSpec, heightSpec);
    }


    /**
     * Filter put on the background while pressed; MULTIPLY scales each background channel by the
     * matching channel of this color.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xffe8e8e8, PorterDuff.Mode.MULTIPLY);



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pressed feedback needs a click listener, an enabled view and a background; the event
        // always goes on to super afterwards, so clicks still fire.
        if (hasOnClickListeners()) {
            Drawable d = getBackground();
            if (d != null && isEnabled()) {

                float x = event.getX();
                float y = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        d.setColorFilter(PRESSED);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        d.setColorFilter(null);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging outside the bounds clears the filter, and moving back inside
                        // does not restore it.
                        if (x <= 0 || x >= getWidth() ||
                                y <= 0 || y >= getHeight()) {
                            d.setColorFilter(null);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        d.setColorFilter(null);
                        break;
                }
                // Sets the same drawable again and invalidates so the changed filter is drawn at
                // once.
                setBackgroundDrawable(d);
                invalidate();
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Each state changes the tint only if its own color was set; otherwise the previous tint
        // stays.
        if(normalColor !=-1&&!selected) setTintColor(normalColor);
        else if(selectColor!=-1&&selected) setTintColor(selectColor);
    }

    private void setTintColor(int color) {
        setImageTintList(ColorStateList.valueOf(color));
    }
}
