/*
 * Stand-in for JPush's JPushMessageReceiver (not served by any registry): a BroadcastReceiver that
 * turns push broadcasts into calls of its callbacks. There is no push server; pushes arrive only
 * as broadcasts, to be declared in the manifest for the subclass:
 * <pre>
 * action  {@value #ACTION}, package = the app
 * extra   "kind": one of the KIND_* values below
 *   notification_arrived / _opened / _dismissed: "msgId", "notificationId" (int), "title",
 *       "content", "extras" (JSON object text), "builderId" (int, the registered builder's id);
 *       an arrived notification is shown with that builder and opens or dismisses back here
 *   message: "msgId", "title", "message", "extras"
 *   register: "registrationId";  connected: "connected" (boolean)
 *   command: "cmd" (int), "errorCode" (int), "msg"
 *   alias / tag / check_tag / mobile_number: "sequence" (int), "errorCode" (int), "alias",
 *       "mobileNumber"
 *   multi_action: the whole intent goes to onMultiActionClicked
 *   settings_check: "isOn" (boolean), "source" (int)
 * </pre>
 */
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String KIND_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String KIND_NOTIFICATION_OPENED = "notification_opened";
    public static final String KIND_NOTIFICATION_DISMISSED = "notification_dismissed";
    public static final String KIND_MESSAGE = "message";
    public static final String KIND_REGISTER = "register";
    public static final String KIND_CONNECTED = "connected";
    public static final String KIND_COMMAND = "command";
    public static final String KIND_ALIAS = "alias";
    public static final String KIND_TAG = "tag";
    public static final String KIND_CHECK_TAG = "check_tag";
    public static final String KIND_MOBILE_NUMBER = "mobile_number";
    public static final String KIND_MULTI_ACTION = "multi_action";
    public static final String KIND_SETTINGS_CHECK = "settings_check";

    /** A broadcast of the given kind to this app's receiver. */
    public static Intent intentFor(Context context, String kind) {
        return new Intent(ACTION).setPackage(context.getPackageName()).putExtra("kind", kind);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        if (kind == null) {
            return;
        }
        switch (kind) {
            case KIND_NOTIFICATION_ARRIVED:
                if (JPushInterface.isPushStopped(context)) {
                    return;
                }
                NotificationMessage arrived = notificationOf(intent);
                showNotification(context, intent, arrived);
                onNotifyMessageArrived(context, arrived);
                break;
            case KIND_NOTIFICATION_OPENED:
                onNotifyMessageOpened(context, notificationOf(intent));
                break;
            case KIND_NOTIFICATION_DISMISSED:
                onNotifyMessageDismiss(context, notificationOf(intent));
                break;
            case KIND_MESSAGE:
                if (JPushInterface.isPushStopped(context)) {
                    return;
                }
                CustomMessage message = new CustomMessage();
                message.messageId = intent.getStringExtra("msgId");
                message.title = intent.getStringExtra("title");
                message.message = intent.getStringExtra("message");
                message.extra = intent.getStringExtra("extras");
                onMessage(context, message);
                break;
            case KIND_REGISTER:
                onRegister(context, intent.getStringExtra("registrationId"));
                break;
            case KIND_CONNECTED:
                onConnected(context, intent.getBooleanExtra("connected", false));
                break;
            case KIND_COMMAND:
                CmdMessage cmd = new CmdMessage();
                cmd.cmd = intent.getIntExtra("cmd", 0);
                cmd.errorCode = intent.getIntExtra("errorCode", 0);
                cmd.msg = intent.getStringExtra("msg");
                onCommandResult(context, cmd);
                break;
            case KIND_ALIAS:
                onAliasOperatorResult(context, resultOf(intent));
                break;
            case KIND_TAG:
                onTagOperatorResult(context, resultOf(intent));
                break;
            case KIND_CHECK_TAG:
                onCheckTagOperatorResult(context, resultOf(intent));
                break;
            case KIND_MOBILE_NUMBER:
                onMobileNumberOperatorResult(context, resultOf(intent));
                break;
            case KIND_MULTI_ACTION:
                onMultiActionClicked(context, intent);
                break;
            case KIND_SETTINGS_CHECK:
                onNotificationSettingsCheck(context, intent.getBooleanExtra("isOn", false), intent.getIntExtra("source", 0));
                break;
            default:
                break;
        }
    }

    private static NotificationMessage notificationOf(Intent intent) {
        NotificationMessage m = new NotificationMessage();
        m.msgId = intent.getStringExtra("msgId");
        m.notificationId = intent.getIntExtra("notificationId", 0);
        m.notificationTitle = intent.getStringExtra("title");
        m.notificationContent = intent.getStringExtra("content");
        m.notificationExtras = intent.getStringExtra("extras");
        return m;
    }

    private static JPushMessage resultOf(Intent intent) {
        JPushMessage m = new JPushMessage();
        m.setSequence(intent.getIntExtra("sequence", 0));
        m.setErrorCode(intent.getIntExtra("errorCode", 0));
        m.setAlias(intent.getStringExtra("alias"));
        m.setMobileNumber(intent.getStringExtra("mobileNumber"));
        return m;
    }

    /** Shows the arrived push in the style of its builder; tapping or dismissing it comes back here. */
    private static void showNotification(Context context, Intent intent, NotificationMessage m) {
        BasicPushNotificationBuilder builder = JPushInterface.getPushNotificationBuilder(intent.getIntExtra("builderId", 0));
        if (builder == null) {
            builder = new BasicPushNotificationBuilder(context);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        Intent opened = new Intent(intent).putExtra("kind", KIND_NOTIFICATION_OPENED);
        Intent dismissed = new Intent(intent).putExtra("kind", KIND_NOTIFICATION_DISMISSED);
        Notification notification = builder.buildNotification(m.notificationTitle, m.notificationContent,
                PendingIntent.getBroadcast(context, 2 * m.notificationId, opened, flags));
        notification.deleteIntent = PendingIntent.getBroadcast(context, 2 * m.notificationId + 1, dismissed, flags);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(m.notificationId, notification);
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
