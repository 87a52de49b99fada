/*
 * Stand-in for JPush's JPushInterface (not served by any registry). There is no push server: the
 * push state (started, stopped, alias) is kept here, and every result and message reaches the
 * app's JPushMessageReceiver as a broadcast (format in JPushMessageReceiver).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.NotificationManagerCompat;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final SparseArray<BasicPushNotificationBuilder> builders = new SparseArray<>();
    private static boolean debug;
    private static boolean initialized;
    private static boolean stopped;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    /**
     * Starts push for the app once the user's consent is given (JCollectionAuth.setAuth), and
     * reports whether notifications are allowed.
     */
    public static void init(Context context) {
        if (!JCollectionAuth.getAuth(context)) {
            log("init skipped: no JCollectionAuth");
            return;
        }
        initialized = true;
        stopped = false;
        Intent intent = JPushMessageReceiver.intentFor(context, JPushMessageReceiver.KIND_SETTINGS_CHECK);
        intent.putExtra("isOn", NotificationManagerCompat.from(context).areNotificationsEnabled());
        intent.putExtra("source", 0);
        context.sendBroadcast(intent);
        log("init");
    }

    /** Push counts as stopped until init has run, or after it was stopped. */
    public static boolean isPushStopped(Context context) {
        return !initialized || stopped;
    }

    public static void resumePush(Context context) {
        if (!JCollectionAuth.getAuth(context)) {
            return;
        }
        initialized = true;
        stopped = false;
        log("resumePush");
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    /** The builder registered under the id, or null. */
    public static BasicPushNotificationBuilder getPushNotificationBuilder(int builderId) {
        return builders.get(builderId);
    }

    /** Sets the alias this device is reached under; the result comes to onAliasOperatorResult. */
    public static void setAlias(Context context, int sequence, String alias) {
        aliasResult(context, sequence, alias);
    }

    /** Removes the alias; the result comes to onAliasOperatorResult. */
    public static void deleteAlias(Context context, int sequence) {
        aliasResult(context, sequence, null);
    }

    private static void aliasResult(Context context, int sequence, String alias) {
        Intent intent = JPushMessageReceiver.intentFor(context, JPushMessageReceiver.KIND_ALIAS);
        intent.putExtra("sequence", sequence);
        // 6022: push is not started (the SDK's "not init" error)
        intent.putExtra("errorCode", isPushStopped(context) ? 6022 : 0);
        intent.putExtra("alias", alias);
        context.sendBroadcast(intent);
        log("alias " + sequence + " -> " + alias);
    }

    private static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
