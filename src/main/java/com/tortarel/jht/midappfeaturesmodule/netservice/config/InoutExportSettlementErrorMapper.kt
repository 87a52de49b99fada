/*
 * Turns any upstream Throwable into a failed Maybe through ParseDataUtils.handleError, passing the
 * request from the shared ObjectRef, or null if no response was converted first.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request

class InoutExportSettlementErrorMapper<T, R>(
    val request: Ref.ObjectRef<Request?>,
) : Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }

}
