/*
 * Adapts an OkHttp callback into DataListener calls on the main thread. handleResponse checks the
 * status and body, then parses the JSON with fastjson into BaseResponse or HeaderResponse using
 * the listener's generic type argument. callback2UI then posts the result. Every outcome carries a
 * traceId taken from the request's timestamp header, and failures use the negative codes defined
 * below. Whether the listener is a HeaderDataListener picks the response class throughout, which
 * keeps the casts in callback2UI valid.
 */
package com.tortarel.common_http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.listener.HeaderDataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.tortarel.common_http.model.base.HeaderResponse;
import com.tortarel.common_http.util.tools.Logs;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp客户端回调处理
 *
 */
public class JsonCallback<T> implements Callback {

    private static final String TAG = JsonCallback.class.getSimpleName();

    private DataListener<T> mListener;
    /**
     * Passed back unchanged with every result so one listener can tell several requests apart.
     */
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

    public JsonCallback(int eventId, DataListener<T> baseListener) {

        this.eventId = eventId;
        this.mListener = baseListener;
        // Bound to the main looper, so listener methods always run on the UI thread, never on
        // OkHttp's worker thread.
        mUIHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void onFailure(Call call, IOException e) {
        String traceId;
        try {
            // The timestamp header doubles as the trace id; when the header is absent, traceId is
            // null, and only an exception while reading it yields an empty string.
            traceId = call.request().header("timestamp");
        } catch (Throwable e1) {
            e1.printStackTrace();
            traceId = "";
        }
        if (mListener instanceof HeaderDataListener)
            callback2UI(false, eventId, new HeaderResponse<T>(traceId, NETWORK_ERROR, "服务器请求失败"));
        else
            callback2UI(false, eventId, new BaseResponse<>(traceId, NETWORK_ERROR, "服务器请求失败"));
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
        BaseResponse result = null;

        String traceId;
        try {
            traceId = response.request().header("timestamp");
        } catch (Throwable e) {
            e.printStackTrace();
            traceId = "";
        }

        // Any status other than 200, including other 2xx codes such as 204, is reported as
        // NETWORK_ERROR and the response is closed.
        if (response.code() != 200) {
            if (mListener instanceof HeaderDataListener)
                callback2UI(false, eventId, new HeaderResponse<T>(traceId, NETWORK_ERROR, "服务器请求失败"));
            else
                callback2UI(false, eventId, new BaseResponse<T>(traceId, NETWORK_ERROR, "服务器请求失败"));
            response.close();
            return;
        }
        if (response.body() == null) {
            if (mListener instanceof HeaderDataListener)
                callback2UI(false, eventId, new HeaderResponse<T>(traceId, NETWORK_ERROR, "服务器请求失败"));
            else
                callback2UI(false, eventId, new BaseResponse<T>(traceId, NETWORK_ERROR, "服务器请求失败"));
            return;
        }

        try {
            // string() reads the whole body into memory and closes it; an IOException here falls
            // into the catch below and is reported as JSON_ERROR.
            String text = response.body().string();
            // T is read from the listener class's direct superclass: a listener class extending a
            // parameterized type such as X<User> yields User, which the TypeReference substitutes
            // for T.
            Type superclassType = mListener.getClass().getGenericSuperclass();
            if (mListener instanceof HeaderDataListener) {
                result = JSONObject.parseObject(text, new TypeReference<HeaderResponse<T>>(getListenerType(superclassType)) {
                });
                ((HeaderResponse) result).headers = response.headers();
            } else
                result = JSONObject.parseObject(text, new TypeReference<BaseResponse<T>>(getListenerType(superclassType)) {
                });

            // Any traceId the server put in the JSON is overwritten with the request's timestamp.
            if (result != null)
                result.traceId = traceId;

        } catch (Throwable e) {
            if (mListener instanceof HeaderDataListener)
                callback2UI(false, eventId, new HeaderResponse<T>(traceId, JSON_ERROR, "数据不合法"));
            else
                callback2UI(false, eventId, new BaseResponse<T>(traceId, JSON_ERROR, "数据不合法"));
            e.printStackTrace();
            return;
        }


        // A parse that yields null, as with an empty body, is still delivered through the success
        // path, with OTHER_ERROR as its code, so onSuccess handlers must check the code.
        if (result != null) {
            callback2UI(true, eventId, result);
        } else {
            if (mListener instanceof HeaderDataListener)
                callback2UI(true, eventId, new HeaderResponse<T>(traceId, OTHER_ERROR, "数据异常"));
            else
                callback2UI(true, eventId, new BaseResponse<T>(traceId, OTHER_ERROR, "数据异常"));
        }
    }

    /**
     * Calls the inner callback before the listener's own method; if the inner callback throws, the
     * exception is caught and logged, and the listener's own method is skipped.
     */
    private void callback2UI(final boolean isSuccess, final int eventId, final BaseResponse result) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mListener != null) {
                        if (isSuccess) {
                            if (mListener.getInnerCallback() != null)
                                mListener.getInnerCallback().onSuccess(eventId, result);

                            if (mListener instanceof HeaderDataListener)
                                ((HeaderDataListener<T>) mListener).onSuccess(eventId, (HeaderResponse<T>) result);
                            else if (mListener != null)
                                mListener.onSuccess(eventId, result);
                        } else {
                            if (mListener.getInnerCallback() != null)
                                mListener.getInnerCallback().onFailure(eventId, result);
                            if (mListener instanceof HeaderDataListener) {
                                ((HeaderDataListener<T>) mListener).onFailure(eventId, (HeaderResponse<T>) result);
                            } else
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
     * Returns the first type argument as it is, even when that argument is itself parameterized; a
     * non-parameterized superclass gives null.
     */
    private Type getListenerType(Type superclass){
        if(superclass instanceof ParameterizedType)
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        else return null;
    }
}
