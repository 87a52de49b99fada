/*
 * Stand-in for MPAndroidChart's PieChart (not served by any registry): draws its PieDataSet as
 * slices clockwise from the top, each the share of its value in the total, in the set's colours
 * (gaps of sliceSpace between them); a hole with the centre text and a lighter ring around it;
 * entry labels and values (or percentages) on the slices. A tapped slice is selected and drawn
 * moved out by the set's selectionShift.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class PieChart extends Chart<PieData> {

    private static final float ROTATION = 270f;

    private CharSequence mCenterText = "";
    private boolean mDrawHole = true;
    private boolean mUsePercentValues;
    private boolean mDrawEntryLabels = true;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private int mEntryLabelColor = Color.WHITE;
    private final RectF mCircleBox = new RectF();
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /** Show each slice's share in percent instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    /** The hole's radius, in percent of the pie's. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** The light ring's radius, in percent of the pie's (drawn when larger than the hole). */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    private float total(PieDataSet set) {
        float total = 0f;
        for (PieEntry e : set.getValues()) {
            total += Math.abs(e.getValue());
        }
        return total;
    }

    @Override
    protected void calculateOffsets() {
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
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        float shift = mData != null && mData.getDataSet() != null ? Utils.convertDpToPixel(mData.getDataSet().getSelectionShift()) : 0f;
        RectF c = mViewPortHandler.getContentRect();
        float radius = Math.max(0f, Math.min(c.width(), c.height()) / 2f - shift);
        mCircleBox.set(c.centerX() - radius, c.centerY() - radius, c.centerX() + radius, c.centerY() + radius);
    }

    private boolean isHighlighted(int index) {
        if (mIndicesToHighlight == null) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h.getEntryIndex() == index) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void drawChart(Canvas c) {
        PieDataSet set = mData.getDataSet();
        float total = set == null ? 0f : total(set);
        if (total <= 0f) {
            return;
        }
        float cx = mCircleBox.centerX(), cy = mCircleBox.centerY(), radius = mCircleBox.width() / 2f;
        float shift = Utils.convertDpToPixel(set.getSelectionShift());
        float angle = ROTATION;
        mSlicePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f * mPhaseY;
            mSlicePaint.setColor(set.getColor(i));
            RectF box = new RectF(mCircleBox);
            // A selected slice is drawn with its radius grown by the shift but still starting at
            // the centre, so it gets longer rather than moving out; MPAndroidChart instead moves
            // the whole slice outward along its middle angle.
            if (isHighlighted(i)) {
                box.inset(-shift, -shift);
            }
            c.drawArc(box, angle, sweep, true, mSlicePaint);
            angle += sweep;
        }
        // The gaps are white radial lines stroked over the slice edges, each sliceSpace wide;
        // MPAndroidChart instead shortens each slice's arc, so the gap shows whatever lies behind
        // the chart.
        if (set.getSliceSpace() > 0f && set.getEntryCount() > 1) {
            mSlicePaint.setStyle(Paint.Style.STROKE);
            mSlicePaint.setColor(Color.WHITE);
            mSlicePaint.setStrokeWidth(Utils.convertDpToPixel(set.getSliceSpace()));
            angle = ROTATION;
            for (int i = 0; i < set.getEntryCount(); i++) {
                double rad = Math.toRadians(angle);
                c.drawLine(cx, cy, cx + (float) Math.cos(rad) * (radius + shift), cy + (float) Math.sin(rad) * (radius + shift), mSlicePaint);
                angle += Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f * mPhaseY;
            }
            mSlicePaint.setStyle(Paint.Style.FILL);
        }
        if (mDrawHole) {
            if (mTransparentCircleRadiusPercent > mHoleRadiusPercent) {
                mSlicePaint.setColor(Color.argb(100, 255, 255, 255));
                c.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, mSlicePaint);
            }
            mSlicePaint.setColor(Color.WHITE);
            c.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mSlicePaint);
            drawCenterText(c, cx, cy);
        }
        drawSliceTexts(c, set, total, cx, cy, radius);
    }

    private void drawCenterText(Canvas c, float cx, float cy) {
        String text = mCenterText.toString();
        if (text.isEmpty()) {
            return;
        }
        mTextPaint.setTextSize(Utils.convertDpToPixel(12f));
        mTextPaint.setColor(Color.BLACK);
        String[] lines = text.split("\n");
        float lineHeight = mTextPaint.getFontSpacing();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float y = cy - lineHeight * lines.length / 2f - fm.ascent;
        for (String line : lines) {
            c.drawText(line, cx, y, mTextPaint);
            y += lineHeight;
        }
    }

    private void drawSliceTexts(Canvas c, PieDataSet set, float total, float cx, float cy, float radius) {
        boolean values = set.isDrawValuesEnabled();
        if (!values && !mDrawEntryLabels) {
            return;
        }
        float r = mDrawHole ? radius * (1f + mHoleRadiusPercent / 100f) / 2f : radius * 0.7f;
        IndexAxisValueFormatter formatter = set.getValueFormatter();
        float angle = ROTATION;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getValue()) / total * 360f * mPhaseY;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * r;
            float y = cy + (float) Math.sin(mid) * r;
            if (mDrawEntryLabels && e.getLabel() != null) {
                mTextPaint.setTextSize(Utils.convertDpToPixel(13f));
                mTextPaint.setColor(mEntryLabelColor);
                c.drawText(e.getLabel(), x, values ? y : y + mTextPaint.getTextSize() / 2f, mTextPaint);
                y += mTextPaint.getFontSpacing();
            }
            if (values) {
                float v = mUsePercentValues ? e.getValue() / total * 100f : e.getValue();
                String text = formatter != null ? formatter.getFormattedValue(v) : mFormat.format(v);
                // The " %" suffix is added here whatever the formatter is; in MPAndroidChart
                // percent values come out bare unless the formatter adds the sign itself, as its
                // PercentFormatter does.
                if (mUsePercentValues) {
                    text += " %";
                }
                mTextPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
                mTextPaint.setColor(set.getValueTextColor());
                c.drawText(text, x, y, mTextPaint);
            }
            angle += sweep;
        }
    }

    /** The slice under the touch (in the pie's circle, selection shift included), or null. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = mData.getDataSet();
        float total = set == null ? 0f : total(set);
        if (total <= 0f) {
            return null;
        }
        float dx = x - mCircleBox.centerX(), dy = y - mCircleBox.centerY();
        float reach = mCircleBox.width() / 2f + Utils.convertDpToPixel(set.getSelectionShift());
        if (Math.hypot(dx, dy) > reach) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float fromStart = ((angle - ROTATION) % 360f + 720f) % 360f;
        float end = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            end += Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            if (fromStart < end) {
                float mid = end - Math.abs(set.getEntryForIndex(i).getValue()) / total * 180f;
                double rad = Math.toRadians(ROTATION + mid);
                Highlight h = new Highlight(i, set.getEntryForIndex(i).getValue(), 0, i);
                h.setDraw(mCircleBox.centerX() + (float) Math.cos(rad) * mCircleBox.width() / 2f,
                        mCircleBox.centerY() + (float) Math.sin(rad) * mCircleBox.width() / 2f);
                return h;
            }
        }
        return null;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        if (set == null) {
            return;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            labels.add(set.getEntryForIndex(i).getLabel());
            colors.add(set.getColor(i));
        }
    }
}
