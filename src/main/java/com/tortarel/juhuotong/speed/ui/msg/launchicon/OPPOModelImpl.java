/*
 * OPPO badge setter that never sets a badge. Each call throws an Exception with a fixed "not
 * support" message that callers must handle.
 */
package com.tortarel.juhuotong.speed.ui.msg.launchicon;

import android.app.Application;
import android.app.Notification;

/**
 * OPPOModelImpl
 */
public class OPPOModelImpl implements IconBadgeNumModel {
    private static final String NOTIFICATION_ERROR = "not support : oppo";

    @Override
    public Notification setIconBadgeNum(Application context, Notification notification,
                                        int iconBadgeNum) throws Exception {
        throw new Exception(NOTIFICATION_ERROR);
    }
}
