/*
 * Runs work on the main thread through one shared Handler; tasks run in posting order, and a post
 * made on the main thread still waits for a later turn.
 */
package com.tortarel.jht.basemodule.utils.net.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务切到主线程执行
 */
public class Platform {
    private static final Platform PLATFORM = new Platform();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Platform get() {
        return PLATFORM;
    }

    public void execute(Runnable runnable) {
        handler.post(runnable);
    }

    public void executeDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
