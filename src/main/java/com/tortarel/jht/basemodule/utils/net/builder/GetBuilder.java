/*
 * GET requests have no body, so buildRequestBody returns null.
 */
package com.tortarel.jht.basemodule.utils.net.builder;

import okhttp3.RequestBody;

/**
 * GET 请求，参数拼接在 url 的查询串上
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestBody buildRequestBody() {
        return null;
    }
}
