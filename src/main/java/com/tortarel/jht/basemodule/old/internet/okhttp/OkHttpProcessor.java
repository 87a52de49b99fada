package com.tortarel.jht.basemodule.old.internet.okhttp;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * okhttp实现类
 */
public class OkHttpProcessor implements IHttpProcessor {


    /**
     * 发送post请求
     *
     * @param afterUrl URL
     * @param method   方法
     * @param callBack 回调
     */
    @Override
    public void post(String afterUrl, String method, RequestCallBack callBack) {
        JustRequestUtil.post(afterUrl, method, callBack);
    }

    /**
     * 发送post请求 list参数
     *
     * @param afterUrl URL
     * @param method   方法
     * @param dataList 参数 list  里面是  一个object
     * @param callBack 回调
     */
    @Override
    public void post(String afterUrl, String method, List<Object> dataList, RequestCallBack callBack) {
        JustRequestUtil.post(afterUrl, method, dataList, callBack);
    }

    /**
     * 发送post请求
     *
     * @param afterUrl URL
     * @param method   方法
     * @param dataList 参数
     * @param callBack 回调
     */
    @Override
    public void post(String afterUrl, String method, List<Object> dataList, HashMap<String, String> header, RequestCallBack callBack) {
        JustRequestUtil.post(afterUrl, method, dataList, header, callBack);
    }

    /**
     * 发送post请求 jsonobject 参数
     *
     * @param afterUrl   URL
     * @param method     方法
     * @param jsonObject 参数 jsonobject
     * @param callBack   回调
     */
    @Override
    public void post(String afterUrl, String method, JSONObject jsonObject, HashMap<String, String> header, RequestCallBack callBack) {
        JustRequestUtil.post(afterUrl, method, jsonObject, header, callBack);
    }


    /**
     * 发送post请求 hashmap 参数
     *
     * @param afterUrl URL
     * @param method   方法
     * @param map      参数 hashmap
     * @param callBack 回调
     */
    @Override
    public void post(String afterUrl, String method, HashMap map, RequestCallBack callBack) {
        JustRequestUtil.post(afterUrl, method, map, callBack);
    }

    /**
     * 发送post请求 hashmap 参数
     *
     * @param afterUrl URL
     * @param method   方法
     * @param map      参数 hashmap
     * @param callBack 回调
     */
    @Override
    public void post(String afterUrl, String method, HashMap map, HashMap<String, String> header, RequestCallBack callBack) {
        JustRequestUtil.post(afterUrl, method, map, header, callBack);
    }

    /**
     * 普通post  发送 JSON
     *
     * @param afterUrl
     * @param callBack
     */
    @Override
    public void postJson(String afterUrl, Object json, RequestCallBack callBack) {
        JustRequestUtil.postJson(afterUrl, json, callBack);
    }

    /**
     * 普通post  发送Form表单
     *
     * @param afterUrl
     * @param params
     * @param callBack
     */
    @Override
    public void postForm(String afterUrl, HashMap<String, Object> params, RequestCallBack callBack) {
        JustRequestUtil.postForm(afterUrl, params, callBack);
    }

    /**
     * 普通get请求
     *
     * @param afterUrl
     * @param params
     * @param callBack
     */
    @Override
    public void get(String afterUrl, HashMap<String, Object> params, RequestCallBack callBack) {
        JustRequestUtil.get(afterUrl, params, callBack);
    }

    /**
     * 同步get请求
     *
     * @param afterUrl URL
     * @param params   参数
     * @return
     */
    @Override
    public Response syncGet(String afterUrl, HashMap<String, Object> params) {
        return JustRequestUtil.syncGet(afterUrl, params);
    }
}
