/*
 * Parses an OkHttp Response into the caller's type T for an RxJava map step, handing the work to
 * the converter factory held by OkHttpUtils with CanEditSentOrderModel as the target class. Before
 * parsing, it records the response's request in a shared ObjectRef, where an error mapper built
 * from the same ref can read it when reporting a failure.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.response.set.CanEditSentOrderModel

import io.reactivex.rxjava3.functions.Function

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Request
import okhttp3.Response

class CanEditSentOrderBodyConverter<T, R>(
    val request: Ref.ObjectRef<Request?>,
    val id: Int,
    val paramsType: IRefParamsType
) :
    Function<Response, T> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(responseBody: Response): T {
        request.element = responseBody.request
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id,
            paramsType,
            request.element!!,
            responseBody,
            CanEditSentOrderModel::class.java
        ) as T
    }
}
