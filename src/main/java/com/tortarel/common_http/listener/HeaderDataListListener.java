/*
 * List callback whose abstract methods take HeaderListResponse, so implementations also see the
 * response headers; the inherited BaseListResponse overloads are left empty.
 */
package com.tortarel.common_http.listener;

import com.tortarel.common_http.model.base.BaseListResponse;
import com.tortarel.common_http.model.base.HeaderListResponse;

/*
 * 网络回调，内嵌回调接口
 * */
public abstract class HeaderDataListListener<T> extends DataListListener<T> {

    /**
     * @param taskId   请求任务Id
     * @param response list响应结果
     */
    public abstract void onSuccess(int taskId, HeaderListResponse<T> response);

    /**
     * @param taskId   请求任务Id
     * @param response list响应结果
     */
    public abstract void onFailure(int taskId, HeaderListResponse<T> response);

    /**
     * Overloads are chosen by static type, so a call that passes a BaseListResponse-typed value
     * lands here and does nothing, even when the object is a HeaderListResponse.
     */
    @Override
    public void onSuccess(int taskId, BaseListResponse<T> response) {
    }

    @Override
    public void onFailure(int taskId, BaseListResponse<T> response) {
    }

}
