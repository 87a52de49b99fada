package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * 系统信息
 */
public class SystemUtil {

    /** 不是魅族手机 */
    public static boolean isNotMeizu() {
        return !"meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** 应用版本名，取不到时为"" */
    public static String getAPPVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
