/*
 * Login response with status code, message, data, a cookie map and OkHttp headers; success means
 * code 0.
 */
package com.tortarel.common_http.model.base;

import com.tortarel.common_http.util.tools.GsonUtil;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;

public class LoginResponse<T> {
    public int code;
    public String msg;
    public String act;
    public T data;
    /**
     * ConcurrentHashMap rejects null keys and values, so a cookie without a value cannot be stored
     * here as null.
     */
    public ConcurrentHashMap<String, String> cookie;
    public Headers headers;

    public LoginResponse() {

    }

    public LoginResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean hasData() {
        return data != null;
    }

    @Override
    public String toString() {
        return GsonUtil.getInstance().toJson(this);
    }
}
