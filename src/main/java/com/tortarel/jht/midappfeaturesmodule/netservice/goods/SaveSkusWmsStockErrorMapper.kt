/*
 * Converts any failure in a request pipeline into an error Maybe, built by
 * ParseDataUtils.handleError from the failure and the request in a shared holder.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request

class SaveSkusWmsStockErrorMapper<T, R>(
    request: Ref.ObjectRef<Request>
) : Function<Throwable, MaybeSource<out T>> {
    private val request: Ref.ObjectRef<Request>
    override fun apply(throwable: Throwable): MaybeSource<out T> {
        // The holder is read at failure time, so it gives whatever request was last stored in it,
        // or null if nothing was stored.
        return Maybe.error(ParseDataUtils.handleError(throwable, request.element))
    }

    init {
        this.request = request
    }
}
