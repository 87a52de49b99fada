/*
 * Turns a builder's settings into one OkHttp Request, with the builder's body deciding the method;
 * build wraps this request in a RequestCall that runs it.
 */
package com.tortarel.jht.basemodule.utils.net.request;

import com.tortarel.jht.basemodule.utils.net.builder.OkHttpRequestBuilder;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 一次请求：由构建器的 url、tag、请求头、参数生成 okhttp 的 Request
 */
public class OkHttpRequest {
    public final OkHttpRequestBuilder<?> okHttpRequestBuilder;
    protected final int id;

    public OkHttpRequest(OkHttpRequestBuilder<?> okHttpRequestBuilder) {
        this.okHttpRequestBuilder = okHttpRequestBuilder;
        this.id = okHttpRequestBuilder.getId();
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    public int getId() {
        return id;
    }

    /**
     * 有请求体时为 POST；没有请求体时为 GET，参数拼到查询串
     */
    public Request generateRequest() {
        RequestBody body = okHttpRequestBuilder.buildRequestBody();
        Request.Builder builder = new Request.Builder()
                .tag(okHttpRequestBuilder.getTag())
                .headers(Headers.of(okHttpRequestBuilder.getHeaders()));
        if (body != null) {
            // On the POST path, params are not added to the URL; the body must carry them, as
            // PostStringBuilder's does when no content is set.
            return builder.url(okHttpRequestBuilder.getUrl()).post(body).build();
        }
        HttpUrl.Builder url = HttpUrl.get(okHttpRequestBuilder.getUrl()).newBuilder();
        for (Map.Entry<String, String> entry : okHttpRequestBuilder.getParams().entrySet()) {
            // addQueryParameter encodes each key and value and appends them after any query the
            // URL already has.
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.url(url.build()).get().build();
    }
}
