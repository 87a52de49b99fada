/*
 * Converts an OkHttp Response into the caller's type T through the converter factory from
 * OkHttpUtils, with PackModel as the target class. Before converting, it writes the response's
 * request into the shared reference, so any error handler holding the same reference can pass that
 * request on.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.response.order.PackModel

import io.reactivex.rxjava3.functions.Function

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Request
import okhttp3.Response

internal class ScanPickCodeInoutResponseConverter<T, R> constructor(private val request: Ref.ObjectRef<Request?>,
                                                                    private val okHttpId: Int,
                                                                    private val paramsType: IRefParamsType)
    : Function<Response, T> {

  @Suppress("UNCHECKED_CAST")
  @Throws(ResponseException::class, ServerException::class, IOException::class)
  override fun apply(response: Response): T {
    // Stored before the conversion, so the request is kept even when responseBodyConverter throws
    // one of the declared exceptions.
    request.element = response.request
    return OkHttpUtils.getInstance().getConverterFactory().responseBodyConverter(okHttpId, paramsType, request
        .element,
        response,
        PackModel::class.java) as T
  }
}
