package com.tortarel.jht.basemodule.utils.net.builder;

import java.util.Map;

/**
 * 请求头回调接口
 */
interface HasHeaders<T extends OkHttpRequestBuilder<T>> {

    /**
     * 多请求头callback
     *
     * @param headers
     * @return
     */
    OkHttpRequestBuilder<T> headers(Map<String, String> headers);

    /**
     * 添加请求头
     *
     * @param key
     * @param val
     * @return
     */
    OkHttpRequestBuilder<T> addHeader(String key, String val);
}
