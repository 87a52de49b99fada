package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tortarel.jht.smallmodule.BaseApplication;

import java.util.UUID;

/**
 * 设备信息：请求头里的屏幕、设备、系统描述和设备标识
 */
public class Tools {

    private static final String PREFS_DEVICE = "jst_device";
    private static final String KEY_UUID = "device_uuid";

    /** 品牌、型号、系统版本，如 "Xiaomi MI 8;Android 10" */
    public static String getPhoneDescription() {
        return Build.BRAND + " " + Build.MODEL + ";Android " + Build.VERSION.RELEASE;
    }

    /** 屏幕宽*高*密度，如 "1080*2248*2.75" */
    public static String getScreenDescription(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels + "*" + dm.density;
    }

    /** 不随使用变化的设备描述：系统、系统版本、API 级别、厂商、型号 */
    public static String getStaticDescription() {
        return "android;" + Build.VERSION.RELEASE + ";" + Build.VERSION.SDK_INT + ";" + Build.MANUFACTURER + ";" + Build.MODEL;
    }

    /** 设备 id：ANDROID_ID，取不到时用本机保存的 uuid */
    public static String getDeviceId() {
        Context context = BaseApplication.getAppContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getDeviceUUID(context) : id;
    }

    /** 首次调用时生成、之后不变的设备 uuid(32 位) */
    public static String getDeviceUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_DEVICE, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
