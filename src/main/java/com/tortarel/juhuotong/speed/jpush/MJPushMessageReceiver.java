package com.tortarel.juhuotong.speed.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.utils.SoundUtil;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.ui.msg.MsgController;

import timber.log.Timber;

/**
 * Handles JPush callbacks. Arrivals update counts, broadcast a refresh and play a tip sound.
 * Openings route through PushController.
 */
public class MJPushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "JPushMessageReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Timber.tag(TAG).e("[onMessage] %s", customMessage);
    }

    /**
     * Plays the tip sound for the push type, which is carried in what.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int pushType = msg.what;
            SoundUtil.getInstance().playJPushTip(pushType);
        }
    };

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Timber.tag(TAG).e("[onNotifyMessageOpened] %s", message);
        // Any failure while parsing or routing is swallowed, so a bad payload never crashes the
        // receiver.
        try {
            JSONObject notificaionExtra = getNotificaionExtraJson(message);
            if (notificaionExtra != null && notificaionExtra.containsKey("type")) {
                // getInteger returns Integer. A present but null "type" fails at unboxing and is
                // swallowed by the catch.
                int pushType = notificaionExtra.getInteger("type");
                PushController.goPage(context, pushType, notificaionExtra);
            }
        } catch (Throwable throwable) {
        }

    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Timber.tag(TAG).e("[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle bundle = intent.getExtras();
        // A null extras bundle would throw NullPointerException here. Only a missing key is
        // handled.
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        if (nActionExtra == null) {
            Timber.tag(TAG).e("ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        if (nActionExtra.equals("my_extra1")) {
            Timber.tag(TAG).e("[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Timber.tag(TAG).e("[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Timber.tag(TAG).e("[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Timber.tag(TAG).e("[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        // The unread count is bumped once per arrival. The messages are refreshed asynchronously,
        // and any errors from that are ignored.
        BillingDataManager.getInstance().addNewNotifyMsgCount(1);
        MsgController.getMsg().subscribe(it -> {
        }, throwable -> {
        });
        Timber.tag(TAG).e("[onNotifyMessageArrived] %s", message);
        // Notifications titled 在线支付 trigger a pay broadcast. Every other notification triggers an
        // order refresh.
        if (!TextUtil.isEmpty(message.notificationTitle) && message.notificationTitle.equals("在线支付")) {
            //在线支付通知
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_WS_PAY);

        } else {
            //说明是订单通知
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
        }
        JSONObject notificaionExtra = getNotificaionExtraJson(message);
        if (notificaionExtra != null && notificaionExtra.containsKey("type")) {
            // This path has no try, so a null "type" value throws NullPointerException from this
            // callback.
            int pushType = notificaionExtra.getInteger("type");
            // Only positive types get a sound. It is posted after 1000 ms through the handler.
            if (pushType > 0) {
                Message msg = new Message();
                msg.what = pushType;
                handler.sendMessageDelayed(msg, 1000);

            }
        }
    }

    /**
     * Returns null when the message is null, the extras are empty, or the extras are not parseable
     * JSON.
     */
    private JSONObject getNotificaionExtraJson(NotificationMessage message) {

        JSONObject json = null;
        try {
            if (message != null && !StringUtil.isEmpty(message.notificationExtras)) {
                json = JSON.parseObject(message.notificationExtras);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (Throwable throwable) {
        }
        return json;
    }


    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Timber.tag(TAG).e("[onNotifyMessageDismiss] %s", message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Timber.tag(TAG).e("[onRegister] %s", registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Timber.tag(TAG).e("[onConnected] %s", isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Timber.tag(TAG).e("[onCommandResult] %s", cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Timber.tag(TAG).e("[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

}
