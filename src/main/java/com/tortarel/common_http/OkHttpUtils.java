package com.tortarel.common_http;

import com.alibaba.fastjson.JSON;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 网络请求工具
 */
public final class OkHttpUtils {
    /**
     * Lazily created single instance shared by all requests.
     */
    private static OkHttpUtils mInstance;

    /**
     * The method is already synchronized, so the inner check and lock only repeat the same guard.
     */
    static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpClient.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * The cookie methods only delegate to the HttpClientUtil singleton, which owns the cookie
     * store.
     */
    ConcurrentHashMap<String, List<Cookie>> getLocalCookie() {
        return HttpClientUtil.getInstance().getLocalCookie();
    }

    List<Cookie> getLocalCookie(String key) {
        return HttpClientUtil.getInstance().getLocalCookie(key);
    }

    void clearCookie() {
        HttpClientUtil.getInstance().clearCookie();
    }

    void clearCookie(String key) {
        HttpClientUtil.getInstance().clearCookie(key);
    }

    void setCookie(HashMap<String, List<Cookie>> cookieMap) {
        HttpClientUtil.getInstance().setCookie(cookieMap);
    }

    void setCookie(String domainUrl, List<Cookie> cookies) {
        HttpClientUtil.getInstance().setCookie(domainUrl, cookies);
    }

    /**
     * get请求
     */
    <T> void getData(int eventId, String url, RequestParams params, RequestParams heads, DataListener<T> mListener) {
        // Requests are enqueued asynchronously; results reach mListener on the main thread through
        // JsonCallback, identified by eventId.
        Request request = CommonRequest.createGetRequest(url, params, heads);
        HttpClientUtil.getInstance().getHttpClient()
                .newCall(request)
                .enqueue(new JsonCallback<>(eventId, mListener));
    }

    /**
     * post请求
     * @param eventId  请求ID
     * @param url      地址
     * @param params   参数
     * @param headers 请求头
     * @param mListener
     */
    <T> void postData(int eventId, String url, RequestParams params, RequestParams headers, DataListener<T> mListener) {
        // In this overload params is passed before headers; both are RequestParams, so the
        // compiler cannot catch a swap.
        Request request = CommonRequest.createPostRequest(url, params, headers);
        HttpClientUtil.getInstance().getHttpClient()
                .newCall(request)
                .enqueue(new JsonCallback<>(eventId, mListener));
    }
    /**
     * post请求，返回列表
     * @param eventId  请求ID
     * @param url      地址
     * @param params   参数
     * @param headers 请求头
     * @param mListener
     */
    <T> void postData(int eventId, String url, RequestParams params, RequestParams headers, DataListListener<T> mListener) {
        // Same request as the DataListener overload, but the response is parsed as a list by
        // JsonListCallback.
        Request request = CommonRequest.createPostRequest(url, params, headers);
        HttpClientUtil.getInstance().getHttpClient()
                .newCall(request)
                .enqueue(new JsonListCallback<>(eventId, mListener));
    }

    /**
     * post请求
     * @param eventId  请求ID
     * @param url      地址
     * @param params   参数
     * @param mListener
     */
    <T> void postData(int eventId, String url, RequestParams params, DataListener<T> mListener) {
        // Passes the given params as params and null as headers, matching the argument order of
        // the overload it calls.
        postData(eventId, url, params, (RequestParams) null, mListener);
    }

    /**
     * post请求，返回列表
     * @param eventId  请求ID
     * @param url      地址
     * @param params   参数
     * @param mListener
     */
    <T> void postData(int eventId, String url, RequestParams params, DataListListener<T> mListener) {
        // As above, params goes in the params slot and null in the headers slot.
        postData(eventId, url, params, (RequestParams) null, mListener);
    }

