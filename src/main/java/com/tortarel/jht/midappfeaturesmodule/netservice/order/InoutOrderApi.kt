/*
 * Fetches the inbound/outbound order list and a single order's detail by POSTing JSON to gateway
 * endpoints. Each call builds the body with JsonParamsUtils, chains url, params, build and
 * execute, and hands the result to the caller's OkHttpCallback.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PageRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliveryOrderItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import kotlin.jvm.JvmStatic

/**
- 内容说明：出入库相关功能接口总结
 */
object InoutOrderApi {
    /**
     * 出入库列表
     * @param request
     * @param callback
     */
    @JvmStatic
    fun getInoutOrders(request: OrderSearchRequestModel,
                       callback: OkHttpCallback<ArrayList<DeliveryOrderItemModel>?>) {
        // Besides the request's own fields, a separate "page" entry is built from its page_index
        // and page_size, so callers must set both before calling.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/inout/searchinouts"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam("page", PageRequest(request.page_index, request.page_size)).build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 出入库详情
     */
    @JvmStatic
    fun getInoutDetail(
        ioId: String,
        callback: OkHttpCallback<OrderDetailModel.InoutBean?>
    ) {
        // The bare ioId string is passed as the whole data model rather than under a named key,
        // and the callback's type allows a null detail.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/inout/loadinout"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(ioId)
                    .build())
            .build().execute(callback)
    }
}
