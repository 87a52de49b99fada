/*
 * Wraps LocalBroadcastManager with the application context from BaseApplication, so intents reach
 * only receivers in this process. Each send, register and unregister call looks up the manager
 * again. A receiver registered here should be removed through unregisterLocalReceiver, which the
 * MVP base screens call on destroy.
 */
package com.tortarel.jht.basemodule.old.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tortarel.jht.smallmodule.BaseApplication;

/**
 * In-process broadcasts between screens (LocalBroadcastManager on the application context).
 */
public class LocalBroadcasts {

    public static void sendLocalBroadcast(String action) {
        sendLocalBroadcast(new Intent(action));
    }

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
    }

    /** Registers for every action given; nothing is registered for a null or empty array. */
    public static void registerLocalReceiver(BroadcastReceiver receiver, String... actions) {
        if (receiver == null || actions == null || actions.length == 0) {
            return;
        }
        // Null entries are skipped; if every action is null, the receiver is still registered, but
        // its filter matches nothing.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            if (action != null) {
                filter.addAction(action);
            }
        }
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        // A null receiver is ignored, so screens that registered nothing can call this
        // unconditionally.
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).unregisterReceiver(receiver);
    }
}
