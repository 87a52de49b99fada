/*
 * Shows a donut pie chart of amounts per payment method, with a two-column legend list under it.
 * setDatas hands the same model list to the legend adapter and turns each model into a pie slice.
 * Slice i and legend row i therefore stay in the same order. setData then builds the styled data
 * set, gives slices colours from colorArray in turn, and redraws. The chart's own legend, slice
 * labels and value labels are all turned off. initView must have run before setName or setDatas,
 * because both use the chart and adapter it creates.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.model.request.WaterFlowAmountModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.PieLegenAdapter;

import java.util.ArrayList;

public class PieChartPopu extends BasePopu {
    private PieChart mPieChart;
    RecyclerView mRecyclerView;
    private PieLegenAdapter mAdapter;
    private String tag;
    /**
     * Slice colours are given in this order, and the chart library cycles the list by index, so
     * with 12 entries slice 12 reuses the first colour and slice 13 the second.
     */
    public String[] colorArray = new String[]{"#507CF7", "#36CBCB", "#42D580", "#A08CFF",
            "#FA7070", "#FFD600",  "#7B61FF","#0FB48C",
            "#9FDA3E", "#FF9040", "#E07963", "#00C2FF"};

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public PieChartPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_pie_chart;
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getmEasyPopup().dismiss();
            }
        });
        mRecyclerView = findViewById(R.id.recyclerView);
        // Two columns hold the legend rows, so 5 payment methods take 3 rows.
        GridLayoutManager layoutManager = new GridLayoutManager(activity,2);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new PieLegenAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        mPieChart = findViewById(R.id.piechart);
        mPieChart.setCenterText(generateCenterSpannableText("总收入"));
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setUsePercentValues(false);
        mPieChart.getDescription().setEnabled(false);
        // A 60 percent hole turns the pie into a ring. The zero-radius transparent circle removes
        // the translucent band the library draws around the hole.
        mPieChart.setHoleRadius(60f);
        mPieChart.setTransparentCircleRadius(0f);
        mPieChart.setEntryLabelColor(Color.BLUE);
        // Slice labels are hidden, so the names appear only in the legend list.
        mPieChart.setDrawEntryLabels(false);
        // Extra offsets shrink the pie inside its view: 40 on left and right, 20 on top and 10 on
        // the bottom.
        mPieChart.setExtraOffsets(40, 20, 40, 10);

        Legend l = mPieChart.getLegend();
        // The built-in legend is turned off, so the settings below have no visible effect unless
        // it is enabled again.
        l.setEnabled(false);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        l.setWordWrapEnabled(true);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setXEntrySpace(20f);
        l.setYEntrySpace(3f);
    }

    /**
     * This replaces the placeholder center text set in initView.
     */
    public void setName(String name){
        mPieChart.setCenterText(generateCenterSpannableText(name));
    }

    private SpannableString getText(String str) {
        SpannableString s = new SpannableString(str);
        s.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, s.length(), 0);
        return s;
    }

    public void  setDatas(ArrayList<WaterFlowAmountModel> list){
        ArrayList<PieEntry> entries = new ArrayList<>();
        // The legend list gets the same list object, so legend row order matches slice order.
        mAdapter.setNewData(list);
        for (int i = 0; i < list.size(); i++) {
            WaterFlowAmountModel model = list.get(i);
            // The amount is the slice value; the payment name becomes the entry label.
            entries.add(new PieEntry(model.amount,model.payment));
        }
        setData(entries);
        mPieChart.invalidate();
    }

    private SpannableString generateCenterSpannableText(String name) {
        SpannableString s = new SpannableString(name);
        return s;
    }

    private void setData(ArrayList<PieEntry> entries) {
        // The label is empty because the data set label only appears in the built-in legend, which
        // is disabled.
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);

        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<>();
        // Each hex string is parsed again on every setData call, and a bad entry in colorArray
        // would throw here.
        for (String color : colorArray) {
            colors.add(Color.parseColor(color));
        }
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        // Values are not drawn on the slices, so the text size and colour set above only matter if
        // this is turned back on.
        data.setDrawValues(false);
        mPieChart.setData(data);
        // Passing null clears any slice highlighted from earlier data, so a stale selection shift
        // is not applied to the new slices.
        mPieChart.highlightValues(null);
        mPieChart.invalidate();
    }
}
