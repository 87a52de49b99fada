/*
 * Replaces any error with a failed Maybe built by ParseDataUtils.handleError from the Throwable
 * and the request the converter recorded.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request

/**
 * 财务模块--结算单列表
 */
class SettleRecordListErrorHandler<T, R : Any>(private val request: Ref.ObjectRef<Request>) :
    Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        // No fallback value is emitted, and element remains null when no response was received.
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
