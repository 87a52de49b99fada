/*
 * Encodes a parameter map as a url-encoded form and sets it as the builder's POST body; null
 * values are sent as empty strings, and keys keep the map's iteration order.
 */
package com.tortarel.jht.basemodule.old.internet.okhttp;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 旧接口请求体：参数以表单（application/x-www-form-urlencoded）POST
 */
public class OKHttpUtils {

    public static void initBody(Request.Builder builder, Map<String, String> body) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : body.entrySet()) {
            formBuilder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        builder.post(formBuilder.build());
    }
}
