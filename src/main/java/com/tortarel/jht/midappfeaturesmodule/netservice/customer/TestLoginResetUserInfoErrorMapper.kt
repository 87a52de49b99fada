/*
 * Replaces any upstream error with Maybe.error of the value ParseDataUtils.handleError builds from
 * the throwable and the request in the shared reference.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

internal class TestLoginResetUserInfoErrorMapper<T : Any?, R : Any?>(
    private val request: Ref.ObjectRef<Request>
) : Function<Throwable, MaybeSource<out T>> {

    override fun apply(it: Throwable): MaybeSource<out T> {
        // The request is read only when the error arrives, so it is whatever the caller or a
        // response mapper sharing this reference last stored.
        return Maybe.error(ParseDataUtils.handleError(it , request.element))
    }
}
