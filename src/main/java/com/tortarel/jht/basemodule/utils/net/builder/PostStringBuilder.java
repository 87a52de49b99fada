package com.tortarel.jht.basemodule.utils.net.builder;

import com.tortarel.jht.basemodule.utils.gson.GsonFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 以 JSON 作为请求体的 POST：params(..) 给出整个请求体，
 * 未给出时把 addParam 的键值组成 JSON 对象
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private Object content;

    /**
     * @param content 请求体：JSON 字符串原样发送，其他对象（如 JsonParamsUtils 组好的 map）转为 JSON
     */
    public PostStringBuilder params(Object content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestBody buildRequestBody() {
        Object json = content != null ? content : params;
        String body = json instanceof String ? (String) json : GsonFactory.getSingletonGson().toJson(json);
        return RequestBody.create(MEDIA_TYPE_JSON, body);
    }
}
