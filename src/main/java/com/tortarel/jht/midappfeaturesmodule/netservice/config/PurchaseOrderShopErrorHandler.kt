/*
 * Wraps any Throwable in an error Maybe built by ParseDataUtils.handleError, together with the
 * request currently in the shared holder; it matches the function shape Maybe.onErrorResumeNext
 * expects.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class PurchaseOrderShopErrorHandler<T, R> constructor(Request: Ref.ObjectRef<Request?>) :
    Function<Throwable, MaybeSource<out T>> {
    /**
     * The holder is dereferenced at error time, so a request written into it later by a converter
     * sharing it is visible here.
     */
    private val request: Ref.ObjectRef<Request?> = Request
    override fun apply(it: Throwable): MaybeSource<out T> {
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
