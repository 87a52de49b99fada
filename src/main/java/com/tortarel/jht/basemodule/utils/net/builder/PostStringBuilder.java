package com.tortarel.jht.basemodule.utils.net.builder;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 以 JSON 字符串作为请求体的 POST：params(String) 给出整个请求体，
 * 未给出时把 addParam 的键值组成 JSON 对象
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private String content;

    public PostStringBuilder params(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestBody buildRequestBody() {
        String body = content != null ? content : new Gson().toJson(params);
        return RequestBody.create(MEDIA_TYPE_JSON, body);
    }
}
