/*
 * Maps any upstream Throwable to an error Maybe, using ParseDataUtils.handleError with the request
 * found in the shared holder; it fits the Maybe.onErrorResumeNext signature.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class SelfOrderShopErrorHandler<T, R> constructor(Request: Ref.ObjectRef<Request?>) :
    Function<Throwable, MaybeSource<out T>> {
    /**
     * The holder is read lazily in apply, so it sees whatever request was last stored by any code
     * sharing this reference.
     */
    private val request: Ref.ObjectRef<Request?> = Request
    override fun apply(it: Throwable): MaybeSource<out T> {
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
