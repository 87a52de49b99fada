/*
 * Generic list response with status code, message, trace id, list data and page info; the two- and
 * three-argument constructors build responses that carry only status and message.
 */
package com.tortarel.common_http.model.base;

import java.util.List;

/**
 * @param <T>:data数组类型
 */
public class BaseListResponse<T> {
    public String traceId;
    public int code;
    public String msg;
    public String act;
    public List<T> data;
    public BasePageInfo page;

    public BaseListResponse() {

    }

    public BaseListResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }


    /*
     * 将流水号也返回
     * */
    public BaseListResponse(String traceId, int code, String msg) {
        this.traceId = traceId;
        this.code = code;
        this.msg = msg;
    }

    /**
     * Only code 0 counts as success; any other value, e.g. 200, is a failure.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * An empty list still counts as data; only null does not.
     */
    public boolean hasData() {
        return data != null;
    }

    @Override
    public String toString() {
        return "BaseListResponse{" +
                "traceId='" + traceId + '\'' +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", act='" + act + '\'' +
                ", data=" + data +
                ", page=" + page +
                '}';
    }
}
