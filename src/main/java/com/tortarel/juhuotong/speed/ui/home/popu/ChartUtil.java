/*
 * Sets up and feeds an MPAndroidChart LineChart showing one series of amounts plotted against list
 * position. initLineChart styles the chart and its axes, installs a marker view and a renderer for
 * multi-line X labels, then seeds seven zero points. The setLineChartData overloads turn a list
 * into entries whose x is the list index and pass them to setData. setData zooms so about seven
 * points fill the width, reuses or creates the single data set, and scrolls to the last point.
 * fixMoveViewJobChartMemoryLeaks works on its own, swapping a static pool inside the library by
 * reflection.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.graphics.Canvas;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ObjectPool;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.model.request.WaterFlowAmountModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.BusinessReportItemModel;
import com.tortarel.juhuotong.speed.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.util.ArrayList;

import timber.log.Timber;

public class ChartUtil {

    /**
     * Horizontal scaling is off, so pinching only scales Y, and the visible X window is set by
     * setData's zoom. The right axis is disabled, so the left axis is the only Y axis.
     */
    public static void initLineChart(LineChart mChart, IndexAxisValueFormatter xAxisValueFormatter) {
        //图表
        mChart.setDrawBorders(false);
        mChart.setBorderColor(Color.RED);
        mChart.setBorderWidth(0f);
        mChart.setTouchEnabled(true);
        mChart.setDragDecelerationFrictionCoef(0.9f);
        // enable dragging
        mChart.setDragEnabled(true);
        // enable scaling
        mChart.setScaleXEnabled(false);
        mChart.setScaleYEnabled(true);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.animateXY(500, 500);
        mChart.setPinchZoom(true);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.animateX(500);
        mChart.setDescription(null);// description
        Legend legend = mChart.getLegend();
        // modify the legend ...
        legend.setForm(Legend.LegendForm.NONE);

        LimitLine ll = new LimitLine(70f);
        ll.setLineWidth(1f);
        ll.setLineColor(Color.RED);
        MyMarkerView mv = new MyMarkerView(mChart.getContext(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart
        XAxis xAxis = mChart.getXAxis();
        xAxis.setValueFormatter(xAxisValueFormatter);
        xAxis.setTextColor(Color.parseColor("#7C8598"));
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Shows up to seven labels, and granularity 1 puts labels only on whole x values. Those
        // values are the list indices given to each Entry, which the supplied formatter turns into
        // label text.
        xAxis.setLabelCount(7, false);
        xAxis.setGranularity(1f);
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setTextColor(Color.parseColor("#7C8598"));
        leftAxis.setGridLineWidth(0);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setTextSize(8);
        // Replacing the renderer makes labels that contain a newline draw as stacked rows.
        XAxisRenderer renderer = new CustomXAxisRenderer(mChart.getViewPortHandler(), mChart.getXAxis(), mChart.getTransformer(YAxis.AxisDependency.LEFT));
        mChart.setXAxisRenderer(renderer);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        // Seeds seven zero-valued points so the data set, and the style setData gives it on first
        // creation, exist before real data arrives.
        ChartUtil.setLineChartData(mChart, 7);
    }

    /**
     * Builds a placeholder series of count points at x = 0..count-1, all with y = 0 and no
     * attached model.
     */
    public static void setLineChartData(LineChart mChart, int count) {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            values.add(new Entry(i, 0));
        }
        setData(mChart, values);
    }

    /**
     * x is the list position and y the item's amount. The item itself is stored as the entry's
     * data, so highlight and marker code can read it back. An empty list yields an empty series.
     */
    public static void setLineChartData(LineChart mChart, ArrayList<BusinessReportItemModel> datas) {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            float val = datas.get(i).amount;
            values.add(new Entry(i, val, datas.get(i)));
        }
        setData(mChart, values);
    }

    /**
     * Same as the BusinessReportItemModel overload, but for WaterFlowAmountModel items.
     */
    public static void setLineChartData2(LineChart mChart, ArrayList<WaterFlowAmountModel> datas) {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            float val = datas.get(i).amount;
            values.add(new Entry(i, val, datas.get(i)));
        }
        setData(mChart, values);
    }

    /**
     * The zoom sets the chart's X scale to size / 7, so about seven entries span the width. zoom
     * multiplies the current scale, which is why it divides by the old one. With 21 entries and a
     * current scale of 2, mult is 3, the factor is 1.5 and the resulting scale is 3.
     */
    public static void setData(LineChart mChart, ArrayList values) {
        float oldScaleX = mChart.getScaleX();
        float mult = values.size() / 7f;
        mChart.zoom(mult / oldScaleX, 1f, 0f, 0f);
        LineDataSet set1;

        // Only the first data set is used. Once it exists, its values are replaced and both data
        // and chart recompute their bounds, keeping the styling from the first call.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // On the first call only, builds the single data set with its line, circle, highlight
            // and value-text style.
            set1 = new LineDataSet(values, "");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setCircleHoleColor(Color.WHITE);
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1.setColor(Color.parseColor("#507CF7"));
            set1.setCircleColor(Color.parseColor("#507CF7"));
            set1.setLineWidth(2f);
            set1.setCircleRadius(1f);
            set1.setFillAlpha(65);
            set1.setFillColor(Color.RED);
            set1.setDrawCircleHole(false);
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setHighlightEnabled(true);
            LineData data = new LineData(set1);
            data.setValueTextColor(Color.RED);
            data.setValueTextSize(9f);
            mChart.setData(data);
            // Point value labels show the y value through StringUtil.getCurrencyFormat. The
            // formatter is attached to set1, which the chart already holds, so it applies to the
            // data just set.
            set1.setValueFormatter(new IndexAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return StringUtil.getCurrencyFormat(value);
                }
            });
        }
        // Scrolls so the last entry, at x = size - 1, is in view; for 21 entries that is x = 20.
        mChart.moveViewToX(values.size() - 1);
        mChart.invalidate();
    }

    /**
     * Replaces the library's X label drawing so that one formatted label can span several lines.
     */
    private static class CustomXAxisRenderer extends XAxisRenderer {
        public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        // Draws each line of a multi-line label on its own row
        @Override
        protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
            // Each line after the first is drawn one label-paint text size lower. For a two-line
            // label, line A is drawn at y and line B at y plus the text size. A label without a
            // newline is drawn once, at y.
            String[] split = formattedLabel.split("\n");
            float yStart = y;
            for (int i = 0; i < split.length; i++) {
                String label = split[i];
                float horizontalOffset = i * mAxisLabelPaint.getTextSize();
                Utils.drawXAxisValue(c, label, x, yStart + horizontalOffset, mAxisLabelPaint, anchor, angleDegrees);
            }
        }
    }

    // Replaces MoveViewJob's static pool through reflection
    public static void fixMoveViewJobChartMemoryLeaks() {
        // Sets the library's private static MoveViewJob pool to a new ObjectPool of capacity 2,
        // whose template job holds no chart or view and which refills by half when drained. If the
        // field can't be found or accessed, the error is logged and reported to the Bugly crash
        // reporter instead of thrown, and the existing pool is left unchanged.
        try {
            Field poolField = MoveViewJob.class.
                    getDeclaredField("pool");
            poolField.setAccessible(true);
            ObjectPool<MoveViewJob> pool =
                    ObjectPool.create(2, new MoveViewJob(null, 0f, 0f, null, null));
            pool.setReplenishPercentage(0.5f);
            poolField.set(null, pool);
        } catch (NoSuchFieldException e) {
            Timber.tag("123===").e(e);
            CrashReport.postCatchedException(new Throwable("fixMoveViewJobChartMemoryLeaks", e));
        } catch (IllegalAccessException e) {
            Timber.tag("123===").e(e);
            CrashReport.postCatchedException(new Throwable("fixMoveViewJobChartMemoryLeaks", e));
        }
    }
}