    /**
     * post请求
     * @param eventId  请求ID
     * @param url      地址
     * @param params   参数
     * @param json     参数
     * @param mListener
     */
    <T> void postData(int eventId, String url, RequestParams params, String json, DataListener<T> mListener) {
        // The json string is sent as the request body alongside params.
        Request request = CommonRequest.createPostRequest(url, params, json);
        HttpClientUtil.getInstance().getHttpClient()
                .newCall(request)
                .enqueue(new JsonCallback<>(eventId, mListener));
    }
    /**
     * post请求，返回列表
     * @param eventId  请求ID
     * @param url      地址
     * @param params   参数
     * @param json     参数
     * @param mListener
     */
    <T> void postList(int eventId, String url, RequestParams params, String json, DataListListener<T> mListener) {
        Request request = CommonRequest.createPostRequest(url, params, json);
        HttpClientUtil.getInstance().getHttpClient()
                .newCall(request)
                .enqueue(new JsonListCallback<>(eventId, mListener));
    }


    /**
     * post请求
     * @param eventId  请求ID
     * @param url      地址
     * @param json     参数
     * @param mListener
     */
    <T> void postData(int eventId, String url, String json, DataListener<T> mListener) {
        // Null is passed as params; the overload is chosen by the String json argument.
        postData(eventId, url, null, json, mListener);
    }

    /**
     * post请求，返回列表
     * @param eventId  请求ID
     * @param url      地址
     * @param json     参数
     * @param mListener
     */
    <T> void postList(int eventId, String url, String json, DataListListener<T> mListener) {
        // Null is passed as params before calling the five-argument list overload.
        postList(eventId, url, null, json, mListener);
    }

    /**
     * post请求
     * @param eventId  请求ID
     * @param url      地址
     * @param params   参数
     * @param json     参数
     * @param mListener
     */
    <T> void postData(int eventId, String url, RequestParams params, JSON json, DataListener<T> mListener) {
        // json must not be null; it is serialized with toJSONString before the request is built.
        Request request = CommonRequest.createPostRequest(url, params, json.toJSONString());
        HttpClientUtil.getInstance().getHttpClient()
                .newCall(request)
                .enqueue(new JsonCallback<>(eventId, mListener));
    }
    /**
     * post请求，返回列表
     * @param eventId  请求ID
     * @param url      地址
     * @param params   参数
     * @param json     参数
     * @param mListener
     */
    <T> void postList(int eventId, String url, RequestParams params, JSON json, DataListListener<T> mListener) {
        // json must not be null; serialized to a string, response parsed as a list.
        Request request = CommonRequest.createPostRequest(url, params, json.toJSONString());
        HttpClientUtil.getInstance().getHttpClient()
                .newCall(request)
                .enqueue(new JsonListCallback<>(eventId, mListener));
    }


    /**
     * post请求
     * @param eventId  请求ID
     * @param url      地址
     * @param json     参数
     * @param mListener
     */
    <T> void postData(int eventId, String url, JSON json, DataListener<T> mListener) {
        // Null is passed as params; the JSON type selects the serializing overload.
        postData(eventId, url, null, json, mListener);
    }

    /**
     * post请求，返回列表
     * @param eventId  请求ID
     * @param url      地址
     * @param json     参数
     * @param mListener
     */
    <T> void postList(int eventId, String url, JSON json, DataListListener<T> mListener) {
        // Null is passed as params before calling the JSON list overload.
        postList(eventId, url, null, json, mListener);
    }

    /**
     * post请求，响应按ReturnValue格式解析
     * @param tag
     * @param url
     * @param params
     * @param head
     * @param mListener
     */
    void doPostV1(int tag, String url, RequestParams params, RequestParams head, DataListener mListener) {
        // Unlike postData, the response is unwrapped from the ReturnValue envelope by
        // ReturnValueCallback.
        Request request = CommonRequest.createPostRequest(url, params, head);
        HttpClientUtil.getInstance().getHttpClient()
                .newCall(request)
                .enqueue(new ReturnValueCallback(tag, mListener));
    }

}
