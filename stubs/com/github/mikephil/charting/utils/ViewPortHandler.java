/*
 * Stand-in for MPAndroidChart's ViewPortHandler (not served by any registry): the chart's size, the
 * content area inside its offsets, and the zoom (scale) and scroll (translation) of that area.
 * Translation is kept so the zoomed content always covers the content area.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF content = new RectF();
    private float chartWidth;
    private float chartHeight;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float transX;
    private float transY;

    public void setChartDimens(float width, float height) {
        float l = offsetLeft(), t = offsetTop(), r = offsetRight(), b = offsetBottom();
        chartWidth = width;
        chartHeight = height;
        restrainViewPort(l, t, r, b);
    }

    public boolean hasChartDimens() {
        return chartWidth > 0 && chartHeight > 0;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        content.set(offsetLeft, offsetTop, Math.max(offsetLeft, chartWidth - offsetRight), Math.max(offsetTop, chartHeight - offsetBottom));
        clamp();
    }

    public float offsetLeft() {
        return content.left;
    }

    public float offsetTop() {
        return content.top;
    }

    public float offsetRight() {
        return chartWidth - content.right;
    }

    public float offsetBottom() {
        return chartHeight - content.bottom;
    }

    public RectF getContentRect() {
        return content;
    }

    public float contentLeft() {
        return content.left;
    }

    public float contentRight() {
        return content.right;
    }

    public float contentTop() {
        return content.top;
    }

    public float contentBottom() {
        return content.bottom;
    }

    public float contentWidth() {
        return content.width();
    }

    public float contentHeight() {
        return content.height();
    }

    public float getChartWidth() {
        return chartWidth;
    }

    public float getChartHeight() {
        return chartHeight;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTransX() {
        return transX;
    }

    public float getTransY() {
        return transY;
    }

    /** Multiplies the zoom (never below 1) keeping the content under pixel (x, y) in place. */
    public void zoom(float sx, float sy, float x, float y) {
        float newX = Math.max(1f, scaleX * sx);
        float newY = Math.max(1f, scaleY * sy);
        if (content.width() > 0) {
            float f = (x - content.left - transX) / (content.width() * scaleX);
            transX = x - content.left - f * content.width() * newX;
        }
        if (content.height() > 0) {
            float f = (content.bottom - y + transY) / (content.height() * scaleY);
            transY = f * content.height() * newY - (content.bottom - y);
        }
        scaleX = newX;
        scaleY = newY;
        clamp();
    }

    /** Scrolls the content by dx, dy pixels. */
    public void translate(float dx, float dy) {
        transX += dx;
        transY += dy;
        clamp();
    }

    /** Scrolls so that pixel (x, y) of the current view comes to the content's left and top. */
    public void moveToLeftTop(float x, float y) {
        transX -= x - content.left;
        transY -= y - content.top;
        clamp();
    }

    public boolean canScrollX() {
        return scaleX > 1f;
    }

    private void clamp() {
        float maxX = content.width() * (scaleX - 1f);
        transX = Math.min(0f, Math.max(-maxX, transX));
        float maxY = content.height() * (scaleY - 1f);
        transY = Math.max(0f, Math.min(maxY, transY));
    }
}
