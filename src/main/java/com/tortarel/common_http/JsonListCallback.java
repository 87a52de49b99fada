/*
 * Does the same work as JsonCallback for list-shaped replies: responses are parsed into
 * BaseListResponse or HeaderListResponse and delivered to a DataListListener on the main thread,
 * with the same traceId and error codes. It differs in closing the body on non-200 replies and in
 * how the element type is found, since getRecursiveTypeClass descends through nested generic
 * arguments to a plain class. The HeaderDataListListener check again decides both the parsed class
 * and the cast used when notifying.
 */
package com.tortarel.common_http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.HeaderDataListListener;
import com.tortarel.common_http.model.base.BaseListResponse;
import com.tortarel.common_http.model.base.HeaderListResponse;
import com.tortarel.common_http.util.tools.Logs;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp客户端回调处理,列表类型返回数据结构解析
 *
 */
public class JsonListCallback<T> implements Callback {

    private static final String TAG = JsonListCallback.class.getSimpleName();

    /**
     * A null listener gets no callbacks: callback2UI checks for null, and the getClass call on it
     * fails inside the parse try block.
     */
    private DataListListener<T> mListener;
    private int eventId;

    /**
     * 网络错误
     */
    protected final int NETWORK_ERROR = -1;
    /**
     * Json解析错误
     */
    protected final int JSON_ERROR = -2;
    /**
     * 未知错误
     */
    protected final int OTHER_ERROR = -3;

    private Handler mUIHandler;

    public JsonListCallback(int eventId, DataListListener<T> mListener) {

        this.eventId = eventId;
        this.mListener = mListener;
        // Main-looper handler; each result is posted as a Runnable, so results are delivered in
        // the order they were posted.
        mUIHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void onFailure(Call call, IOException e) {
        String traceId;
        try {
            // A missing timestamp header gives a null traceId; only an exception while reading it
            // gives an empty string.
            traceId = call.request().header("timestamp");
        } catch (Throwable e1) {
            e1.printStackTrace();
            traceId = "";
        }
        if (mListener instanceof HeaderDataListListener)
            callback2UI(false, eventId, new HeaderListResponse<T>(traceId, NETWORK_ERROR, "服务器请求失败"));
        else
            callback2UI(false, eventId, new BaseListResponse<T>(traceId, NETWORK_ERROR, "服务器请求失败"));
    }

    @Override
    public void onResponse(Call call, Response response) {

        handleResponse(response);
    }

    /**
     * 处理服务器的响应结果
     *
     * @param response 响应
     */
    private void handleResponse(Response response) {
        BaseListResponse<T> result = null;

        String traceId;
        try {
            traceId = response.request().header("timestamp");
        } catch (Throwable e) {
            e.printStackTrace();
            traceId = "";
        }

        // Only exactly 200 counts as success; the body, when present, is closed first to release
        // the connection.
        if (response.code() != 200) {
            if (response.body() != null)
                response.body().close();
            if (mListener instanceof HeaderDataListListener)
                callback2UI(false, eventId, new HeaderListResponse<T>(traceId, NETWORK_ERROR, "服务器请求失败"));
            else
                callback2UI(false, eventId, new BaseListResponse<T>(traceId, NETWORK_ERROR, "服务器请求失败"));
            return;
        }
        if (response.body() == null) {
            if (mListener instanceof HeaderDataListListener)
                callback2UI(false, eventId, new HeaderListResponse<T>(traceId, NETWORK_ERROR, "服务器请求失败"));
            else
                callback2UI(false, eventId, new BaseListResponse<T>(traceId, NETWORK_ERROR, "服务器请求失败"));
            return;
        }


        try {
            String text = response.body().string();
            // Uses the listener's superclass, not its interfaces, to find the element type.
            Type superclassType = mListener.getClass().getGenericSuperclass();
            if (mListener instanceof HeaderDataListListener) {
                // Any exception from reading the body, resolving the type or parsing ends as
                // JSON_ERROR in the catch below, including one from getRecursiveTypeClass meeting
                // a type variable.
                result = JSONObject.parseObject(text, new TypeReference<HeaderListResponse<T>>(getRecursiveTypeClass(superclassType)) {
                });
                ((HeaderListResponse) result).headers = response.headers();
            } else
                result = JSONObject.parseObject(text, new TypeReference<BaseListResponse<T>>(getRecursiveTypeClass(superclassType)) {
                });

            // Replaces any traceId from the JSON with the request's timestamp.
            if (result != null)
                result.traceId = traceId;
        } catch (Throwable e) {
            if (mListener instanceof HeaderDataListListener)
                callback2UI(false, eventId, new HeaderListResponse<T>(traceId, JSON_ERROR, "数据不合法"));
            else
                callback2UI(false, eventId, new BaseListResponse<T>(traceId, JSON_ERROR, "数据不合法"));
            e.printStackTrace();
            return;
        }

        // A null parse result is still sent down the success path, with OTHER_ERROR as its code.
        if (result != null) {
            callback2UI(true, eventId, result);
        } else {
            if (mListener instanceof HeaderDataListListener)
                callback2UI(true, eventId, new HeaderListResponse<T>(traceId, OTHER_ERROR, "数据异常"));
            else
                callback2UI(true, eventId, new BaseListResponse<T>(traceId, OTHER_ERROR, "数据异常"));
        }
    }

    /**
     * The inner callback runs first; if it throws, the exception is logged and the listener's own
     * method is not called.
     */
    private void callback2UI(final boolean isSuccess, final int eventId, final BaseListResponse result) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mListener != null) {
                        if (isSuccess) {
                            if (mListener.getInnerCallback() != null)
                                mListener.getInnerCallback().onSuccess(eventId, result);

                            if (mListener instanceof HeaderDataListListener)
                                ((HeaderDataListListener<T>) mListener).onSuccess(eventId, (HeaderListResponse<T>) result);
                            else
                                mListener.onSuccess(eventId, result);
                        } else {
                            if (mListener.getInnerCallback() != null)
                                mListener.getInnerCallback().onFailure(eventId, result);
                            if (mListener instanceof HeaderDataListListener)
                                ((HeaderDataListListener<T>) mListener).onFailure(eventId, (HeaderListResponse<T>) result);
                            else
                                mListener.onFailure(eventId, result);
                        }
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                    Logs.e(TAG, "callUI-" + e.toString());
                }
            }
        });
    }

    /**
     * Follows the first type argument down until it reaches a plain class: a superclass
     * X<Wrapper<Item>> gives Wrapper<Item>, whose first argument Item is returned. Any other kind
     * of Type, such as a type variable or a wildcard, fails the Class cast with
     * ClassCastException, and a non-parameterized superclass gives null.
     */
    private Class<T> getRecursiveTypeClass(Type superclass){
        if(superclass instanceof ParameterizedType){
            Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            if(type instanceof ParameterizedType)
                return getRecursiveTypeClass(type);
            else return (Class) type;
        }
        else return null;
    }
}
