/*
 * Stand-in for MPAndroidChart's AxisBase (not served by any registry): what an axis shows (labels,
 * grid and axis line, their colours and sizes) and how it spaces its labels.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public abstract class AxisBase {
    /** The axis range, set by the chart from its data. */
    public float mAxisMinimum;
    public float mAxisMaximum;
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;
    private boolean drawGridLines = true;
    private float gridLineWidth = 1f;
    private int gridColor = Color.GRAY;
    private int axisLineColor = Color.GRAY;
    private IndexAxisValueFormatter valueFormatter;
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity = 1f;
    private boolean granularityEnabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** In dp, 6 to 24. */
    public void setTextSize(float size) {
        textSize = Math.max(6f, Math.min(24f, size));
    }

    public float getTextSize() {
        return textSize;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** In dp; 0 draws hairlines. */
    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The formatter set, or null for the axis' own number format. */
    public IndexAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** At most count labels (2 to 25); force spaces exactly count labels over the range. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    /** The smallest step between labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public float getGranularity() {
        return granularityEnabled ? granularity : 0f;
    }

    /**
     * The label values for the range: count labels spread evenly when forced, otherwise a round
     * step (1, 2, 5 x 10^n, at least the granularity) giving at most labelCount labels.
     */
    public float[] computeLabels(float min, float max) {
        int count = labelCount;
        double range = Math.abs(max - min);
        if (count <= 0 || range <= 0 || Double.isInfinite(range)) {
            return new float[]{min};
        }
        if (forceLabels) {
            float[] values = new float[count];
            double step = range / (count - 1);
            for (int i = 0; i < count; i++) {
                values[i] = (float) (min + step * i);
            }
            return values;
        }
        double raw = range / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double interval = Math.ceil(raw / magnitude) * magnitude;
        if (interval / magnitude > 5) {
            interval = 10 * magnitude;
        } else if (interval / magnitude > 2) {
            interval = 5 * magnitude;
        }
        if (getGranularity() > 0 && interval < getGranularity()) {
            interval = getGranularity();
        }
        double first = Math.ceil(min / interval) * interval;
        int n = 0;
        for (double v = first; v <= max + interval * 1e-6; v += interval) {
            n++;
        }
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            double v = first + i * interval;
            values[i] = (float) (Math.abs(v) < interval * 1e-6 ? 0 : v);
        }
        return values;
    }
}
