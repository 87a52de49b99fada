/*
 * Returns one random UUID, kept in private shared preferences, so later calls and later process
 * starts reuse it instead of making a new one.
 */
package com.tortarel.common_http.util.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备 uuid：首次生成后保存在应用的配置里，之后不变
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static volatile UUID uuid;

    public static UUID getDeviceUuid(Context context) {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check inside it keeps two first callers from each generating and saving a
        // different id.
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        uuid = UUID.randomUUID();
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
        return uuid;
    }
}
