/*
 * Shows a closable popup holding a line chart of WaterFlowAmountModel entries, with the x-axis
 * labelled by each entry's date. initView sets up the chart with an axis formatter that reads the
 * list field each time a label is formatted. setData stores that list and then hands it to
 * ChartUtil for plotting, so the labels follow the most recently set data.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.model.request.WaterFlowAmountModel;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;

public class LineChartPopu extends BasePopu {
    private LineChart mLineChart;
    private String tag;

    /**
     * Shared between setData and the axis formatter; stays null until setData is first called.
     */
    ArrayList<WaterFlowAmountModel> list;
    public LineChartPopu(Activity context) {
        super(context);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    protected void initView() {
        mLineChart = (LineChart) findViewById(R.id.linechart);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getmEasyPopup().dismiss();
            }
        });

        // Treats each x value as an index into list, so index 0 is labelled with the date of the
        // first entry.
        ChartUtil.initLineChart(mLineChart, new IndexAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                int valueIndex = (int) value;
                // With no data, or with an index outside the list, the raw value is shown instead;
                // for example, 3.0f with a two-item list is shown as "3.0".
                if (list == null || valueIndex <= -1 || valueIndex >= list.size())
                    return value + "";
                WaterFlowAmountModel item = list.get(valueIndex);
                String date = "";
                if (item != null) {
                    date = item.date;

                    // Long dates are split around their middle. For a 10-character date, split is
                    // 5, so the label is characters 0–4, then "\n|\n", then characters 6–9; the
                    // character at index 5 gives way to the separator.
                    if (date.length() > 9) {
                        int split = date.length() / 2;
                        date = date.substring(0, split) + "\n|\n" + date.substring(split + 1, date.length());
                    }
                }
                return date;
            }
        });
        ChartUtil.setLineChartData(mLineChart, 98);
    }

    /**
     * The list is assigned before the chart is refilled, so any labels drawn during that refill
     * already see the new entries.
     */
    public void setData(ArrayList<WaterFlowAmountModel> data) {
        list = data;
        ChartUtil.setLineChartData2(mLineChart, data);
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_line_chart;
    }
}
