/*
 * Stand-in for MPAndroidChart's IMarker (not served by any registry): what a chart draws at a
 * selected entry.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {
    /** Called with the selected entry before each draw. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker for the entry at pixel (posX, posY). */
    void draw(Canvas canvas, float posX, float posY);
}
