package com.tortarel.jht.basemodule.utils.net.builder;

import java.util.Map;

/**
 * 参数回调接口
 */
public interface HasParameters<T extends OkHttpRequestBuilder<T>> {

    /**
     * 多参数回调
     *
     * @param params
     * @return
     */
    OkHttpRequestBuilder<T> params(Map<String, String> params);

    /**
     * 添加参数
     *
     * @param key
     * @param val
     * @return
     */
    OkHttpRequestBuilder<T> addParam(String key, String val);
}
