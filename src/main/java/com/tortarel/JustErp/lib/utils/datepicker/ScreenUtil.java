package com.tortarel.JustErp.lib.utils.datepicker;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高(像素)
 */
public class ScreenUtil {

    /** 最近一次取到的屏幕高度 */
    public static int height;
    private static ScreenUtil instance;
    private final Context context;

    private ScreenUtil(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ScreenUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtil(context);
        }
        height = instance.getScreenHeight();
        return instance;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
