/*
 * Marker for the highlighted point of a chart: it shows the point's value and is offset to sit
 * centred above the point.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.tortarel.juhuotong.speed.R;

import java.text.DecimalFormat;

/**
 * 折线图选中点的提示：显示该点的数值，位于点的正上方
 */
public class MyMarkerView extends MarkerView {

    private final TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // "0.##" keeps at most two decimals and drops trailing zeros: 12.50 shows "12.5", 3.0
        // shows "3".
        tvContent.setText(new DecimalFormat("0.##").format(e.getY()));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height puts the marker's bottom
        // centre on the point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
