/*
 * Holds one process-wide OkHttpClient configuration: the private constructor sets timeouts, the
 * header interceptor, TLS settings and a host-keyed cookie jar on a builder, and getHttpClient
 * builds the client from it on first use. Cookies live in a static map shared by the jar and the
 * package-level getters and setters. They are persisted through JstNet.onSaveCookie and restored
 * from JstNet.getCookieFromLocal. Changes made through getOkHttpClientBuilder only take effect if
 * they happen before the first getHttpClient call.
 */
package com.tortarel.common_http;

import com.tortarel.common_http.util.SSLSocketClient;
import com.tortarel.common_http.util.tools.CookieUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Http请求配置
 *
 */
public class HttpClientUtil {

    /**
     * 链接超时
     */
    private static final int CONNECT_TIMEOUT = 20;
    /**
     * 读写超时
     */
    private static final int WR_TIMEOUT = 60;
    /**
     * Volatile so the double-checked build in getHttpClient publishes a fully built client to
     * other threads.
     */
    private volatile OkHttpClient mOkHttpClient;
    private static HttpClientUtil mInstance;
    /**
     * Keyed by exact host name, so cookies set by one host are never sent to another host, not
     * even a subdomain.
     */
    private static ConcurrentHashMap<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();
    OkHttpClient.Builder okHttpClientBuilder = null;

    /**
     * 双重校验锁获取单例
     *
     * @return 当前实例
     */
    public static synchronized HttpClientUtil getInstance() {
        if (mInstance == null) {
            synchronized (HttpClientUtil.class) {
                if (mInstance == null) {
                    mInstance = new HttpClientUtil();
                }
            }
        }
        return mInstance;
    }

    private HttpClientUtil() {

        okHttpClientBuilder = new OkHttpClient.Builder();
        // 设置超时时间
        okHttpClientBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(WR_TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(WR_TIMEOUT, TimeUnit.SECONDS);
        // 添加header内容：作为网络拦截器，重定向的每一跳按其主机重新判断
        okHttpClientBuilder.networkInterceptors().add(new HeaderInteceptor());

        // 允许重定向
        okHttpClientBuilder.followRedirects(true);
        okHttpClientBuilder.hostnameVerifier(SSLSocketClient.getHostnameVerifier());
        okHttpClientBuilder.sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager());
        okHttpClientBuilder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                // Null or empty lists are ignored, so a response without Set-Cookie never wipes
                // the stored cookies.
                if (cookies != null && cookies.size() > 0) {
                    String host = url.host();
                    if (cookieStore.containsKey(host)) {
                        List<Cookie> curCookies = cookieStore.get(url.host());
                        if (curCookies != null) {
                            // Copies of both lists go to CookieUtils.getCompareCookie, so it
                            // cannot modify the stored list or the list OkHttp passed in; its
                            // result replaces the host's entry.
                            List<Cookie> result = CookieUtils.getCompareCookie(new ArrayList<Cookie>(curCookies), new ArrayList<Cookie>(cookies));
                            cookieStore.put(host, result);
                        }
                    } else
                        cookieStore.put(url.host(), cookies);
                    // Hands the whole store to JstNet after every non-empty save, together with
                    // the host that changed.
                    save2LocalCookie(url.host());
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // Restores from local storage only while the memory store is empty, so after
                // clearCookie() the next request reloads whatever JstNet still returns.
                if (cookieStore.isEmpty()
                        && JstNet.getCookieFromLocal() != null)
                    cookieStore.putAll(JstNet.getCookieFromLocal());
                // Returns the host's whole list; no path, expiry or secure-flag filtering happens
                // here.
                List<Cookie> cookies = cookieStore.get(url.host());

                return cookies != null ? cookies : new ArrayList<Cookie>();
            }
        });
    }

    public OkHttpClient.Builder getOkHttpClientBuilder() {
        return okHttpClientBuilder;
    }

    private void save2LocalCookie(String host) {
        JstNet.onSaveCookie(cookieStore, host);
    }

    List<Cookie> getLocalCookie(String host) {
        return cookieStore.get(host);
    }

    ConcurrentHashMap<String, List<Cookie>> getLocalCookie() {
        return cookieStore;
    }

    /**
     * Only the memory store changes; nothing is written to local storage here.
     */
    void clearCookie(String host) {
        if (cookieStore != null)
            cookieStore.remove(host);
    }

    void clearCookie() {
        if (cookieStore != null)
            cookieStore.clear();
    }

    void setCookie(HashMap<String, List<Cookie>> cookies) {
        if (cookieStore != null) {
            cookieStore.clear();
            cookieStore.putAll(cookies);
        }
    }

    void setCookie(String k, List<Cookie> cookies) {
        if (cookieStore != null)
            cookieStore.put(k, cookies);
    }

    public OkHttpClient getHttpClient() {
        // Built once; later changes to the builder do not reach the client returned here.
        if (mOkHttpClient == null) {
            synchronized (HttpClientUtil.class) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = okHttpClientBuilder.build();
                }
            }
        }
        return mOkHttpClient;
    }

}
