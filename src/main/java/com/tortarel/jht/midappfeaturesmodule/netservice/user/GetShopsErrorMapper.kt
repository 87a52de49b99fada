/*
 * Replaces a stream error with a failed Maybe whose error comes from ParseDataUtils.handleError on
 * the throwable and stored request.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class GetShopsErrorMapper<T, R>(
    private val request: Ref.ObjectRef<Request>
) : Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        // The ref is read at error time, so it holds the request a converter saved before failing.
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
