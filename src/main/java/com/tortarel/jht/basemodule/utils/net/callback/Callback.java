package com.tortarel.jht.basemodule.utils.net.callback;

import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;

import okhttp3.Response;

/**
 * 回调基类
 */
public abstract class Callback<T> {

    /**
     * failedMessage可能返回null
     *
     * @param code
     * @param failedMessage
     * @param id
     * @param okHttpRequest
     */
    public void onError(int code, String failedMessage, int id, OkHttpRequest okHttpRequest) {
        // Toasts only when a request is given and its builder asks for toasts. failedMessage is
        // passed on unchecked and may be null.
        if (okHttpRequest != null && okHttpRequest.okHttpRequestBuilder.getIsShowToast()) {
            ToastUtil.getInstance().showToast(failedMessage);
        }
    }

    /**
     * 返回结果，T对象
     *
     * @param t
     */
    public abstract void onResponse(int code, T t, int id);

    /**
     * 开始请求调用
     *
     * @param id
     */
    public void onBefore(int id) {
    }

    /**
     * 请求结束调用
     *
     * @param id
     */
    public void onAfter(int id) {
    }

    /**
     * 进度回调
     *
     * @param progress
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * 解析Response
     *
     * @param response
     * @param id
     * @param okHttpRequest
     * @return
     * @throws Exception
     */
    public abstract T parseNetworkResponse(Response response, int id, OkHttpRequest okHttpRequest) throws Exception;
}
