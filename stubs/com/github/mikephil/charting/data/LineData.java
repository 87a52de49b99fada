/*
 * Stand-in for MPAndroidChart's LineData (not served by any registry): the lines of a LineChart.
 */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
