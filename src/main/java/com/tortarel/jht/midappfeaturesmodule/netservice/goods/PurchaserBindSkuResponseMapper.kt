/*
 * Maps an HTTP response to a parsed result. It records the response's request in a holder shared
 * with the matching error mapper, then passes the response to the shared converter factory with
 * JSONObject as the target.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.alibaba.fastjson.JSONObject
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType

import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request
import okhttp3.Response

class PurchaserBindSkuResponseMapper<T, R>(
    request: Ref.ObjectRef<Request>,
    id: Int,
    paramsType: IRefParamsType
) : Function<Response, T> {
    private val paramsType: IRefParamsType
    private val request: Ref.ObjectRef<Request>
    private val id: Int
    override fun apply(response: Response): T {
        // The request is stored before conversion so that, if conversion throws, the error mapper
        // still sees this request.
        request.element = response.request
        return OkHttpUtils.getInstance().converterFactory
            .responseBodyConverter(id, paramsType, request.element, response, JSONObject::class.java) as T
    }

    init {
        this.request = request
        this.id = id
        this.paramsType = paramsType
    }
}
