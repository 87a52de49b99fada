/*
 * Maps an OkHttp Response to a parsed PushSettleBillModel result in an RxJava chain. Before
 * parsing, it stores the response's request in a shared Ref.ObjectRef so that an error handler
 * holding the same ref can report which request failed.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.response.PushSettleBillModel

import io.reactivex.rxjava3.functions.Function

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Request
import okhttp3.Response

/**
 * 推送结算明细
 */
class PushSettleBillConverter<T, R : Any>(private val request: Ref.ObjectRef<Request>, private val id: Int, private val p: IRefParamsType) :
    Function<Response, T> {

    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        // This runs before conversion, so the request is recorded even when parsing below throws.
        request.element = it.request
        // The result is cast to T without a runtime check, so the caller's T must match what the
        // factory returns.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, PushSettleBillModel::class.java) as T
    }
}
