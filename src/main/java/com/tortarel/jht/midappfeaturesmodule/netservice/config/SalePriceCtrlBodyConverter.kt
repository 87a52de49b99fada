/*
 * Rx map step that turns an OkHttp Response into type T by calling the OkHttpUtils converter
 * factory with SalePriceCtrlModel as the target class. The final cast is unchecked, so T must
 * match what the factory returns.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.response.SalePriceCtrlModel

import io.reactivex.rxjava3.functions.Function

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Request
import okhttp3.Response

class SalePriceCtrlBodyConverter<T, R>(
    val request: Ref.ObjectRef<Request?>,
    val id: Int,
    val paramsType: IRefParamsType
) :
    Function<Response, T> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(responseBody: Response): T {
        // Written first, so an error mapper sharing this ObjectRef sees the request even when
        // parsing throws; the !! below holds because Response.request is non-null in OkHttp.
        request.element = responseBody.request
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id,
            paramsType,
            request.element!!,
            responseBody,
            SalePriceCtrlModel::class.java
        ) as T
    }
}
