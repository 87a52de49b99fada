/*
 * Adds a fixed set of jst-* identification headers to each outgoing request whose host passes
 * isHostInWhiteList, and passes other requests on unchanged. The values come from static getters
 * on JstNet, Tools, NetUtils, DeviceIDUtil and Rsa, and are read again for every request. For the
 * same hosts it also forces a network fetch unless the request asked for a positive max-age.
 */
package com.tortarel.common_http;

import android.text.TextUtils;

import com.braletro.app.lib.utils.platform.DeviceIDUtil;
import com.tortarel.common_http.crypto.Rsa;
import com.tortarel.common_http.util.tools.CryptoUtils;
import com.tortarel.common_http.util.tools.Logs;
import com.tortarel.common_http.util.tools.NetUtils;
import com.tortarel.common_http.util.tools.Tools;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 添加header头
 *
 */
public class HeaderInteceptor implements Interceptor {

    private static final String TAG = HeaderInteceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Null when the request, its URL or its host is missing or empty; such requests go through
        // with no headers added.
        String hostUrl = (request != null && request.url() != null && !TextUtils.isEmpty(request.url().host())) ? request.url().host() : null;
        if (TextUtils.isEmpty(hostUrl)) {
            return chain.proceed(request);
        }

        String requestUrl = request.url().toString();
        Request.Builder builder = request.newBuilder();

        Logs.d(TAG, "requestUrl: " + requestUrl);

        // 判断是否为白名单地址
        if (isHostInWhiteList(hostUrl)) {
            // header() replaces any existing User-Agent, while the addHeader calls below append,
            // so a request that already carries one of these jst-* headers ends up with two values
            // for it.
            if (!TextUtils.isEmpty(JstNet.getUserAgent()))
                builder.header("User-Agent", JstNet.getUserAgent());
            builder.addHeader("jst-pv", JstNet.PROTOCOL_VERSION);
            builder.addHeader("jst-sdkv", JstNet.SDK_VERSION);
            builder.addHeader("jst-appkey", JstNet.getAppKey());
            // Reuses the caller's timestamp header when present, the same header JsonCallback and
            // JsonListCallback read as traceId, so both values match; otherwise the current epoch
            // milliseconds are sent.
            builder.addHeader("jst-ts", TextUtils.isEmpty(request.header("timestamp")) ? String.valueOf(System.currentTimeMillis()) : request.header("timestamp"));
            builder.addHeader("jst-screen", Tools.getScreenDescription());
            builder.addHeader("jst-static", Tools.getStaticDescription());
            builder.addHeader("jst-ssotoken", JstNet.getToken());
            builder.addHeader("jst-appv", JstNet.getAppVersion());
            builder.addHeader("jst-appb", JstNet.getAppBuild());
            builder.addHeader("jst-channel", JstNet.getAppChannel());
            builder.addHeader("jst-devid", DeviceIDUtil.getDeviceId());
            builder.addHeader("jst-devuuid", Tools.getDeviceUUID());
            builder.addHeader("jst-n", NetUtils.getNetWork());
            builder.addHeader("jst-location", Tools.getLocation());
            builder.addHeader("jst-sign", Rsa.decryptN("-"));
            builder.addHeader("version-code", String.valueOf(JstNet.getAppVersionCode()));

            CacheControl control = request.cacheControl();

            // A request with no max-age, or a max-age of zero, gets its Cache-Control replaced by
            // FORCE_NETWORK (no-cache); a positive max-age is kept as it was.
            if (control == null || control.maxAgeSeconds() <= 0) {
                builder.cacheControl(CacheControl.FORCE_NETWORK);
            }
        }

        return chain.proceed(builder.build());
    }

    /**
     * Returns the MD5 of str via CryptoUtils, treating null the same as an empty string.
     */
    private String getValidateCode(String str) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(str)) {
            sb.append(str);
        }
        return CryptoUtils.md5(sb.toString());
    }

    /**
     * Receives only the host name taken from the request URL, not the full URL.
     */
    private boolean isHostInWhiteList(String url) {
        // 白名单：本应用自己的服务器（ApiUrlConstant 配置的地址），调试时不限
        return JstNet.isDebug() || com.tortarel.jht.basemodule.utils.NetUtils.isAppHost(url);
    }

}
