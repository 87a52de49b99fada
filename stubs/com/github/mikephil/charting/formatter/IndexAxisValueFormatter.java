/*
 * Stand-in for MPAndroidChart's IndexAxisValueFormatter (not served by any registry): turns an
 * axis or entry value into its text; the app overrides getFormattedValue.
 */
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter {

    public IndexAxisValueFormatter() {
    }

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
