/*
 * Maps an HTTP response to a parsed result. It records the response's request in a holder shared
 * with the error mapper, then passes the response to the shared converter factory with Any as the
 * target.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType

import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request
import okhttp3.Response

class SaveSkuMapResponseMapper<T, R>(
    request: Ref.ObjectRef<Request>,
    id: Int,
    paramsType: IRefParamsType
) : Function<Response, T> {
    private val paramsType: IRefParamsType
    private val request: Ref.ObjectRef<Request>
    private val id: Int
    override fun apply(response: Response): T {
        // The request is stored first, so a conversion failure still leaves it available for error
        // handling.
        request.element = response.request
        return OkHttpUtils.getInstance().converterFactory
            .responseBodyConverter(id, paramsType, request.element, response, Any::class.java) as T
    }

    init {
        this.request = request
        this.id = id
        this.paramsType = paramsType
    }
}
