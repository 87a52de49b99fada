/*
 * Turns any upstream error into a failed Maybe by passing it to ParseDataUtils.handleError
 * together with the request that the paired converter recorded.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request

/**
 * 推送结算明细
 */
class PushSettleBillErrorHandler<T, R : Any>(private val request: Ref.ObjectRef<Request>) :
    Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        // This never resumes with a value, and element is still null if no response arrived.
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
