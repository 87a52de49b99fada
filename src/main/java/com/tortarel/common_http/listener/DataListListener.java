/*
 * Abstract callback for requests that answer with a list: the caller gets the task id with a
 * BaseListResponse on success or failure, and may hold another listener in innerCallback.
 */
package com.tortarel.common_http.listener;

import com.tortarel.common_http.model.base.BaseListResponse;

/*
 * 网络回调，内嵌回调接口
 * */
public abstract class DataListListener<T> {
    /**
     * Public and null until set; this class only stores and returns it.
     */
    public DataListListener<T> innerCallback;

    public void setInnerCallback(DataListListener<T> innerCallback) {
        this.innerCallback = innerCallback;
    }

    public DataListListener<T> getInnerCallback() {
        return this.innerCallback;
    }

    /**
     * @param taskId   请求任务Id
     * @param response list响应结果
     */
    public abstract void onSuccess(int taskId, BaseListResponse<T> response);

    /**
     * @param taskId   请求任务Id
     * @param response list响应结果
     */
    public abstract void onFailure(int taskId, BaseListResponse<T> response);

}
