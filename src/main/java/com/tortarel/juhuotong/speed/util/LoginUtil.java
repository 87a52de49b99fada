/*
 * Handles logout and push registration. loginOut cancels pending HTTP calls, clears logout cache,
 * finishes activities and opens the login screen, then removes the push alias. doPush and
 * setJPushTag turn JPush on or off for the current user's UCoId alias through
 * TagAliasOperatorHelper.
 */
package com.tortarel.juhuotong.speed.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils;
import com.tortarel.jht.midappfeaturesmodule.constant.CacheCleanManager;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.SmallApp;
import com.tortarel.juhuotong.speed.jpush.TagAliasOperatorHelper;
import com.tortarel.juhuotong.speed.ui.loginNew.LoginActivity;

import timber.log.Timber;

public class LoginUtil {

    public static void loginOut(Context context) {
        OkHttpUtils.getInstance().cancelAll();
        CacheCleanManager.clearLogoutInfo();
        ActivityUtils.finishAllActivity();
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);

        // An activity context can start the login screen directly.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.startActivityWithAnim(intent);
        } else if(context instanceof AppCompatActivity){
            context.startActivity(intent);
        }else{
            Timber.tag("123===").e("==============退出登陆走了newTask");
            // Any other context, such as the application, has no task of its own, so NEW_TASK is
            // required; CLEAR_TASK drops whatever remains in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }

        deleteJPushTag();
    }

    //极光推送，删除标签
    public static void deleteJPushTag() {
        // The action code and sequence number are read by TagAliasOperatorHelper; setJPushTag uses
        // action 2 and sequence 1 for the matching register call.
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = 3;
        tagAliasBean.alias = UserInfoManager.getUCoId();
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(SmallApp.getAppContext(),2 , tagAliasBean);
    }

    /**
     * open resumes a stopped push service and registers the alias; otherwise the alias is removed.
     * isSave stores the choice under the "doPush" setting key.
     */
    public static void doPush(Context context,boolean open, boolean isSave) {
        if (open) {
            if (JPushInterface.isPushStopped(context)) {
                JPushInterface.resumePush(context);
            }
            setJPushTag(context);
        } else {
            deleteJPushTag();
        }
        if (isSave) {
            JustSP.getInstance().addJustSettingBoolean("doPush",open);
        }
    }

    public static void setJPushTag(Context context) {
        // Resets the new-notification counter before registering.
        BillingDataManager.getInstance().setNewNotifyMsgCount(0);
        BasicPushNotificationBuilder basicPushNotificationBuilder = new BasicPushNotificationBuilder(context);
        basicPushNotificationBuilder.statusBarDrawable = R.mipmap.ic_launcher;
        basicPushNotificationBuilder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        basicPushNotificationBuilder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        // Registers the builder as notification style 1: cancelled on tap, with lights plus
        // default sound, vibration and lights.
        JPushInterface.setPushNotificationBuilder(1, basicPushNotificationBuilder);
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = 2;
        tagAliasBean.alias = UserInfoManager.getUCoId();
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(context,1, tagAliasBean);
    }
}
