/*
 * Stand-in for MPAndroidChart's Transformer (not served by any registry): maps chart values to
 * pixels and back, through the axis ranges and the ViewPortHandler's zoom and scroll.
 */
package com.github.mikephil.charting.utils;

public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float deltaX = 1f;
    private float yMin;
    private float deltaY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        this.xMin = xChartMin;
        this.deltaX = deltaX == 0f ? 1f : deltaX;
        this.yMin = yChartMin;
        this.deltaY = deltaY == 0f ? 1f : deltaY;
    }

    /** Replaces each (x, y) value pair in pts by its pixel position. */
    public void pointValuesToPixel(float[] pts) {
        ViewPortHandler v = viewPortHandler;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = v.contentLeft() + (pts[i] - xMin) / deltaX * v.contentWidth() * v.getScaleX() + v.getTransX();
            pts[i + 1] = v.contentBottom() - (pts[i + 1] - yMin) / deltaY * v.contentHeight() * v.getScaleY() + v.getTransY();
        }
    }

    /** The value pair at pixel (x, y). */
    public float[] pixelToValue(float x, float y) {
        ViewPortHandler v = viewPortHandler;
        float w = v.contentWidth() * v.getScaleX();
        float h = v.contentHeight() * v.getScaleY();
        return new float[]{
                w == 0 ? xMin : xMin + (x - v.contentLeft() - v.getTransX()) / w * deltaX,
                h == 0 ? yMin : yMin + (v.contentBottom() - y + v.getTransY()) / h * deltaY};
    }
}
