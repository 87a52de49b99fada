/*
 * Generic single-object response with status code, message, trace id, data and page info, built
 * either empty or with status and message only.
 */
package com.tortarel.common_http.model.base;

public class BaseResponse<T> {
    public String traceId;
    public int code;
    public String msg;
    public String act;
    public T data;
    public BasePageInfo page;

    public BaseResponse() {

    }


    public BaseResponse(String traceId, int code, String msg) {
        this.code = code;
        this.msg = msg;
        this.traceId = traceId;
    }

    public BaseResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Only code 0 counts as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public boolean hasData() {
        return data != null;
    }

    @Override
    public String toString() {
        // Unlike BaseListResponse.toString, traceId is left out of this text.
        return "BaseResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", act='" + act + '\'' +
                ", data=" + data +
                ", page=" + page +
                '}';
    }
}
