/*
 * Parses an OkHttp Response into type T for an RxJava map step through the OkHttpUtils converter
 * factory, passing the raw ArrayList class as the target type.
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

class LedgerExportSettlementBodyConverter<T, R>(
    val request: Ref.ObjectRef<Request?>,
    val id: Int,
    val paramsType: IRefParamsType
) :
    Function<Response, T> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(responseBody: Response): T {
        // Set before parsing, so an error mapper sharing this ObjectRef still gets the request
        // when the conversion below throws; the later !! holds because Response.request is
        // non-null in OkHttp.
        request.element = responseBody.request
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id,
            paramsType,
            request.element!!,
            responseBody,
            ArrayList::class.java
        ) as T
    }
}
