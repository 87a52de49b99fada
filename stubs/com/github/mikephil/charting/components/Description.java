/*
 * Stand-in for MPAndroidChart's Description (not served by any registry): whether the chart's
 * description is shown (the app sets no description text).
 */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
