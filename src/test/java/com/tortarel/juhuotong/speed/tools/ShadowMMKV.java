package com.tortarel.juhuotong.speed.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * MMKV's store is native code (libmmkv.so, built for Android only), which the JVM host that runs
 * the app here cannot load. Under Robolectric this shadow keeps the default MMKV's values in the
 * application's SharedPreferences instead (registered in robolectric.properties). A request still in
 * flight when a test ends reads it after Robolectric has dropped the application: it then gets the
 * context that MMKV was initialized with.
 */
@Implements(MMKV.class)
public class ShadowMMKV {

    private static final String FILE = "mmkv.default";

    private static Context initialized;

    private static SharedPreferences store() {
        Context app = RuntimeEnvironment.getApplication();
        return (app != null ? app : initialized).getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    @Implementation
    protected static String initialize(Context context) {
        initialized = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    @Implementation
    protected static MMKV defaultMMKV() {
        return ReflectionHelpers.callConstructor(MMKV.class, ReflectionHelpers.ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected boolean encode(String key, String value) {
        store().edit().putString(key, value).commit();
        return true;
    }

    @Implementation
    protected boolean encode(String key, boolean value) {
        store().edit().putBoolean(key, value).commit();
        return true;
    }

    @Implementation
    protected String decodeString(String key, String defaultValue) {
        return store().getString(key, defaultValue);
    }

    @Implementation
    protected boolean decodeBool(String key, boolean defaultValue) {
        return store().getBoolean(key, defaultValue);
    }

    @Implementation
    protected void removeValueForKey(String key) {
        store().edit().remove(key).commit();
    }
}
