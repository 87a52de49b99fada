/*
 * Holds process-wide static configuration for the HTTP layer: a Context and an InitListener given
 * through init, which the package-private getters query for token, app key, version, build,
 * platform, channel and user agent. Each string getter returns "" when no listener is set or the
 * listener returns an empty value. The cookie methods forward to the OkHttpUtils singleton, which
 * in turn forwards to HttpClientUtil. Some of them also call the listener's hooks so it can
 * persist or clear its own store.
 */
package com.tortarel.common_http;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

public final class JstNet {
    /**
     * These public mutable defaults are read by the InitListener default methods at call time, so
     * changing them later still changes the getters' results unless a subclass overrides that
     * method.
     */
    public static String APP_KEY = "default";
    public static String CHANNEL = "default";
    public static String USER_AGENT = "Just Android";
    public static String PLATFORM = "default";
    public static String APP_VERSION = "";
    public static String APP_BUILD = "0";
    public static String SDK_VERSION = "0.0.22";
    public static String PROTOCOL_VERSION = "1.0.0";

    private static boolean mDebug = false;

    private static Context mCtx;

    /**
     * Null until init is called, and each getter and cookie hook checks for null before using it.
     */
    static InitListener initListener;

    private JstNet() {
    }

    static String getToken() {
        // The listener method is called twice, once for the emptiness test and once for the
        // result, so it should return the same value on both calls.
        return initListener != null && !TextUtils.isEmpty(initListener.injectToken()) ? initListener.injectToken() : "";
    }

    static String getAppKey() {
        return initListener != null && !TextUtils.isEmpty(initListener.setAppkey()) ? initListener.setAppkey() : "";
    }

    static int getAppVersionCode() {
        // Unlike the string getters there is no emptiness fallback: this gives 0 without a
        // listener and 2 with a listener that keeps the default setAppVersionCode.
        return initListener == null ? 0 : initListener.setAppVersionCode();
    }

    static String getAppVersion() {
        return initListener != null && !TextUtils.isEmpty(initListener.setAppVersion()) ? initListener.setAppVersion() : "";
    }

    static String getAppBuild() {
        return initListener != null && !TextUtils.isEmpty(initListener.setAppBuild()) ? initListener.setAppBuild() : "";
    }

    public static String getPlatform() {
        return initListener != null && !TextUtils.isEmpty(initListener.setPlatform()) ? initListener.setPlatform() : "";
    }

    static String getAppChannel() {
        return initListener != null && !TextUtils.isEmpty(initListener.setAppChannel()) ? initListener.setAppChannel() : "";
    }

    static String getUserAgent() {
        return initListener != null && !TextUtils.isEmpty(initListener.setUserAgent()) ? initListener.setUserAgent() : "";
    }

    public static void setDebug(boolean debug) {
        JstNet.mDebug = debug;
    }

    public static boolean isDebug() {
        return mDebug;
    }

    /**
     * Calling init again replaces both values, and a null listener makes every string getter
     * return "" again.
     */
    public static void init(Context ctx, InitListener listener) {
        JstNet.mCtx = ctx;
        JstNet.initListener = listener;
    }

    public static synchronized Context getContext() {
        return JstNet.mCtx;
    }

    /**
     * Only injectToken must be implemented; the other hooks default to no-ops, to null, or to the
     * static fields above.
     */
    public static abstract class InitListener {
        protected abstract String injectToken();

        protected void onSaveCookie(ConcurrentHashMap<String, List<Cookie>> cookies, String domainUrl) {
        }

        protected ConcurrentHashMap<String, List<Cookie>> provideCookieStore() {
            return null;
        }

        protected void cleanCookie() {
        }

        protected String setAppkey() {
            return APP_KEY;
        }

        protected int setAppVersionCode() {
            return 2;
        }

        protected String setAppVersion(){
            return APP_VERSION;
        }

        protected String setAppBuild() {
            return APP_BUILD;
        }

        protected String setAppChannel() {
            return CHANNEL;
        }

        protected String setPlatform() {
            return PLATFORM;
        }

        protected String setUserAgent() {
            return USER_AGENT;
        }
    }


    /**
     * saveCookie and onSaveCookie below both forward to the same listener hook.
     */
    public static void saveCookie(final ConcurrentHashMap<String, List<Cookie>> cookies, final String domainUrl) {
        if (initListener != null)
            initListener.onSaveCookie(cookies, domainUrl);
    }

    /**
     * 获取指定域名的cookie
     */
    public static List<Cookie> getCookie(String domainUrl) {
        return OkHttpUtils.getInstance().getLocalCookie(domainUrl);
    }

    /**
     * 获取所有cookie
     */
    public static ConcurrentHashMap<String, List<Cookie>> getCookie() {
        return OkHttpUtils.getInstance().getLocalCookie();
    }

    public static ConcurrentHashMap<String, List<Cookie>> getCookieFromLocal() {
        // Returns null both when no listener is set and when the listener keeps the default
        // provideCookieStore.
        return initListener == null ? null : initListener.provideCookieStore();
    }


    /**
     * 清除指定域名的cookie
     */
    public static void clearCookie(String domainUrl) {
        OkHttpUtils.getInstance().clearCookie(domainUrl);
    }

    /**
     * 清除所有cookie
     */
    public static void clearCookie() {
        // The in-memory cookies are cleared first, then the listener's cleanCookie hook runs.
        OkHttpUtils.getInstance().clearCookie();
        if (initListener != null)
            initListener.cleanCookie();
    }

    /**
     * 设置所有cookie
     */
    public static void setCookie(HashMap<String, List<Cookie>> cookieMap) {
        // After the whole map is installed, the listener's cleanCookie hook is called, just as
        // clearCookie() does.
        OkHttpUtils.getInstance().setCookie(cookieMap);
        if (initListener != null)
            initListener.cleanCookie();
    }

    /**
     * 设置指定域名的cookie
     */
    public static void setCookie(String domainUrl, List<Cookie> cookie) {
        // This single-domain overload does not call any listener hook.
        OkHttpUtils.getInstance().setCookie(domainUrl, cookie);
    }

    public static void onSaveCookie(ConcurrentHashMap<String, List<Cookie>> cookies, String domainUrl) {
        if (initListener != null) {
            initListener.onSaveCookie(cookies, domainUrl);
        }
    }

    public static OkHttpClient.Builder getHttpClientBuilder() {
        return HttpClientUtil.getInstance().getOkHttpClientBuilder();
    }

}
