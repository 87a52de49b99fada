/*
 * Immutable record of one network request: its url, method, argument text and response text, set
 * in the constructor and only read after that.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 一次网络请求的记录(调试浮窗显示)
 */
public class NetWorkEvent {
    private String url;
    private String method;
    private String args;
    private String response;

    public NetWorkEvent(String url, String method, String args, String response) {
        this.url = url;
        this.method = method;
        this.args = args;
        this.response = response;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getArgs() {
        return args;
    }

    public String getResponse() {
        return response;
    }
}
