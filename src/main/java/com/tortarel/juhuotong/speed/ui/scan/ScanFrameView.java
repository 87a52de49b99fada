/*
 * Draws four white corner brackets around the edges of the view and animates them with two endless
 * animators. One animator fades the brackets, and the other slides them toward the centre and
 * back. Each animator's listener stores its current value in a field and calls invalidate(), and
 * onDraw reads both fields to place and tint the lines. The animators are built in the
 * constructor, started when the view is attached to a window and cancelled when it is detached.
 */
package com.tortarel.juhuotong.speed.ui.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class ScanFrameView extends View {

    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These sizes are in dp. The constructor multiplies each by the screen density, so at density
     * 3 they become 120, 9 and 24 pixels.
     */
    private static final int CORNER_LENGTH = 40; // 角标长度
    private static final int CORNER_WIDTH = 3; // 角标宽度
    private static final int MOVE_DISTANCE = 8; // 移动距离
    
    /**
     * Written by alphaAnimator and applied to the shared paint on every draw, in the range 100 to
     * 255.
     */
    private int currentAlpha = 255;
    /**
     * Fraction from 0 to 1, written by moveAnimator and scaled by moveDistancePx in onDraw.
     */
    private float moveOffset = 0f;
    
    private ValueAnimator alphaAnimator;
    private ValueAnimator moveAnimator;
    
    // 转换为像素单位的尺寸
    private int cornerLengthPx;
    private int cornerWidthPx;
    private int moveDistancePx;

    public ScanFrameView(Context context) {
        this(context, null);
    }

    public ScanFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // 计算像素单位
        float density = context.getResources().getDisplayMetrics().density;
        // The int cast truncates. For example, at density 2.625 the width is 3 × 2.625 = 7.875,
        // which becomes 7 px.
        cornerLengthPx = (int)(CORNER_LENGTH * density);
        cornerWidthPx = (int)(CORNER_WIDTH * density);
        moveDistancePx = (int)(MOVE_DISTANCE * density);
        
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(cornerWidthPx);
        cornerPaint.setStyle(Paint.Style.STROKE);
        // Square caps extend each line by half the stroke width past its endpoints, so the two
        // arms of a corner meet without a gap.
        cornerPaint.setStrokeCap(Paint.Cap.SQUARE);
        
        // The animators are only created here. onAttachedToWindow starts them.
        initAnimations();
    }

    private void initAnimations() {
        // 透明度闪烁动画
        alphaAnimator = ValueAnimator.ofInt(255, 100, 255);
        alphaAnimator.setDuration(2000);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.addUpdateListener(animation -> {
            currentAlpha = (int) animation.getAnimatedValue();
            invalidate();
        });

        // 从边缘向中心移动的动画
        moveAnimator = ValueAnimator.ofFloat(0f, 1f, 0f);
        moveAnimator.setDuration(1500);
        moveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        moveAnimator.setInterpolator(new LinearInterpolator());
        moveAnimator.addUpdateListener(animation -> {
            moveOffset = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    public void startAnimation() {
        // The isRunning checks stop a repeated call from restarting an animator that is already
        // running.
        if (alphaAnimator != null && !alphaAnimator.isRunning()) {
            alphaAnimator.start();
        }
        if (moveAnimator != null && !moveAnimator.isRunning()) {
            moveAnimator.start();
        }
    }

    public void stopAnimation() {
        // Cancelling on detach stops the endless animators from invalidating a view that is no
        // longer on screen. A later start begins again from the first value.
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        if (moveAnimator != null) {
            moveAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int length = cornerLengthPx;

        // 计算移动后的位置
        float moveX = moveOffset * moveDistancePx;
        
        // 设置画笔透明度
        cornerPaint.setAlpha(currentAlpha);

        // 绘制四个角
        // 左上角 - 向中心移动
        float startX = 0f + moveX;
        float startY = 0f + moveX;
        // The far end of each arm stays fixed at length, so the arms get shorter as the corner
        // moves in.
        canvas.drawLine(startX, startY, length, startY, cornerPaint);
        canvas.drawLine(startX, startY, startX, length, cornerPaint);

        // 右上角 - 向中心移动
        float rightStartX = width - length;
        // For example, with width 600, length 120 and moveX 24, the top-right horizontal arm runs
        // from x 480 to 576 and the vertical arm sits at x 576.
        float rightEndX = width - moveX;
        canvas.drawLine(rightStartX, startY, rightEndX, startY, cornerPaint);
        canvas.drawLine(rightEndX, startY, rightEndX, length, cornerPaint);

        // 左下角 - 向中心移动
        float bottomStartY = height - length;
        // The bottom corners reuse startX and rightEndX, so all four corners move by the same
        // amount.
        float bottomEndY = height - moveX;
        canvas.drawLine(startX, bottomStartY, startX, bottomEndY, cornerPaint);
        canvas.drawLine(startX, bottomEndY, length, bottomEndY, cornerPaint);

        // 右下角 - 向中心移动
        canvas.drawLine(rightStartX, bottomEndY, rightEndX, bottomEndY, cornerPaint);
        canvas.drawLine(rightEndX, bottomStartY, rightEndX, bottomEndY, cornerPaint);
    }
}
