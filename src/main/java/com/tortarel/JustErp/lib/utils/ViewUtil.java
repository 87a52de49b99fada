package com.tortarel.JustErp.lib.utils;

import android.content.Context;

/**
 * 视图工具：dp 换算
 */
public class ViewUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
