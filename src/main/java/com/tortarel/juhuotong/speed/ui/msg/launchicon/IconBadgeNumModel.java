/*
 * Contract for per-brand launcher badge setters: take a notification and a count, and return the
 * notification or throw.
 */
package com.tortarel.juhuotong.speed.ui.msg.launchicon;

import android.app.Application;
import android.app.Notification;

public interface IconBadgeNumModel {

    /**
     * 设置角标
     */
    public Notification setIconBadgeNum(Application context, Notification notification,
                                        int iconBadgeNum)
            throws Exception;

}
