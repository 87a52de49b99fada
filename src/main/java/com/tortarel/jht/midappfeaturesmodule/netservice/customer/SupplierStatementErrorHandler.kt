/*
 * Used by SupplierSettleBillListFetcher's onErrorResumeNext, it turns every failure into
 * Maybe.error built by ParseDataUtils.handleError.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request

/**
 * 财务模块--我的对账单Error
 */
class SupplierStatementErrorHandler<T, R : Any>(private val request: Ref.ObjectRef<Request>) :
    Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        // It reads the request recorded by SupplierStatementConverter, which is still null when
        // the failure happened before that converter ran.
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
