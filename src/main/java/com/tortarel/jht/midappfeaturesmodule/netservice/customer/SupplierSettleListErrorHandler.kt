/*
 * Turns any upstream error into Maybe.error, after ParseDataUtils.handleError has combined it with
 * the request that the paired converter recorded.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request

/**
 * 财务模块--我的结算单
 */
class SupplierSettleListErrorHandler<T, R : Any>(private val request: Ref.ObjectRef<Request>) :
    Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        // This never recovers with a value, and the request passed is null if the failure occurred
        // before a response.
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
