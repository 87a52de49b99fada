/*
 * Stand-in for MPAndroidChart's XAxisRenderer (not served by any registry): draws the x axis'
 * labels (one per label value in view, through drawLabel, which subclasses may replace), its
 * vertical grid lines and its axis line.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {

    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        this.mViewPortHandler = viewPortHandler;
        this.mXAxis = xAxis;
        this.mTrans = trans;
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** The paint of the labels, as the axis asks. */
    public Paint getPaintAxisLabels() {
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(mXAxis.getTextSize()));
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        return mAxisLabelPaint;
    }

    /** The label values whose position is in view, within the axis range. */
    protected float[] visibleLabelValues() {
        float from = mTrans.pixelToValue(mViewPortHandler.contentLeft(), 0f)[0];
        float to = mTrans.pixelToValue(mViewPortHandler.contentRight(), 0f)[0];
        from = Math.max(from, mXAxis.mAxisMinimum);
        to = Math.min(to, mXAxis.mAxisMaximum);
        if (to < from) {
            return new float[0];
        }
        return mXAxis.computeLabels(from, to);
    }

    private float[] pixels(float[] values) {
        float[] pts = new float[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            pts[2 * i] = values[i];
        }
        mTrans.pointValuesToPixel(pts);
        return pts;
    }

    public void renderAxisLabels(Canvas c) {
        // Only isEnabled is checked; MPAndroidChart also skips labels when label drawing is off.
        if (!mXAxis.isEnabled()) {
            return;
        }
        getPaintAxisLabels();
        // Fixed at 5 dp; MPAndroidChart takes the axis' y offset.
        float offset = Utils.convertDpToPixel(5f);
        // Every position but BOTTOM is drawn above the content; MPAndroidChart also places inside
        // and both-sided labels.
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float y = bottom ? mViewPortHandler.contentBottom() + offset : mViewPortHandler.contentTop() - offset;
        MPPointF anchor = MPPointF.getInstance(0.5f, bottom ? 0f : 1f);
        float[] values = visibleLabelValues();
        float[] pts = pixels(values);
        IndexAxisValueFormatter formatter = mXAxis.getValueFormatter();
        for (int i = 0; i < values.length; i++) {
            String label = formatter != null ? formatter.getFormattedValue(values[i]) : defaultLabel(values[i]);
            // Always angle 0, so the axis' label rotation is ignored, unlike MPAndroidChart.
            drawLabel(c, label, pts[2 * i], y, anchor, 0f);
        }
    }

    private static String defaultLabel(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) {
            return;
        }
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(mXAxis.getGridLineWidth()));
        float[] pts = pixels(visibleLabelValues());
        for (int i = 0; i < pts.length; i += 2) {
            c.drawLine(pts[i], mViewPortHandler.contentTop(), pts[i], mViewPortHandler.contentBottom(), mGridPaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        // Fixed 1 dp, where MPAndroidChart uses the axis' line width.
        mAxisLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? mViewPortHandler.contentBottom() : mViewPortHandler.contentTop();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
    }
}
