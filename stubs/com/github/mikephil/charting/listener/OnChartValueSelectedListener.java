/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener (not served by any registry): told
 * when a tap selects an entry, or clears the selection.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
