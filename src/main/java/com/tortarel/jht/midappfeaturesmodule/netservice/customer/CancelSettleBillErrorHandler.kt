/*
 * Turns any upstream error into a failed Maybe carrying what ParseDataUtils.handleError builds
 * from the throwable and the request held in the holder.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class CancelSettleBillErrorHandler<T : Any, R : Any>(private val request: Ref.ObjectRef<Request?>) : Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        // The holder still reads null if no converter stored a request before the failure
        // happened.
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
