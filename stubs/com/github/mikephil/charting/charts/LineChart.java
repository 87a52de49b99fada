/*
 * Stand-in for MPAndroidChart's LineChart (not served by any registry): draws each LineDataSet as a
 * line (straight or horizontally curved) through its points, with point circles and value texts,
 * over an x axis (via its XAxisRenderer) and left/right y axes whose range is the data's y range
 * plus 10% above and below. It zooms (zoom(), pinch, double tap, as enabled), scrolls sideways by
 * dragging when zoomed, and moveViewToX scrolls a value to the left edge. Both y axes share the
 * one value range (the app's data all hangs on the left axis).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws and handles touch in this one class, where the library splits that work among separate
 * renderers (line, axes, legend) and a touch listener. Its transformer and axis ranges are
 * simplified as noted on those members below.
 */
public class LineChart extends Chart<LineData> {

    private static final float MIN_OFFSET_DP = 15f;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Transformer mTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mTransformer);
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mPinchZoom;
    private boolean mDrawBorders;
    private int mBorderColor = Color.BLACK;
    private float mBorderWidth = 1f;
    private boolean mDrawGridBackground;
    private final Paint mGridBackgroundPaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private float[] mYLabels = new float[0];
    private DecimalFormat mYFormat = new DecimalFormat("###,###,##0");

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float sx, sy;
                if (mPinchZoom) {
                    sx = sy = d.getScaleFactor();
                } else {
                    sx = d.getPreviousSpanX() > 0 ? d.getCurrentSpanX() / d.getPreviousSpanX() : 1f;
                    sy = d.getPreviousSpanY() > 0 ? d.getCurrentSpanY() / d.getPreviousSpanY() : 1f;
                }
                zoom(mScaleXEnabled ? sx : 1f, mScaleYEnabled ? sy : 1f, d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!mDoubleTapToZoomEnabled || !hasData()) {
                    return false;
                }
                zoom(mScaleXEnabled ? 1.4f : 1f, mScaleYEnabled ? 1.4f : 1f, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public float getScaleX() {
        // the zoom of the x axis, not the view's transform (that stays 1)
        return mViewPortHandler == null ? 1f : mViewPortHandler.getScaleX();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * The axis argument is ignored and the single transformer is returned for both sides. The
     * library's line chart keeps a separate transformer for the left and the right axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** Pinching zooms both axes alike (otherwise each axis by its own span). */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    /** In dp. */
    public void setBorderWidth(float width) {
        mBorderWidth = width;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Multiplies the zoom (never below 1) about pixel (x, y). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mViewPortHandler.zoom(scaleX, scaleY, x, y);
        invalidate();
    }

    /** Scrolls so that the x value is at the left edge of the content (as far as it can go). */
    public void moveViewToX(float xValue) {
        float yTop = mTransformer.pixelToValue(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop())[1];
        addViewportJob(MoveViewJob.getInstance(mViewPortHandler, xValue, yTop, mTransformer, this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchEnabled && hasData()) {
            mGestureDetector.onTouchEvent(event);
            if (mScaleXEnabled || mScaleYEnabled) {
                mScaleDetector.onTouchEvent(event);
                if (mScaleDetector.isInProgress()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean onDrag(float dx, float dy) {
        if (!mDragEnabled || (mViewPortHandler.getScaleX() <= 1f && mViewPortHandler.getScaleY() <= 1f)) {
            return false;
        }
        mViewPortHandler.translate(dx, dy);
        invalidate();
        return true;
    }

    private Paint yLabelPaint(YAxis axis) {
        mTextPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        return mTextPaint;
    }

    private float maxYLabelWidth(YAxis axis) {
        Paint p = yLabelPaint(axis);
        float w = 0f;
        for (float v : mYLabels) {
            w = Math.max(w, p.measureText(mYFormat.format(v)));
        }
        return w;
    }

    /** The axis ranges from the data, the y labels, then the content area and the value mapping. */
    @Override
    protected void calculateOffsets() {
        if (mData == null) {
            return;
        }
        float xMin = mData.getXMin(), xMax = mData.getXMax();
        if (xMax - xMin == 0f) {
            xMin -= 1f;
            xMax += 1f;
        }
        float yMin = mData.getYMin(), yMax = mData.getYMax();
        if (yMax - yMin == 0f) {
            yMin -= 1f;
            yMax += 1f;
        }
        float space = (yMax - yMin) * 0.1f;
        mXAxis.mAxisMinimum = xMin;
        mXAxis.mAxisMaximum = xMax;
        // Overwrites both y axis ranges on every layout, so a minimum or maximum the app set on an
        // axis does not hold. In the library such a custom bound is kept, and only the other end
        // follows the data.
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            axis.mAxisMinimum = yMin - space;
            axis.mAxisMaximum = yMax + space;
        }
        mYLabels = mAxisLeft.computeLabels(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        if (!mAxisLeft.isDrawTopYLabelEntryEnabled() && mYLabels.length > 0) {
            float[] shorter = new float[mYLabels.length - 1];
            System.arraycopy(mYLabels, 0, shorter, 0, shorter.length);
            mYLabels = shorter;
        }
        float interval = mYLabels.length > 1 ? Math.abs(mYLabels[1] - mYLabels[0]) : 1f;
        int decimals = interval >= 1f || interval <= 0f ? 0 : (int) Math.ceil(-Math.log10(interval));
        StringBuilder pattern = new StringBuilder("###,###,##0");
        for (int i = 0; i < decimals; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        mYFormat = new DecimalFormat(pattern.toString());

        float gap = Utils.convertDpToPixel(5f);
        float left = Utils.convertDpToPixel(mExtraLeft);
        float top = Utils.convertDpToPixel(mExtraTop);
        float right = Utils.convertDpToPixel(mExtraRight);
        float bottom = Utils.convertDpToPixel(mExtraBottom);
        float legend = legendSpace(mViewPortHandler.getChartWidth() - left - right);
        if (mLegend.getVerticalAlignment() == com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.TOP) {
            top += legend;
        } else {
            bottom += legend;
        }
        if (mAxisLeft.isEnabled()) {
            left += maxYLabelWidth(mAxisLeft) + gap;
        }
        if (mAxisRight.isEnabled()) {
            right += maxYLabelWidth(mAxisRight) + gap;
        }
        if (mXAxis.isEnabled()) {
            float h = mXAxisRenderer.getPaintAxisLabels().getFontSpacing() + gap;
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += h;
            } else {
                top += h;
            }
        }
        float min = Utils.convertDpToPixel(MIN_OFFSET_DP);
        mViewPortHandler.restrainViewPort(Math.max(min, left), Math.max(min, top), Math.max(min, right), Math.max(min, bottom));
        mTransformer.prepareMatrixValuePx(xMin, xMax - xMin, mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMinimum);
    }

    @Override
    protected void drawChart(Canvas c) {
        float cl = mViewPortHandler.contentLeft(), cr = mViewPortHandler.contentRight();
        float ct = mViewPortHandler.contentTop(), cb = mViewPortHandler.contentBottom();
        if (mDrawGridBackground) {
            c.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
        float[] yPx = new float[mYLabels.length * 2];
        for (int i = 0; i < mYLabels.length; i++) {
            yPx[2 * i + 1] = mYLabels[i];
        }
        mTransformer.pointValuesToPixel(yPx);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            mLinePaint.setColor(mAxisLeft.getGridColor());
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(mAxisLeft.getGridLineWidth()));
            for (int i = 1; i < yPx.length; i += 2) {
                if (yPx[i] >= ct && yPx[i] <= cb) {
                    c.drawLine(cl, yPx[i], cr, yPx[i], mLinePaint);
                }
            }
        }
        mXAxisRenderer.renderGridLines(c);
        if (mAxisLeft.isDrawZeroLineEnabled()) {
            float[] zero = {0f, 0f};
            mTransformer.pointValuesToPixel(zero);
            mLinePaint.setColor(Color.GRAY);
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
            if (zero[1] >= ct && zero[1] <= cb) {
                c.drawLine(cl, zero[1], cr, zero[1], mLinePaint);
            }
        }
        mXAxisRenderer.renderAxisLine(c);
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isEnabled()) {
                mLinePaint.setColor(axis.getAxisLineColor());
                mLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
                float x = axis == mAxisLeft ? cl : cr;
                c.drawLine(x, ct, x, cb, mLinePaint);
            }
        }

        int save = c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        List<LineDataSet> sets = mData.getDataSets();
        for (LineDataSet set : sets) {
            drawDataSet(c, set);
        }
        drawHighlights(c);
        c.restoreToCount(save);
        for (LineDataSet set : sets) {
            drawValues(c, set);
        }

        mXAxisRenderer.renderAxisLabels(c);
        drawYLabels(c, yPx);
        if (mDrawBorders) {
            mLinePaint.setColor(mBorderColor);
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(mBorderWidth));
            c.drawRect(mViewPortHandler.getContentRect(), mLinePaint);
        }
    }

    /** The pixel positions of the set's points that the x animation has revealed. */
    private float[] points(LineDataSet set) {
        int count = (int) Math.ceil(set.getEntryCount() * mPhaseX);
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            pts[2 * i] = e.getX();
            pts[2 * i + 1] = e.getY() * mPhaseY;
        }
        mTransformer.pointValuesToPixel(pts);
        return pts;
    }

    private void drawDataSet(Canvas c, LineDataSet set) {
        float[] pts = points(set);
        if (pts.length == 0) {
            return;
        }
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) {
            if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float cx = (pts[i - 2] + pts[i]) / 2f;
                path.cubicTo(cx, pts[i - 1], cx, pts[i + 1], pts[i], pts[i + 1]);
            } else {
                path.lineTo(pts[i], pts[i + 1]);
            }
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(set.getColor());
        mLinePaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        c.drawPath(path, mLinePaint);
        mLinePaint.setStyle(Paint.Style.FILL);
        float radius = Utils.convertDpToPixel(set.getCircleRadius());
        float hole = Utils.convertDpToPixel(set.getCircleHoleRadius());
        // Circles are drawn for every revealed point, with no per-set switch. In the library a
        // data set can turn its circles off.
        for (int i = 0; i < pts.length; i += 2) {
            mLinePaint.setColor(set.getCircleColor());
            c.drawCircle(pts[i], pts[i + 1], radius, mLinePaint);
            if (set.isDrawCircleHoleEnabled() && hole < radius) {
                mLinePaint.setColor(set.getCircleHoleColor());
                c.drawCircle(pts[i], pts[i + 1], hole, mLinePaint);
            }
        }
    }

    /** Value texts above the points in view, when fewer than 100 entries are in view. */
    private void drawValues(Canvas c, LineDataSet set) {
        if (!set.isDrawValuesEnabled() || mData.getEntryCount() >= 100 * mViewPortHandler.getScaleX()) {
            return;
        }
        float[] pts = points(set);
        mTextPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        IndexAxisValueFormatter formatter = set.getValueFormatter();
        float lift = Utils.convertDpToPixel(set.getCircleRadius()) + Utils.convertDpToPixel(4f);
        for (int i = 0; i < pts.length; i += 2) {
            if (pts[i] < mViewPortHandler.contentLeft() || pts[i] > mViewPortHandler.contentRight()) {
                continue;
            }
            float y = set.getEntryForIndex(i / 2).getY();
            String text = formatter != null ? formatter.getFormattedValue(y) : mYFormat.format(y);
            c.drawText(text, pts[i], pts[i + 1] - lift, mTextPaint);
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawHighlights(Canvas c) {
        if (mIndicesToHighlight == null) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            LineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(h);
            if (set == null || e == null || !set.isHighlightEnabled()) {
                continue;
            }
            float[] pt = {e.getX(), e.getY() * mPhaseY};
            mTransformer.pointValuesToPixel(pt);
            h.setDraw(pt[0], pt[1]);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setColor(set.getHighLightColor());
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
            c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), mLinePaint);
            c.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], mLinePaint);
        }
    }

    private void drawYLabels(Canvas c, float[] yPx) {
        float gap = Utils.convertDpToPixel(5f);
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            Paint p = yLabelPaint(axis);
            p.setTextAlign(axis == mAxisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = axis == mAxisLeft ? mViewPortHandler.contentLeft() - gap : mViewPortHandler.contentRight() + gap;
            Paint.FontMetrics fm = p.getFontMetrics();
            for (int i = 0; i < mYLabels.length; i++) {
                float y = yPx[2 * i + 1];
                if (y >= mViewPortHandler.contentTop() && y <= mViewPortHandler.contentBottom()) {
                    c.drawText(mYFormat.format(mYLabels[i]), x, y - (fm.ascent + fm.descent) / 2f, p);
                }
            }
            p.setTextAlign(Paint.Align.LEFT);
        }
    }

    /** The entry nearest in x to the touch (the nearest in y among the data sets), within 500dp. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (!hasData()) {
            return null;
        }
        float[] value = mTransformer.pixelToValue(x, y);
        Highlight best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        List<LineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(e.getX() - value[0]);
                float dy = Math.abs(e.getY() - value[1]);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), s, i);
                }
            }
        }
        if (best != null) {
            float[] pt = {best.getX(), best.getY()};
            mTransformer.pointValuesToPixel(pt);
            if (Math.abs(pt[0] - x) > Utils.convertDpToPixel(500f)) {
                return null;
            }
        }
        return best;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (LineDataSet set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }
}
