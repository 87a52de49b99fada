/*
 * Meizu badge setter that never sets a badge. Every call throws an Exception with a fixed message,
 * so callers must catch it.
 */
package com.tortarel.juhuotong.speed.ui.msg.launchicon;

import android.app.Application;
import android.app.Notification;

public  class MeizuModelImpl implements IconBadgeNumModel{
    private static final String NOTIFICATION_ERROR = "not support : meizu";

    @Override
    public Notification setIconBadgeNum(Application context, Notification notification,
                                        int iconBadgeNum) throws Exception {
        throw new Exception(NOTIFICATION_ERROR);
    }

}
