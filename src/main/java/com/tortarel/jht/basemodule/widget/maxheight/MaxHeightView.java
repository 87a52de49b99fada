package com.tortarel.jht.basemodule.widget.maxheight;

import android.view.View;

/**
 * The height rule shared by the max-height views.
 */
final class MaxHeightView {

    private MaxHeightView() {
    }

    /** The measure spec capped at maxHeight pixels (unchanged for 0). */
    static int limit(int heightSpec, int maxHeight) {
        if (maxHeight <= 0) {
            return heightSpec;
        }
        int size = View.MeasureSpec.getSize(heightSpec);
        int mode = View.MeasureSpec.getMode(heightSpec);
        if (mode == View.MeasureSpec.UNSPECIFIED || size > maxHeight) {
            return View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        return heightSpec;
    }
}
