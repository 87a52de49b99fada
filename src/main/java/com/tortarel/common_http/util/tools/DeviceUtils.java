/*
 * Collects device identifiers: phone ids from TelephonyManager, ANDROID_ID, a UUID from
 * DeviceUuidFactory, and fallbacks persisted in SharedPreferences or a file so that later calls
 * return the same value. Several getters swallow errors and return an empty string, so callers
 * must treat an empty result as no id.
 */
package com.tortarel.common_http.util.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

public final class DeviceUtils {

    private DeviceUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static String getDeviceUUID(Context context) {
        String uuid = "";
        try {
                // Concatenation with an empty string turns the factory result into text, and any
                // value longer than 32 characters is cut to its first 32; an exception leaves the
                // empty string.
                uuid = "" + DeviceUuidFactory.getDeviceUuid(context);
            if (!TextUtils.isEmpty(uuid) && uuid.length() > 32)
                uuid=uuid.substring(0,32);
        } catch (Exception ignored) {
        }
        return uuid;
    }

    public static String getImei(Context context) {
        try {
            // Throwable is caught, so a missing phone permission or telephony service yields an
            // empty string.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getImeiNew(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getImei();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getImeiOrUuid(Context context) {
        String imei = getImei(context);
        SharedPreferences sp = context.getSharedPreferences("config2", Context.MODE_PRIVATE);
        // A real IMEI is returned as is; otherwise a 32-character hex UUID is generated once and
        // stored under key uuid in config2, and commit writes it synchronously so the next call
        // reads the same value.
        if (imei == null || imei.isEmpty()) {
            imei = sp.getString("uuid", "");

            if (imei.isEmpty()) {
                imei = UUID.randomUUID().toString().replaceAll("-", "");
                sp.edit().putString("uuid", imei).commit();
            }
        }

        return imei;
    }

    public static String getImei1(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The slot-index getDeviceId overload exists from API 23, so older devices get an
            // empty string.
            if (Build.VERSION.SDK_INT >= 23) {
                return tm.getDeviceId(0);
            }
        } catch (Throwable e) {
            return "";
        }
        return "";
    }

    public static String getImei2(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= 23) {
                return tm.getDeviceId(TelephonyManager.PHONE_TYPE_GSM);
            }
        } catch (Throwable e) {
            return "";
        }
        return "";
    }

    public static String getMeid(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= 23) {
                return tm.getDeviceId(3);
            }
        } catch (Throwable e) {
            return "";
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAndroidIdV2(Context context, String filePath) {
        File file = new File(filePath);
        String deviceId = "";
        if (file.exists()) {
            FileReader fr = null;
            BufferedReader br = null;

            try {
                fr = new FileReader(file);
                br = new BufferedReader(fr);

                // Only the first line of the file is used, trimmed; an empty file gives null and
                // falls through to the fallback.
                deviceId = br.readLine();
                if (deviceId != null && !deviceId.isEmpty())
                    deviceId = deviceId.trim();
            } catch (Throwable ignored) {
            } finally {
                try {
                    if (br != null) br.close();
                } catch (Exception ignored) {
                }
            }
        }

        if (deviceId == null || deviceId.isEmpty()) {
            try {
                // The ANDROID_ID is written into the file so that later calls reuse it; a failed
                // write is ignored and the value is still returned.
                deviceId = getAndroidId(context);

                FileWriter fw = new FileWriter(file);
                fw.write(deviceId);
                fw.close();
            } catch (Throwable ignored) {
            }
        }

        return deviceId;
    }

    public static String getDeviceModel() {
        // Manufacturer and model are joined with no separator, e.g. Maker and Phone1 give
        // MakerPhone1.
        return Build.MANUFACTURER + Build.MODEL;
    }
}
