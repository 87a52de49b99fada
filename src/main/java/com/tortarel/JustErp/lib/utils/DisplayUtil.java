/*
 * Converts dp to pixels rounding to nearest, e.g. 1.5 dp at density 3 gives 4.5 + 0.5, truncated
 * to 5.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
