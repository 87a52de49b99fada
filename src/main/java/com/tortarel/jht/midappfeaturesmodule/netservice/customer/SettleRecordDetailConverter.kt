/*
 * Maps a Response to a parsed SettleRecordDetailModel result for an RxJava chain. It first records
 * the originating request in the shared ref, which a matching error handler later reads.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SettleRecordDetailModel

import io.reactivex.rxjava3.functions.Function

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Request
import okhttp3.Response

/**
 * 财务模块--结算单明细
 */
class SettleRecordDetailConverter<T, R : Any>(private val request: Ref.ObjectRef<Request>, private val id: Int, private val p: IRefParamsType) :
    Function<Response, T> {

    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        // The assignment must precede conversion so that a parse failure can still be reported
        // with its request.
        request.element = it.request
        // The cast to T is unchecked at runtime, and id and p are passed to the factory unchanged.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, SettleRecordDetailModel::class.java) as T
    }
}
