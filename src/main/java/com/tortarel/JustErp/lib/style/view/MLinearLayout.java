/*
 * Linear layout that sizes itself and its padding from fractions of the screen's portrait width
 * and draws an optional rounded rectangle background that darkens while pressed. It ignores a new
 * press that comes within one second of the last release, and it can draw one chosen child on top.
 * The constructor computes the m* sizes from the static screen cache shared by all instances, then
 * applies the background and padding. onMeasure forces nonzero sizes, and onTouchEvent filters
 * fast taps before the pressed effect runs. bringChildToFront and getChildDrawingOrder share
 * mFrontIndex.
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
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.style.R;

public class MLinearLayout extends LinearLayout {

    public int mWidth;
    public int mHeight;

    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;

    //是否连点控制，连点不能快于1秒
    private boolean doubleClickControl=true;

    //缓存的竖屏屏幕高度
    public static int height;

    //缓存的竖屏屏幕宽度
    public static int width;



    public MLinearLayout(Context context) {
        this(context, null);
    }

    public MLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float widthWeight=ta.getFloat(R.styleable.JST_widthWeight,0f);
        float heightWeight=ta.getFloat(R.styleable.JST_heightWeight,0f);

        float paddingLeftWeight=ta.getFloat(R.styleable.JST_paddingLeftWeight,0f);
        float paddingTopWeight=ta.getFloat(R.styleable.JST_paddingTopWeight,0f);
        float paddingRightWeight=ta.getFloat(R.styleable.JST_paddingRightWeight,0f);
        float paddingBottomWeight=ta.getFloat(R.styleable.JST_paddingBottomWeight,0f);
        float paddingWeight=ta.getFloat(R.styleable.JST_paddingWeight,0f);

        boolean isHeightMode=ta.getBoolean(R.styleable.JST_isHeightMode,false);

        // Defaults to true, so every instance rejects fast repeat taps unless the attribute or
        // setDoubleClickControl turns it off.
        doubleClickControl=ta.getBoolean(R.styleable.JST_doubleClickControl,true);

        int fillColor=ta.getColor(R.styleable.JST_fillColor,-100000);
        int strokeColor=ta.getColor(R.styleable.JST_strokeColor,-100000);
        int radius=ta.getLayoutDimension(R.styleable.JST_radius,dp2px(getContext(),4f));
        int strokeWidth=ta.getLayoutDimension(R.styleable.JST_strokeWidth,0);

        int lt=ta.getLayoutDimension(R.styleable.JST_leftTopRadius,0);
        int lb=ta.getLayoutDimension(R.styleable.JST_leftBottomRadius,0);
        int rt=ta.getLayoutDimension(R.styleable.JST_rightTopRadius,0);
        int rb=ta.getLayoutDimension(R.styleable.JST_rightBottomRadius,0);
        ta.recycle();
        if(fillColor!=-100000||strokeColor!=-100000) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);
            if (fillColor != -100000) gradientDrawable.setColor(fillColor);
            if(lt!=0||lb!=0||rt!=0||rb!=0){
                gradientDrawable.setCornerRadii(new float[] {lt, lt, rt, rt, rb, rb, lb,lb });
            }else {
                gradientDrawable.setCornerRadius(radius);
            }
            gradientDrawable.setStroke(strokeWidth, strokeColor);

            setBackground(gradientDrawable);
        }

        float w;
        // The static width and height are filled by the first instance built and then reused by
        // every later one; a rotation does not refresh them, since onConfigurationChanged only
        // delegates.
        if(height==0||width==0){
            DisplayMetrics dm = getResources().getDisplayMetrics();
            w = dm.widthPixels;
            height = dm.heightPixels;
            // In landscape the two sides are swapped so the cache always holds portrait values: a
            // 2340x1080 landscape screen stores width 1080 and height 2340.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int temp=height;
                height=(int)w;
                w=temp;
            }
            width=(int)w;
        }else{
            w=width;
        }

        // Height scales with the cached width unless height mode is on; with width 1080 and height
        // 2340, heightWeight 0.1 gives mHeight 108, or 234 in height mode.
        float h=!isHeightMode?w:height;

        mWidth = (int) (widthWeight * w);//计算真实宽度
        mHeight=(int)(heightWeight *h);

        // Every padding scales with the width, even in height mode.
        mPadding = (int) (w * paddingWeight);
        mPaddingLeft=mPadding;
        mPaddingTop=mPadding;
        mPaddingRight=mPadding;
        mPaddingBottom=mPadding;

        if (paddingLeftWeight != 0) mPaddingLeft = (int) (paddingLeftWeight*w);
        if (paddingTopWeight != 0) mPaddingTop = (int) (w * paddingTopWeight);
        if (paddingRightWeight != 0) mPaddingRight = (int) (w * paddingRightWeight);
        if (paddingBottomWeight != 0) mPaddingBottom = (int) (w * paddingBottomWeight);

        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            this.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }

        // Children may draw outside this layout's bounds and into its padding.
        setClipChildren(false);
        setClipToPadding(false);
        setChildrenDrawingOrderEnabled(true);//启用自定义绘制顺序，配合bringChildToFront
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 1.5, 5dp gives 7.5 +
     * 0.5 and so 8.
     */
    public int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setDoubleClickControl(boolean doubleClickControl) {
        this.doubleClickControl = doubleClickControl;
    }

    /**
     * Index of the child drawn last, or -1 for the natural order; as a plain index it no longer
     * points at the same child once children are added or removed.
     */
    private int mFrontIndex = -1;

    @Override
    public void bringChildToFront(View child) {
        int i = 0;
        for (int j = this.getChildCount(); i < j; ++i) {
            if (this.getChildAt(i) == child) {
                mFrontIndex = i;
                i = j;
            }
        }
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return (mFrontIndex < 0 || mFrontIndex >= childCount)?i:(i == childCount - 1?mFrontIndex:(i >= mFrontIndex?i + 1:i) );
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only stores the forced width; no new layout is requested here, so the new width applies at
     * the next measure pass.
     */
    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec;
        int heightSpec;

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


    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xffe8e8e8, PorterDuff.Mode.MULTIPLY);

    /**
     * Wall-clock time in milliseconds of the last ACTION_UP, 0 until the first release.
     */
    long timeStamp=0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // A DOWN less than 1000 ms after the previous UP returns false, so this view does not take
        // the gesture and gets none of its later events, no pressed effect and no click.
        if (doubleClickControl){
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    long now = System.currentTimeMillis(); // 当前按下的时间
                    if (timeStamp > 0 && (now - timeStamp) < 1000) // 如果连点很快，则不处理
                        return false;
                    break;
                // Every UP restarts the one-second window, including releases that did not end in
                // a click.
                case MotionEvent.ACTION_UP:
                    timeStamp = System.currentTimeMillis();
                    break;
            }
        }
        // Pressed feedback needs a click listener, clickable state, an enabled view and a
        // background; the event still goes to super afterwards.
        if (hasOnClickListeners()&&isClickable()) {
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
                        // Dragging outside clears the filter, and returning inside does not
                        // restore it.
                        if (x <= 0 || x >= getWidth() ||
                                y <= 0 || y >= getHeight()) {
                            d.setColorFilter(null);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        d.setColorFilter(null);
                        break;
                }
                // Sets the same drawable again and invalidates so the filter change shows at once.
                setBackgroundDrawable(d);
                invalidate();
            }
        }

        return super.onTouchEvent(event);
    }
}
