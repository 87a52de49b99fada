/*
 * OkHttp interceptor that adds app version and OS headers to each request, reports a start event
 * through HttpLogUtil and logs slow responses. For requests with a body, it URL-decodes the body,
 * finds the "__CALLBACKPARAM" form field and parses it as JSON to get "Method" and "Args", which
 * label the start event. The version header value is computed once, when the class loads, from
 * ChannelUtils.getVersionName().
 */
package com.tortarel.jht.basemodule.old.internet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.utils.ChannelUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import timber.log.Timber;

/**
 * okhttp日志拦截器
 */
public class LoggingInterceptor implements Interceptor {
    private static String version;

    static {
        String versionName = ChannelUtils.getVersionName();
        version = versionName;
        String[] versionsArr = versionName.split("\\.");
        if (versionsArr.length >= 3) {
            version = versionsArr[0] + versionsArr[1] + versionsArr[2];
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String method = "";
        String args = "";
        // instanceof is false for a null body, so body-less requests are logged with empty method
        // and args.
        if (request.body() instanceof RequestBody) {
            String origin = bodyToString(request);
            try {
                String json = "";
                // Any parse error, such as bad JSON, is swallowed, leaving method and args as
                // already set; a body without the field leaves both empty.
                String[] strings = origin.split("&");
                for (String s : strings) {
                    String key = s.split("=")[0];
                    if (key.equals("__CALLBACKPARAM")) {
                        // Only the first "__CALLBACKPARAM" field is used because of the break;
                        // replace strips the key prefix to leave the JSON text.
                        json = s.replace("__CALLBACKPARAM=", "");
                        JSONObject jsonArgs = JSON.parseObject(json);
                        method = jsonArgs.getString("Method");
                        args = jsonArgs.getString("Args");
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        Request.Builder requestBuilder = request.newBuilder();
        Headers.Builder builder = request.headers().newBuilder();
        // add appends rather than replaces, so a request that already has these headers ends up
        // with two values each.
        builder.add("APP_VERSION", version);
        builder.add("OS_TYPE", "android");
        requestBuilder.headers(builder.build());
        Request build = requestBuilder.build();
        // The logged URL has the API base URL removed, leaving the path and query.
        HttpLogUtil.addRequestStartEvent(build, build.url().toString().replace(ApiUrlConstant.getApiUrl(), ""), method, args);

        long beginTime = System.currentTimeMillis();
        Response response = chain.proceed(build);
        // Only calls taking over 3000 ms are logged. The body is fully buffered and read from a
        // clone, so the caller can still read the response body afterwards.
        if ((System.currentTimeMillis() - beginTime) > 3000) {
            if (response.isSuccessful()) {
                response.header("Server-Start", "0");
                response.header("Server-End", "0");
                response.header("Server-Process", "0");
            }
            BufferedSource source = response.body().source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            String responseBodyString = buffer.clone().readString(Charset.forName("UTF-8"));
            Timber.e("网络连接超时===========================" + build.url() + "  ," + method + " ," + responseBodyString);
        }
        return response;
    }

    /**
     * Writes the body of a rebuilt copy into a buffer and URL-decodes it, which also turns '+'
     * into spaces. An IO or decoding error returns the literal "did not work", which the caller's
     * search for the callback field never matches.
     */
    private static String bodyToString(final Request request) {
        try {
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return URLDecoder.decode(buffer.readUtf8(), "UTF-8");
        } catch (final IOException | IllegalArgumentException e) {
            return "did not work";
        }
    }
}
