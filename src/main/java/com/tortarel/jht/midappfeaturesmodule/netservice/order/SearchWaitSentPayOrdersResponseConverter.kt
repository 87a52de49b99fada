/*
 * Converts an OkHttp Response into the caller's type T through the converter factory from
 * OkHttpUtils. It first writes the response's request into the shared reference, so an error
 * handler holding that reference can use it.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException

import io.reactivex.rxjava3.functions.Function

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Request
import okhttp3.Response

internal class SearchWaitSentPayOrdersResponseConverter<T, R> constructor(
    private val request: Ref.ObjectRef<Request?>,
    private val okHttpId: Int,
    private val paramsType: IRefParamsType)
    : Function<Response, T> {

  @Suppress("UNCHECKED_CAST")
  @Throws(ResponseException::class, ServerException::class, IOException::class)
  override fun apply(response: Response): T {
    request.element = response.request
    // Only the raw ResponseModel class goes in this argument; the list element type appears only
    // in the generic signature of a params type such as SearchWaitSentPayOrdersParamsType.
    return OkHttpUtils.getInstance().getConverterFactory().responseBodyConverter(okHttpId, paramsType, request
        .element,
        response,
        ResponseModel::class.java) as T
  }
}
