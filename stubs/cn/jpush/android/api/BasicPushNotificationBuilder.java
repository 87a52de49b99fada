/*
 * Stand-in for JPush's BasicPushNotificationBuilder (not served by any registry): the style of the
 * notifications shown for arriving pushes (icon, flags, defaults), registered under an id with
 * JPushInterface.setPushNotificationBuilder.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class BasicPushNotificationBuilder {

    static final String CHANNEL_ID = "jpush";

    public int statusBarDrawable;
    public int notificationFlags = Notification.FLAG_AUTO_CANCEL;
    public int notificationDefaults = Notification.DEFAULT_ALL;

    private final Context context;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.statusBarDrawable = this.context.getApplicationInfo().icon;
    }

    /** Builds the notification for one arrived push, in this builder's style. */
    public Notification buildNotification(String title, String content, PendingIntent contentIntent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(statusBarDrawable)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(notificationDefaults)
                .setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= notificationFlags;
        return notification;
    }
}
