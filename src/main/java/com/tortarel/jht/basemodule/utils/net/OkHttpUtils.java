/*
 * Holds the app's single OkHttpClient, created lazily with fixed timeouts, the shared cookie jar
 * and a header interceptor given the app's version name and code. The static get, postString and
 * postFile methods only hand out new builders; the client and converter factory are reached
 * through getInstance. cancelTag and cancelAll act on the client's dispatcher.
 */
package com.tortarel.jht.basemodule.utils.net;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.tortarel.jht.basemodule.utils.net.builder.GetBuilder;
import com.tortarel.jht.basemodule.utils.net.builder.PostFileBuilder;
import com.tortarel.jht.basemodule.utils.net.builder.PostStringBuilder;
import com.tortarel.jht.basemodule.utils.net.converters.ResponseConverterFactory;
import com.tortarel.jht.basemodule.utils.net.cookie.CookieJarImpl;
import com.tortarel.jht.basemodule.utils.net.interceptor.HeaderInterceptor;
import com.tortarel.jht.smallmodule.BaseApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 新网关的 http 入口：共用一个带公共请求头和 cookie 的 OkHttpClient
 */
public class OkHttpUtils {
    private static volatile OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;
    private final ResponseConverterFactory converterFactory = new ResponseConverterFactory();

    private OkHttpUtils() {
        Application application = BaseApplication.getAppContext();
        // If the package lookup fails, the interceptor still gets an empty name and code 0.
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Connecting waits up to 30 s; reads and writes up to 60 s each.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .cookieJar(CookieJarImpl.getInstance())
                .addInterceptor(new HeaderInterceptor(application, versionName, versionCode))
                .build();
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    // The double check on a volatile field builds the client once, even when first
                    // called from several threads.
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public ResponseConverterFactory getConverterFactory() {
        return converterFactory;
    }

    /**
     * 取消 tag 相同的排队中和执行中的请求
     */
    public void cancelTag(Object tag) {
        // tag must not be null, since equals is called on it; it is matched against the tag set on
        // each request. Queued calls are cancelled first, then running ones.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelAll() {
        // Cancels every queued and running call of this client, whatever its tag.
        mOkHttpClient.dispatcher().cancelAll();
    }
}
