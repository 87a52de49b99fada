/*
 * Maps a Response into a ResponseModel-wrapped result in an RxJava chain. It stores the response's
 * request in the shared ref first, for use by a matching error handler.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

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

/**
 * 财务模块--我的结算单
 */
class SupplierSettleListConverter<T, R : Any>(private val request: Ref.ObjectRef<Request>, private val id: Int, private val p: IRefParamsType) :
    Function<Response, T> {

    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        // This happens before conversion, so a parse exception can still be reported with the
        // request.
        request.element = it.request
        // Only the raw ResponseModel class is given, so the inner model type must come from id or
        // p, and the cast to T is unchecked.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, ResponseModel::class.java) as T
    }
}
