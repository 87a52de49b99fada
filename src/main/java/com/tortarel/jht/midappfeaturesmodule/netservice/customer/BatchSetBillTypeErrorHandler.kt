/*
 * Maps any stream error to a Maybe error built by ParseDataUtils.handleError, together with the
 * request held in the shared Ref.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

private class BatchSetBillTypeErrorHandler<T : Any, R : T>(private val request: Ref.ObjectRef<Request>) :
    Function<Throwable, MaybeSource<T>> {
    override fun apply(t: Throwable): MaybeSource<T> {
        // The Ref is read when the error arrives, not at construction, so it gives the last
        // request the converter stored.
        return Maybe.error(ParseDataUtils.handleError(t, request.element))
    }
}
