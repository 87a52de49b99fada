/*
 * Single-line TextView that shrinks its text size, one pixel at a time from a maximum, until the
 * text fits the width inside the padding or a minimum size is reached. It refits on text changes,
 * on width changes and whenever a size bound or the on/off switch changes.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 单行文字放不下时缩小字号(默认最小 8sp)以放进控件宽度; setSizeToFit(false) turns the fitting off.
 */
public class AutofitTextView extends AppCompatTextView {

    /**
     * Stored in pixels. Starts as the size the view got from its attributes.
     */
    private float maxTextSize;
    /**
     * -1 means unset, in which case refitText uses 8sp.
     */
    private float minTextSize = -1;
    private boolean sizeToFit = true;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        // Fitting only measures one line, so the view is kept to one line.
        setMaxLines(1);
    }

    /** Largest text size, in sp. */
    public void setMaxTextSize(float size) {
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        refitText(getWidth());
    }

    /** Smallest text size the fitting may shrink to, in sp. */
    public void setMinTextSize(int size) {
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        refitText(getWidth());
    }

    public void setSizeToFit(boolean sizeToFit) {
        this.sizeToFit = sizeToFit;
        refitText(getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can change the fit, so height-only changes are ignored.
        if (w != oldw) refitText(w);
    }

    private void refitText(int width) {
        // maxTextSize is still zero while the super constructor runs, so calls made from there
        // return here.
        if (!sizeToFit || maxTextSize <= 0) return;
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so nothing is fitted until onSizeChanged supplies a real
        // width.
        if (available <= 0) return;
        float minSize = minTextSize > 0 ? minTextSize : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        // Always starts from the maximum, so a shorter text grows back to full size. Example:
        // 200px available and text 260px wide at 40px, so the size drops by 1px per step until it
        // measures at most 200px or hits the minimum.
        float size = maxTextSize;
        String text = getText().toString();
        paint.setTextSize(size);
        while (size > minSize && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Applied in pixels, because the loop works in pixels and not sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
