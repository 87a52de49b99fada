/*
 * Stand-in for MPAndroidChart's Utils (not served by any registry): unit conversion and the
 * drawing of one axis label.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Draws text so that the anchor point of its box (anchor.x, anchor.y as fractions of the text's
     * width and line height) is at (x, y), turned by angleDegrees about that point.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float width = paint.measureText(text);
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        float ax = anchor == null ? 0f : anchor.x;
        float ay = anchor == null ? 0f : anchor.y;
        if (angleDegrees != 0f) {
            c.save();
            c.rotate(angleDegrees, x, y);
        }
        c.drawText(text, x - width * ax, y - fm.ascent - lineHeight * ay, paint);
        if (angleDegrees != 0f) {
            c.restore();
        }
        paint.setTextAlign(align);
    }
}
