/*
 * Error branch of a request chain. It turns any Throwable into a failed Maybe carrying whatever
 * ParseDataUtils.handleError builds from that throwable and the Request held in the shared Ref.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class ConfirmAssignErrorFunction<T, R>(
    val request: Ref.ObjectRef<Request>
) : Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        // The Ref is read when the failure happens, so it holds a Request only if the paired
        // response function already stored one.
        return Maybe.error(
            ParseDataUtils.handleError(
                it,
                request.element
            )
        )
    }
}
