package com.tortarel.common_http.listener;

import com.tortarel.common_http.model.base.BaseResponse;

/**
 * 内嵌回调接口
 *
 * @param <T>
 */
public abstract class DataListener<T> {
    /**
     * Holds one nested callback. Setting it replaces the previous one, and it stays null until
     * set.
     */
    public DataListener<T> innerCallback;

    public void setInnerCallback(DataListener<T> innerCallback) {
        this.innerCallback = innerCallback;
    }

    public DataListener<T> getInnerCallback() {
        return this.innerCallback;
    }

    /**
     * @param taskId   请求任务Id
     * @param response 响应结果
     */
    public abstract void onSuccess(int taskId, BaseResponse<T> response);

    /**
     * @param taskId   请求任务Id
     * @param response 响应结果
     */
    public abstract void onFailure(int taskId, BaseResponse<T> response);

}
