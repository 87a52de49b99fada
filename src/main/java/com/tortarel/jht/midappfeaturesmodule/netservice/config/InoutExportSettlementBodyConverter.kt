/*
 * Parses an OkHttp Response into type T for an RxJava map step through the OkHttpUtils converter
 * factory, passing the raw ArrayList class as the target.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException

import io.reactivex.rxjava3.functions.Function

import java.io.IOException
import java.util.ArrayList

import kotlin.jvm.internal.Ref

import okhttp3.Request
import okhttp3.Response

class InoutExportSettlementBodyConverter<T, R>(
    val request: Ref.ObjectRef<Request?>,
    val id: Int,
    val paramsType: IRefParamsType
) :
    Function<Response, T> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(responseBody: Response): T {
        // Recorded before parsing, so an error mapper holding the same ObjectRef can see the
        // request even if the conversion throws.
        request.element = responseBody.request
        // The later !! cannot fail, because element was just set from Response.request, which
        // OkHttp types as non-null.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id,
            paramsType,
            request.element!!,
            responseBody,
            ArrayList::class.java
        ) as T
    }
}
