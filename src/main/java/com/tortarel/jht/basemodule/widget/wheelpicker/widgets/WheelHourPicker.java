/*
 * Supplies the hour wheel that WheelDatePicker uses. The constructor fills 24 two-digit labels,
 * and setHourArray swaps the labels while keeping the position. The hour is read back as the
 * position, not parsed from the label.
 */
package com.tortarel.jht.basemodule.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.tortarel.jht.basemodule.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * The hour wheel of WheelDatePicker: 24 entries, labelled "00" to "23" unless other labels are given
 * (one per hour, in order).
 */
public class WheelHourPicker extends WheelPicker {

    public WheelHourPicker(Context context) {
        this(context, null);
    }

    public WheelHourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(String.format("%02d", i));
        }
        setData(hours);
    }

    public void setHourArray(List<String> hourLabels) {
        // The position is saved before setData and restored after it, so relabelling keeps the
        // same hour selected.
        int position = getCurrentItemPosition();
        setData(hourLabels);
        setSelectedItemPosition(position);
    }

    public int getCurrentHour() {
        // Position 0 is hour 0 whatever its label says.
        return getCurrentItemPosition();
    }

    public String getCurrentHourLabel() {
        return String.valueOf(getData().get(getCurrentItemPosition()));
    }
}
