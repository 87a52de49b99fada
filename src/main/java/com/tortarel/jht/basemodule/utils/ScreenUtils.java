package com.tortarel.jht.basemodule.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.tortarel.jht.smallmodule.BaseApplication;

/**
 * Screen sizes in pixels, and whether the screen has a notch (cutout).
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        DisplayMetrics dm = BaseApplication.getAppContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = BaseApplication.getAppContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** The system status bar height, 0 when the system does not say. */
    public static int getStatusBarHeight(Resources resources) {
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /** True when the window of the (attached) activity reports a display cutout. */
    public static boolean hasNotchInScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }
}
