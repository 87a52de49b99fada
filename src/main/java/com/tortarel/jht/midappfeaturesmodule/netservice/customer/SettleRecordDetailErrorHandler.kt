/*
 * Converts every upstream Throwable into Maybe.error, after ParseDataUtils.handleError has
 * processed it with the request stored by the paired converter.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request

/**
 * 财务模块--结算单明细
 */
class SettleRecordDetailErrorHandler<T, R : Any>(private val request: Ref.ObjectRef<Request>) :
    Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        // It always ends the stream with an error, and request.element is null if the failure came
        // before any response.
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
