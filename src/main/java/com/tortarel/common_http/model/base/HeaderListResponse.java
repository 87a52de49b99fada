/*
 * List response that also carries OkHttp Headers; the constructors only forward to the parent, so
 * headers stay null until assigned.
 */
package com.tortarel.common_http.model.base;

import okhttp3.Headers;

public class HeaderListResponse<T> extends BaseListResponse<T> {
    public Headers headers;

    public HeaderListResponse() {

    }

    public HeaderListResponse(int code, String msg) {
        super(code, msg);
    }

    public HeaderListResponse(String traceId, int code, String msg) {
        super(traceId, code, msg);
    }
}
