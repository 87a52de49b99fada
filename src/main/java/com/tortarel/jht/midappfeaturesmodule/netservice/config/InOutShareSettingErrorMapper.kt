/*
 * Wraps any upstream error in Maybe.error after ParseDataUtils.handleError turns it into the
 * reported error, using the request last stored in the shared ObjectRef, which may be null.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request

class InOutShareSettingErrorMapper<T, R>(
    val request: Ref.ObjectRef<Request?>,
) : Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }

}
