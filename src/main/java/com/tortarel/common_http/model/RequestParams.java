/*
 * Holds text key-value pairs for a request's parameters or headers in insertion order; the copying
 * constructor goes through put, so entries whose key or value is null are skipped there too.
 */
package com.tortarel.common_http.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数或请求头：文字键值，按加入顺序
 */
public class RequestParams {

    public final Map<String, String> urlParams = new LinkedHashMap<>();

    public RequestParams() {
    }

    public RequestParams(Map<String, String> source) {
        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }
}
