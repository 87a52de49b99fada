/*
 * Contract for swappable HTTP back ends. POST overloads are keyed by a URL suffix and a method
 * name, take arguments as a list, a JSONObject or a map, and may add extra headers. Further
 * methods cover a plain JSON POST, a form POST, an asynchronous GET and a blocking GET.
 * Asynchronous calls report through RequestCallBack, while syncGet returns the OkHttp Response
 * directly.
 */
package com.tortarel.jht.basemodule.old.internet.okhttp;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public interface IHttpProcessor {

    void post(String afterUrl, String method, RequestCallBack callBack);


    void post(String afterUrl, String method, List<Object> dataList, RequestCallBack callBack);


    void post(String afterUrl, String method, List<Object> dataList, HashMap<String, String> header, RequestCallBack callBack);

    void post(String afterUrl, String method, JSONObject jsonObject, HashMap<String, String> header, RequestCallBack callBack);

    void post(String afterUrl, String method, HashMap map, RequestCallBack callBack);

    void post(String afterUrl, String method, HashMap map, HashMap<String, String> header, RequestCallBack callBack);

    void postJson(String afterUrl, Object json, RequestCallBack callBack);

    void postForm(String afterUrl, HashMap<String, Object> params, RequestCallBack callBack);

    void get(String afterUrl, HashMap<String, Object> params, RequestCallBack callBack);

    /**
     * 同步get请求
     *
     * @param afterUrl URL
     * @param params   参数
     * @return
     */
    Response syncGet(String afterUrl, HashMap<String, Object> params);
}
