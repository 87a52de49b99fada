package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart's IndexAxisValueFormatter (not served by any registry): turns an
 * axis or entry value into its text; the app overrides getFormattedValue.
 */
public class IndexAxisValueFormatter {

    public IndexAxisValueFormatter() {
    }

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
