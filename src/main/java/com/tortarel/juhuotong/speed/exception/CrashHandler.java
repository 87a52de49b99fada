/*
 * Installs itself as the process-wide default handler for uncaught exceptions and, on a crash,
 * reports it, records details, then relaunches or exits the app. init must run with a Context
 * before any crash, since every later step uses mContext. On a crash it first tries a billing
 * cache sync, posts the throwable to Bugly, reads a persisted restart counter, and collects
 * package version and Build fields into the shared info map. It then logs and stores the stack
 * trace and finally restarts or exits. The counter stored through JustSP caps how many times in a
 * row the app relaunches itself.
 */
package com.tortarel.juhuotong.speed.exception;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.juhuotong.speed.LaunchActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    private Context mContext;
    private static final CrashHandler INSTANCE = new CrashHandler();
    /**
     * Filled by collectDeviceInfo and read by saveCrashInfo2File; entries are overwritten by key
     * and never cleared, so values persist across calls on the singleton.
     */
    private final Map<String, String> info = new HashMap<>();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any earlier default handler without keeping a reference to it, so only this handler
     * runs for uncaught exceptions afterwards.
     */
    public void init(Context context) {
        mContext = context;
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    /**
     * 此处处理异常捕获
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Runs before reporting and restart so cached billing data is synced while the process is
        // still alive; its own failure is caught and reported so the crash handling continues.
        try {
            BillingDataManager.getInstance().doCacheSync();
        } catch (Exception exception) {
            Timber.tag(TAG).e(exception, "doCacheSync 调用失败");
            CrashReport.postCatchedException(new Throwable("CrashHandler==doCacheSync 调用失败===========", exception));
        }
        Timber.tag(TAG).e("uncaughtException==================%s", e.getMessage());
        CrashReport.postCatchedException(new Throwable("CrashHandler===========", e));

        // An empty stored value leaves the counter at 0; a stored "2" gives 2.
        int anrcount = 0;
        String anr_count = JustSP.getInstance().getJustSetting("System_anr_count");
        if (!StringUtil.isEmpty(anr_count)) {
            anrcount = StringUtil.toInt(anr_count);
        }

        // Device info must be collected before saveCrashInfo2File, which writes out whatever the
        // info map holds.
        collectDeviceInfo(mContext);
        saveCrashInfo2File(e);
        restartApp(anrcount);
    }

    //程序重启
    public void restartApp(int anrcount) {
        String ip = ApiUrlConstant.getApiUrl();
        Timber.tag(TAG).e("restartApp=====ip-----%s", ip);
        // Counter values 0, 1 and 2 relaunch and store 1, 2 and 3; when 3 is read, the counter is
        // reset to "0" and the app exits, so at most three relaunches happen in a row before one
        // exit.
        if (anrcount < 3) {
            JustSP.getInstance().addJustSetting("System_anr_count", String.valueOf(anrcount + 1));
            JustSP.getInstance().addJustSetting("System_anr_count_time", String.valueOf(System.currentTimeMillis()));
            Intent intent = new Intent(mContext, LaunchActivity.class);
            // Needed because mContext may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("msg", "程序出现未知道异常，正在重启启动。。。");
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            // Ends the crashed process right after the launch request, so LaunchActivity comes up
            // in a fresh process with the msg extra.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            JustSP.getInstance().addJustSetting("System_anr_count", "0");
            // The toast is requested and the process is killed at once, with no delay in between.
            ToastUtil.getInstance().showToast("程序出现严重异常，无法重启，即将退出。");
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo
                    (ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the text "null"; versionCode is turned into a
                // decimal string.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                info.put("versionName", versionName);
                info.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Uses reflection to copy every field declared on Build into info, keyed by the field's
        // name.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // The fields are static, so the "" target is ignored. A null field value is
                // stored as the literal "null".
                info.put(field.getName(), String.valueOf(field.get("")));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private String saveCrashInfo2File(Throwable ex) {

        // Builds one key=value line per info entry, separated by CRLF, then appends the printed
        // stack trace of ex followed by the trace printed for each cause in the chain.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        sb.append(writer.toString());
        Timber.tag("crash").e(sb.toString());

        // Stores the raw message, which may be null, for use after the relaunch.
        JustSP.getInstance().addJustSetting("app_crash_msg", ex.getMessage());

        // Computes the trace a second time without the device info; this trace is both persisted
        // and sent as an analytics error event.
        String detail = crashDetail(ex);
        JustSP.getInstance().addJustSetting("app_crash_detail", detail);

        UMengEvent.addErrorEvent(mContext, detail);

        // Always returns null; uncaughtException ignores the result.
        return null;
    }

    /**
     * Returns the printed stack trace of ex and of each cause in its chain, or "" if building the
     * text throws.
     */
    public String crashDetail(Throwable ex) {
        StringWriter writer = null;
        String result = "";
        PrintWriter printWriter = null;
        try {
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            result = writer.toString();
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "crash: ");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Timber.tag(TAG).e(e, "crash: ");
                }
            }
            if (printWriter != null) {
                try {
                    printWriter.close();
                } catch (Exception ex1) {
                    Timber.tag(TAG).e(ex1, "crash: ");
                }
            }
        }
        return result;
    }
}
