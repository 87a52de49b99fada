/*
 * Single-object response that also carries OkHttp Headers, left null by every constructor until
 * assigned.
 */
package com.tortarel.common_http.model.base;

import okhttp3.Headers;

public class HeaderResponse<T> extends BaseResponse<T> {
    public Headers headers;

    public HeaderResponse() {

    }

    public HeaderResponse(int code, String msg) {
        super(code, msg);
    }

    public HeaderResponse(String traceId, int code, String msg) {
        super(traceId, code, msg);
    }
}
