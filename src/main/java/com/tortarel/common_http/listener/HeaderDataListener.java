package com.tortarel.common_http.listener;

import com.tortarel.common_http.model.base.BaseResponse;
import com.tortarel.common_http.model.base.HeaderResponse;

/**
 * 内嵌回调接口
 *
 * @param <T>
 */
public abstract class HeaderDataListener<T> extends DataListener<T> {
    /**
     * @param taskId   请求任务Id
     * @param response 响应结果
     */
    public abstract void onSuccess(int taskId, HeaderResponse<T> response);

    /**
     * @param taskId   请求任务Id
     * @param response 响应结果
     */
    public abstract void onFailure(int taskId, HeaderResponse<T> response);

    /**
     * Left empty so subclasses only have to implement the HeaderResponse overloads. A plain
     * BaseResponse delivered here is ignored.
     */
    @Override
    public void onSuccess(int taskId, BaseResponse<T> response) {
    }

    @Override
    public void onFailure(int taskId, BaseResponse<T> response) {
    }

}
