package com.tortarel.JustErp.lib.utils.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关：点一下(可滑动时)在开、关之间切换，并通知监听。
 * setState(state) 只改状态、不通知（按载入的数据设开关）；setState(state, true) 改状态并通知监听。
 */
public class SlideSwitch extends View {

    /** 开关变化，带开关本身 */
    public interface SlideSwitchListener {
        void open(SlideSwitch slideSwitch);

        void close(SlideSwitch slideSwitch);
    }

    /** 开关变化 */
    public interface SlideListener {
        void open();

        void close();
    }

    private static final int COLOR_ON = Color.parseColor("#507CF7");
    private static final int COLOR_OFF = Color.parseColor("#E5E6EB");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean state;
    private boolean slideable = true;
    private SlideSwitchListener slideSwitchListener;
    private SlideListener slideListener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        setState(state, false);
    }

    /** notify 为 false 时只改状态、不通知监听 */
    public void setState(boolean state, boolean notify) {
        this.state = state;
        invalidate();
        if (notify) {
            notifyListeners();
        }
    }

    /** false 时点击不切换 */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public void setSlideSwitchListener(SlideSwitchListener listener) {
        this.slideSwitchListener = listener;
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    private void notifyListeners() {
        if (slideSwitchListener != null) {
            if (state) slideSwitchListener.open(this);
            else slideSwitchListener.close(this);
        }
        if (slideListener != null) {
            if (state) slideListener.open();
            else slideListener.close();
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (slideable) {
            setState(!state, true);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (44 * density), widthMeasureSpec);
        int height = resolveSize((int) (24 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float radius = h / 2;
        paint.setColor(state ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float margin = h / 12;
        float cx = state ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - margin, paint);
    }
}
