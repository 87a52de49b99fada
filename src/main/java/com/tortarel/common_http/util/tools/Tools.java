/*
 * Builds device description strings for request headers from Build fields and from the context
 * stored by JstNet. The methods that need that context return an empty string until it is set, so
 * callers can use them before initialisation.
 */
package com.tortarel.common_http.util.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tortarel.common_http.JstNet;

/**
 * 请求头里的设备描述(用 JstNet 初始化时给的 context)
 */
public class Tools {

    /** 屏幕宽*高*密度，未初始化时为"" */
    public static String getScreenDescription() {
        Context context = JstNet.getContext();
        if (context == null) return "";
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: 1080 by 2340 pixels at density 2.75 gives "1080*2340*2.75".
        return dm.widthPixels + "*" + dm.heightPixels + "*" + dm.density;
    }

    /** 系统、系统版本、API 级别、厂商、型号 */
    public static String getStaticDescription() {
        // Five fields joined by semicolons, starting with the literal "android".
        return "android;" + Build.VERSION.RELEASE + ";" + Build.VERSION.SDK_INT + ";" + Build.MANUFACTURER + ";" + Build.MODEL;
    }

    public static String getDeviceUUID() {
        Context context = JstNet.getContext();
        return context == null ? "" : DeviceUtils.getDeviceUUID(context);
    }

    /** 最近一次定位的"纬度,经度"；没有定位权限或没有定位时为"" */
    @SuppressLint("MissingPermission")
    public static String getLocation() {
        Context context = JstNet.getContext();
        // Only coarse location is checked; without it the method returns before touching
        // LocationManager.
        if (context == null
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked; among their cached fixes the newest by getTime
            // wins, so an old fix from one provider loses to a fresher one from another.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best == null ? "" : best.getLatitude() + "," + best.getLongitude();
        } catch (Exception e) {
            return "";
        }
    }
}
