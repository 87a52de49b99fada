/*
 * Turns any Throwable from a Maybe chain into an error Maybe built by ParseDataUtils.handleError,
 * which also receives the request last stored in the shared holder; its signature fits
 * Maybe.onErrorResumeNext.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class InOutShareSettingErrorHandler<T, R> constructor(Request: Ref.ObjectRef<Request?>) :
    Function<Throwable, MaybeSource<out T>> {
    /**
     * The holder is read only when an error arrives, so it reflects a request stored after
     * construction by other code holding the same reference.
     */
    private val request: Ref.ObjectRef<Request?> = Request
    override fun apply(it: Throwable): MaybeSource<out T> {
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
