/*
 * Base of the request builders: it collects url, tag, id, headers and parameters, and build passes
 * the builder itself to OkHttpRequest to get a RequestCall. Each subclass decides only how the
 * parameters become a request body.
 */
package com.tortarel.jht.basemodule.utils.net.builder;

import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.net.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 请求构建基类：url、tag、id、请求头与参数，build() 得到可执行的 RequestCall
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> implements HasHeaders<T>, HasParameters<T> {
    protected String url;
    protected Object tag;
    protected int id;
    /**
     * LinkedHashMap keeps insertion order; putting an existing key again replaces its value
     * without moving it.
     */
    protected Map<String, String> headers = new LinkedHashMap<>();
    protected Map<String, String> params = new LinkedHashMap<>();
    /**
     * 出错时是否由 Callback 弹出错误信息
     */
    protected boolean isShowToast;

    /**
     * The self type T lets url, tag and id return the subclass, so subclass methods can follow in
     * a chain.
     */
    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T id(int id) {
        this.id = id;
        return (T) this;
    }

    @Override
    public OkHttpRequestBuilder<T> headers(Map<String, String> headers) {
        // Entries are merged into those already added; a repeated key takes the new value.
        this.headers.putAll(headers);
        return this;
    }

    @Override
    public OkHttpRequestBuilder<T> addHeader(String key, String val) {
        headers.put(key, val);
        return this;
    }

    @Override
    public OkHttpRequestBuilder<T> params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    @Override
    public OkHttpRequestBuilder<T> addParam(String key, String val) {
        params.put(key, val);
        return this;
    }

    public boolean getIsShowToast() {
        return isShowToast;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public int getId() {
        return id;
    }

    /**
     * The live map is returned, so changes made through it change this builder.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * @return 请求体，GET 请求返回 null
     */
    public abstract RequestBody buildRequestBody();

    public RequestCall build() {
        return new OkHttpRequest(this).build();
    }
}
