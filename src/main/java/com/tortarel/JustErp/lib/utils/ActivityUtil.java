/*
 * Checks that an activity exists and is neither finishing nor destroyed before UI such as a dialog
 * is shown on it.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.Activity;

/**
 * Activity 状态
 */
public class ActivityUtil {

    /** 界面还在(未结束、未销毁)，可以弹窗 */
    public static boolean validateActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
