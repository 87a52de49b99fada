/*
 * Runs startup setup in one static call, in this order: device UUID and installed version name go
 * into JustRequestUtil's static fields, then crash handling and crash reporting, the database,
 * push, analytics and the system video player engine. Every step runs on the calling thread except
 * statistics, which is posted to the main looper. isDebuggable reads the package's debuggable flag
 * and turns on SDK debug logging.
 */
package com.tortarel.juhuotong.speed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.tortarel.JustErp.lib.utils.Tools;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.utils.ChannelUtils;
import com.tortarel.jht.basemodule.utils.StatUtils;
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils;
import com.tortarel.juhuotong.speed.exception.CrashHandler;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import timber.log.Timber;

public class InitUtil {

    /**
     * @desc: 集中处理 启动时 需要初始化的第三方库、工具类等
     */
    public static void init(Context applicationContext){
        Timber.tag("123===").d("InitUtil");
        JustRequestUtil.UUID = Tools.getDeviceUUID(applicationContext);
        try {
            PackageManager pm=applicationContext.getPackageManager();
            PackageInfo info=pm.getPackageInfo(applicationContext.getPackageName(),0);
            JustRequestUtil.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
         //初始化 bugly
         CrashHandler.getInstance().init(applicationContext);
         initBugly(applicationContext);

         //初始化数据库
         initDb();

        // 初始化 极光
        JCollectionAuth.setAuth(applicationContext, true);
        JPushInterface.init(applicationContext);

        // 初始化 友盟
        String channel = ChannelUtils.getChannel();
        Timber.tag("123===").e("当前友盟配置渠道：%s",channel);
        UMConfigure.init(applicationContext, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setProcessEvent(true);//支持多进程打点
        // Debug logging follows the installed package's debuggable flag, not BuildConfig.DEBUG.
        if(isDebuggable(applicationContext)) {
            JPushInterface.setDebugMode(true);
            //开启友盟调试日志
            UMConfigure.setLogEnabled(true);
        }
        //设置手动统计界面
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        // 初始化 统计
        new Handler(Looper.getMainLooper()).post(() -> StatUtils.instance.init(applicationContext, isDebuggable(applicationContext), false, ApiUrlConstant.getWANG_GUAN_JHT_URL()));

        // 初始化 视频播放工具
        initVideo();
    }

    private static void initVideo() {
        PlayerFactory.setPlayManager(SystemPlayerManager.class);//系统内核模式
    }

    private static void initDb() {
        DbUtils.createRoom();
    }


    public static boolean isDebuggable(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getApplicationContext().getPackageName(), 0);
            // True when the FLAG_DEBUGGABLE bit is set; a failed lookup counts as not debuggable.
            return (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void initBugly(Context context) {
        Timber.tag("initSDK").d(BuildConfig.BUGLY_ID);
        // The last argument, false, keeps the crash reporter's own debug mode off.
        CrashReport.initCrashReport(context, BuildConfig.BUGLY_ID, false);
    }

}
