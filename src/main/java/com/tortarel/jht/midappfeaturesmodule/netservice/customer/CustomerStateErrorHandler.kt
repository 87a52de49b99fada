/*
 * Replaces any error in an RxJava Maybe chain with a failed Maybe whose error comes from
 * ParseDataUtils.handleError, given the error and the request held in the shared holder.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request

/**
 * 包名：com.tortarel.jht.midappfeaturesmodule.netservice.customer
 */
class CustomerStateErrorHandler<T, R>(private val request: Ref.ObjectRef<Request>) : Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        // If no response reached a body converter before the failure, the holder still has its
        // earlier value, and that value is what gets passed on.
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
