/*
 * Maps any upstream Throwable to a failed Maybe, letting ParseDataUtils.handleError build the
 * error from the throwable and the request held in the shared ObjectRef, which may still be null.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request

class CanEditSentOrderErrorMapper<T, R>(
    val request: Ref.ObjectRef<Request?>,
) : Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
