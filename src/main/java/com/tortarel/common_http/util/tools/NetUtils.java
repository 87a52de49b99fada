/*
 * Names the active network using the context JstNet holds: "wifi", "mobile", another type's
 * lowercased name, or "none" when there is no context, no connected network or the system refuses
 * the query.
 */
package com.tortarel.common_http.util.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tortarel.common_http.JstNet;

/**
 * 当前网络
 */
public class NetUtils {

    /** "wifi"、"mobile"、其他网络的类型名，无网络或未初始化时为"none" */
    @SuppressLint("MissingPermission")
    public static String getNetWork() {
        Context context = JstNet.getContext();
        if (context == null) return "none";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return "none";
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) return "mobile";
            return info.getTypeName().toLowerCase();
        } catch (SecurityException e) {
            return "none";
        }
    }
}
