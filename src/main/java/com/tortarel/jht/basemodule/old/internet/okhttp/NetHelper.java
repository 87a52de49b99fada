package com.tortarel.jht.basemodule.old.internet.okhttp;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class NetHelper {
    private static volatile NetHelper mInstance;
    private static IHttpProcessor mHttpProcessor = new OkHttpProcessor();

    private NetHelper() {

    }

    public static NetHelper getInstance() {
        if (mInstance == null) {
            synchronized (NetHelper.class) {
                if (mInstance == null) {
                    mInstance = new NetHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 替换不同的实现okhttp OR Retrofit + RxJava
     *
     * @param httpProcessor 处理工具类
     */
    public static void init(IHttpProcessor httpProcessor) {
        mHttpProcessor = httpProcessor;
    }

    /**
     * 发送post请求
     *
     * @param afterUrl URL
     * @param method   方法
     * @param callBack 回调
     */
    public static void post(String afterUrl, String method, RequestCallBack callBack) {
        mHttpProcessor.post(afterUrl, method, callBack);
    }


    /**
     * 发送post请求 list参数
     *
     * @param afterUrl URL
     * @param method   方法
     * @param dataList 参数 list  里面是  一个object
     * @param callBack 回调
     */
    public static void post(String afterUrl, String method, List<Object> dataList, RequestCallBack callBack) {
        mHttpProcessor.post(afterUrl, method, dataList, callBack);
    }

    /**
     * 发送post请求 jsonobject 参数
     *
     * @param afterUrl   URL
     * @param method     方法
     * @param jsonObject 参数 jsonobject
     * @param callBack   回调
     */
    public static void post(String afterUrl, String method, JSONObject jsonObject, HashMap<String, String> header, RequestCallBack callBack) {
        mHttpProcessor.post(afterUrl, method, jsonObject, header, callBack);
    }


    /**
     * 发送post请求 hashmap 参数
     *
     * @param afterUrl URL
     * @param method   方法
     * @param map      参数 hashmap
     * @param callBack 回调
     */
    public static void post(String afterUrl, String method, HashMap map, RequestCallBack callBack) {
        mHttpProcessor.post(afterUrl, method, map, callBack);
    }


    /**
     * 发送post请求 hashmap 参数
     *
     * @param afterUrl URL
     * @param method   方法
     * @param map      参数 hashmap
     * @param callBack 回调
     */
    public static void post(String afterUrl, String method, HashMap map, HashMap<String, String> header, RequestCallBack callBack) {
        mHttpProcessor.post(afterUrl, method, map, header, callBack);
    }


    /**
     * 发送post请求
     *
     * @param afterUrl URL
     * @param method   方法
     * @param dataList 参数
     * @param callBack 回调
     */
    public static void post(String afterUrl, String method, final List<Object> dataList, final HashMap<String, String> header, final RequestCallBack callBack) {
        mHttpProcessor.post(afterUrl, method, dataList, header, callBack);
    }

    /**
     * 普通post  发送 JSON
     *
     * @param afterUrl
     * @param callBack
     */
    public static void postJson(String afterUrl, Object json, boolean showDialog, RequestCallBack callBack) {
        mHttpProcessor.postJson(afterUrl, json, callBack);
    }

    /**
     * 普通post  发送Form表单
     *
     * @param afterUrl
     * @param params
     * @param callBack
     */
    public static void postForm(String afterUrl, HashMap<String, Object> params, RequestCallBack callBack) {
        mHttpProcessor.postForm(afterUrl, params, callBack);
    }

    /**
     * 普通get请求
     *
     * @param afterUrl
     * @param params
     * @param callBack
     */
    public static void get(String afterUrl, HashMap<String, Object> params, RequestCallBack callBack) {
        mHttpProcessor.get(afterUrl, params, callBack);
    }

    /**
     * 同步get请求
     *
     * @param afterUrl URL
     * @param params   参数
     * @return
     */
    public static Response syncGet(String afterUrl, HashMap<String, Object> params) {
        return mHttpProcessor.syncGet(afterUrl, params);
    }

}
