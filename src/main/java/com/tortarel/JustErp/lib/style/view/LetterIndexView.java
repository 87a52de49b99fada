/*
 * Draws a vertical strip of index letters, reports the letter under the finger to a listener, and
 * highlights it with a filled circle. Height is 20dp per letter, width at most 24dp, and a
 * one-letter list takes no height and draws nothing. Touch handling maps the y position to a row
 * using the same capped row height as drawing. When the strip is only partly on screen, dragging
 * past its visible edge slides it with translationY.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条
 */
public class LetterIndexView extends View {
    private OnTouchingLetterChangedListener touchingLetterChangedListener;
    private String[] letters = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * The visible top and bottom are captured on the first touch event and never reset, and they
     * decide later which edge the strip may slide from.
     */
    private int firstGlobalTop = -1;
    private int firstGlobalBottom = -1;
    /**
     * A value of -1 means no row is selected. It is set by onHit and cleared when the finger
     * lifts.
     */
    private int clickIndex = -1;
    private Paint paint;
    private final int DEFAULT_WIDTH = dpToPx(getContext(), 24);
    private boolean hit;

    /**
     * requestLayout is needed because the measured height depends on the number of letters.
     */
    public void setLetters(String[] letters) {
        this.letters = letters;
        requestLayout();
        invalidate();
    }

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#999999"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // At density 2 the row height is (int)(20*2+0.5) = 40px, so the default 28 letters measure
        // 1120px.
        int height = dpToPx(getContext(), 20) * letters.length;
        //只有一个字母时不占高度
        if (letters.length == 1) {
            height = 0;
        }
        setMeasuredDimension(
                //宽度有限制
                getWidthSize(widthMeasureSpec),
                height);
    }

    //获取宽度大小，默认编辑模式，具体模式时候外部大小确定
    private int getWidthSize(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                // Under an AT_MOST limit the width is the smaller of the limit and 24dp.
                return width < DEFAULT_WIDTH ? width : DEFAULT_WIDTH;
            case MeasureSpec.UNSPECIFIED:
                return DEFAULT_WIDTH;
            case MeasureSpec.EXACTLY:
                return width;
            default:
                return DEFAULT_WIDTH;
        }
    }

    //未完全可见时，拖动超出可见区域会平移自身
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        int globalTop = rect.top;
        int globalBottom = rect.bottom;
        if (firstGlobalTop == -1) {
            firstGlobalTop = globalTop;
            firstGlobalBottom = globalBottom;
        }

        boolean moveTop = false;

        // A visible height equal to the full height means the strip is fully shown, and it never
        // slides.
        if (globalBottom - globalTop == getHeight()) {
            //完全可见时不移动
        } else if (firstGlobalTop != 0 && firstGlobalBottom != 0 && firstGlobalTop == globalTop && event.getRawY() < firstGlobalBottom / 2) {
            // Sliding is enabled when the top edge has not moved since the first touch and the
            // finger is above half the initial bottom, or likewise for the bottom edge and the
            // lower half.
            moveTop = true;
        } else if (firstGlobalBottom != 0 && firstGlobalBottom == globalBottom && event.getRawY() > firstGlobalBottom / 2) {
            moveTop = true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                onHit(event.getY());
                if (moveTop) {
                    if (event.getRawY() < globalTop) {
                        // Each move event past the visible top or bottom shifts the strip by 30px,
                        // so a long drag keeps sliding it.
                        setTranslationY(getTranslationY() + 30);
                    } else if (event.getRawY() > globalBottom) {
                        setTranslationY(getTranslationY() - 30);
                    }
                }
                invalidate();
                // Returns early so moves skip the shared tail, but still redraw. Every event is
                // consumed, so parent views never receive touches that start here.
                return true;
            case MotionEvent.ACTION_DOWN:
                hit = true;
                onHit(event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                hit = false;
                clickIndex = -1;
                if (touchingLetterChangedListener != null) {
                    touchingLetterChangedListener.onCancel();
                }
                break;
        }
        invalidate();
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //只有一个字母时不绘制
        if (letters.length == 1) return;

        // The row height is the view height divided by the letter count, capped at 20dp. It
        // matches onHit, so the drawn rows and the hit rows line up.
        float itemHeight = (float) getHeight() / letters.length;
        //得到每个item的高度，最多20dp
        if (itemHeight > dpToPx(getContext(), 20)) {
            itemHeight = dpToPx(getContext(), 20);
        }

        float width = getWidth();
        float textSize = itemHeight * 4 / 6;
        paint.setTextSize(textSize);

        paint.setColor(Color.parseColor("#036dff"));
        //画圆
        if (clickIndex > -1) {
            float radius = itemHeight / 2;
            // The circle's radius is half a row, centred horizontally and on the middle of the
            // selected row.
            canvas.drawCircle(width / 2, itemHeight * clickIndex + radius, radius, paint);
        }
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

        for (int i = 0; i < letters.length; i++) {
            if (i == clickIndex) {
                paint.setColor(Color.parseColor("#ffffff"));
            } else {
                paint.setColor(Color.parseColor("#999999"));
            }
            // Centres the text vertically in its row. With a row of 40, a font top of -30 and a
            // bottom of 8, row 0 gets a baseline of (40-8-30)/2+30 = 31.
            int baseline = (int) (i * itemHeight + (itemHeight - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top);
            canvas.drawText(letters[i], width / 2, baseline, paint);
        }
    }

    private void onHit(float y) {
        if (hit) {
            if (touchingLetterChangedListener != null) {
                float itemHeight = (float) getHeight() / letters.length;
                if (itemHeight > dpToPx(getContext(), 20)) {
                    itemHeight = dpToPx(getContext(), 20);
                }
                //通过当前y获取点击的是哪一个
                int index = (int) (y / itemHeight);
                // A touch below the last row leaves the selection and listener untouched rather
                // than snapping to the last letter.
                if (index >= letters.length) return;
                index = Math.max(index, 0);
                index = Math.min(index, letters.length - 1);
                // The selection is only updated when a listener is set, so without one no
                // highlight is drawn.
                clickIndex = index;
                if (letters != null && index < letters.length && index > -1) {
                    touchingLetterChangedListener.onHit(letters[index]);
                }
            }
        }
    }


    public interface OnTouchingLetterChangedListener {
        void onHit(String letter);

        void onCancel();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener touchingLetterChangedListener) {
        this.touchingLetterChangedListener = touchingLetterChangedListener;
    }

    private int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The added 0.5 rounds to the nearest pixel instead of truncating.
        return (int) (dpValue * scale + 0.5f);
    }

}
