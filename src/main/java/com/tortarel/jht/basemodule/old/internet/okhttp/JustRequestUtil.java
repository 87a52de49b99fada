/*
 * Static request helpers that send every call through OkNetCore.newInstance(). Map and JSONObject
 * arguments are each serialized to one JSON string placed as the only element of an argument list,
 * and every POST overload ends in the list overload. That overload records method, url and args on
 * the callback before sending. After dispatch, each method installs an inner RequestCallBack on
 * the caller's callback: for POST it watches failures for the login-expired message, and for form
 * and GET it removes the key from REQUESTS. GET parameters are URL-encoded onto the query string
 * by appendParams.
 */
package com.tortarel.jht.basemodule.old.internet.okhttp;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.smallmodule.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class JustRequestUtil {

    // 超时时长
    public static int TIMEOUT = 200;

    public static String versionName = "BuildConfig.VERSION_NAME";

    // 重点接口-超时时长
    public static int IMPORTENT_TIMEOUT = 1000 * 10;
    // 正在请求中的重点接口 UUID
    public static String UUID;
    // 重点接口
    public static List<String> IMPORTENT_API;

    /**
     * Hashtable methods are synchronized, so callbacks on different threads can remove entries
     * concurrently; the form, GET and syncGet paths remove their key when done.
     */
    private static Hashtable<String, RequestInfo> REQUESTS;

    static {
        // Each entry joins a page path with a method name in square brackets.
        IMPORTENT_API = new ArrayList<String>();
        IMPORTENT_API.add("/app/wms/OtherInOut/OtherInCount.aspx[NewOtherInJSON]");
        IMPORTENT_API.add("/app/wms/InCount/InCount.aspx[InCount]");
        IMPORTENT_API.add("/app/wms/Pack/MovePack.aspx[MoveToBin]");
        REQUESTS = new Hashtable<>();
    }

    /**
     * 发送post请求
     *
     * @param afterUrl URL
     * @param method   方法
     * @param callBack 回调
     */
    public static void post(String afterUrl, String method, RequestCallBack callBack) {
        // An empty list makes callBack.args the JSON text "[]".
        post(afterUrl, method, new ArrayList<Object>(), callBack);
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
        post(afterUrl, method, dataList, null, callBack);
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
        List<Object> dataList = new ArrayList<>();
        // The whole object becomes one string element, so {"a":1} ends up in callBack.args as
        // ["{\"a\":1}"].
        dataList.add(JSON.toJSONString(jsonObject));
        post(afterUrl, method, dataList, header, callBack);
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
        post(afterUrl, method, map, null, callBack);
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
        List<Object> dataList = new ArrayList<>();
        // JSON.toJSON turns the map into a JSON structure whose toString is its JSON text, giving
        // the same one-element list shape as the JSONObject overload.
        dataList.add(JSON.toJSON(map).toString());
        post(afterUrl, method, dataList, header, callBack);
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
        // Recorded on the callback before dispatch; args is the JSON array text of dataList.
        callBack.method = method;
        callBack.url = afterUrl;
        callBack.args = JSONObject.toJSONString(dataList);
        Log.d("hello-ss", "post");
        OkNetCore.newInstance().post(afterUrl, method, dataList, header, callBack);
        // Only failures are acted on. A message containing the fixed login-expired text cancels
        // all pending OkNetCore requests, starts the login activity as a new task from the
        // application context, then kills the current process. Success does nothing here.
        callBack.setInnerRequestCallBack(new RequestCallBack() {
            @Override
            public void onFailure(int code, String msg) {
                Log.d("hello-ss", "--------onFailure");
                if (!StringUtil.isEmpty(msg) && msg.contains("用户登录信息已失效，请重新登录")) {
                    OkNetCore.newInstance().cancelAll();
                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The activity is looked up by class name at run time. If it cannot be
                        // found, the exception is logged and the process is not killed.
                        intent.setClass(BaseApplication.getAppContext(),Class.forName("com.tortarel.juhuotong.speed.ui.loginNew.LoginActivity")); //LoginActivity是你需要跳转的Activity
                        BaseApplication.getAppContext().startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (Exception ex) {

                        Log.d("hello-ss", "--------onFailure--ex:" + ex.getMessage());
                    }
                }

            }

            @Override
            public void onSuccess(Object result, String message) {

            }
        });
    }

    /**
     * 普通post  发送 JSON
     *
     * @param afterUrl
     * @param callBack
     */
    public static void postJson(final String afterUrl, Object json, RequestCallBack callBack) {

        OkNetCore.newInstance().postJson(afterUrl, json, callBack);
        // Both inner handlers are empty, so a JSON post leaves REQUESTS untouched.
        callBack.setInnerRequestCallBack(new RequestCallBack() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onSuccess(Object result, String message) {
            }
        });
    }

    /**
     * 普通post  发送Form表单
     *
     * @param key
     * @param params
     * @param callBack
     */
    public static void postForm(final String key, HashMap<String, Object> params, RequestCallBack callBack) {
        OkNetCore.newInstance().postForm(key, params, callBack);
        // The key leaves REQUESTS on either outcome; a failure also logs msg under the tag
        // "requestFailure".
        callBack.setInnerRequestCallBack(new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String message) {
                REQUESTS.remove(key);
            }

            @Override
            public void onFailure(int code, String msg) {
                REQUESTS.remove(key);
                Log.e("requestFailure", msg);
            }
        });
    }

    /**
     * 普通get请求
     *
     * @param key
     * @param params
     * @param callBack
     */
    public static void get(final String key, HashMap<String, Object> params, RequestCallBack callBack) {
        // The query string is built before dispatch, but on completion the bare key, not the full
        // URL, is removed from REQUESTS.
        OkNetCore.newInstance().get(appendParams(key, params), callBack);
        callBack.setInnerRequestCallBack(new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String message) {
                REQUESTS.remove(key);
            }

            @Override
            public void onFailure(int code, String msg) {
                REQUESTS.remove(key);
            }
        });
    }

    /**
     * 同步get请求
     *
     * @param afterUrl URL
     * @param params   参数
     * @return
     */
    public static Response syncGet(final String afterUrl, HashMap<String, Object> params) {
        // Blocks the calling thread until the response arrives, so it cannot run on Android's main
        // thread. The entry is removed only after the call returns.
        Response response = OkNetCore.newInstance().syncGet(appendParams(afterUrl, params));
        REQUESTS.remove(afterUrl);
        return response;
    }

    /**
     * Null or empty params return url unchanged. For example, "/a?x=1" with {b:"c d"} gives
     * "/a?x=1&b=c+d", and a null value gives "k=". Parameter order follows map iteration. The
     * checked UnsupportedEncodingException is rethrown unchecked.
     */
    private static String appendParams(String url, HashMap<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * Plain holder for one tracked request: its URL, method name and send time.
     */
    static class RequestInfo {
        private String url;
        private String method;
        private long sendtime;

        public RequestInfo(String url, String method, long sendtime) {
            this.url = url;
            this.method = method;
            this.sendtime = sendtime;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public long getSendtime() {
            return sendtime;
        }

        public void setSendtime(long sendtime) {
            this.sendtime = sendtime;
        }
    }
}
