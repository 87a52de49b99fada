/*
 * Turns a pipeline error into an error-only Maybe carrying the Throwable that
 * ParseDataUtils.handleError builds from that error and the stored request.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request

public class ExportSettlementListErrorHandler<T, R>(private val request: Ref.ObjectRef<Request?>) :
    Function<Throwable, MaybeSource<out T>> {
    override fun apply(throwable: Throwable): MaybeSource<out T> {
        // The request is read at failure time, so it is null if nothing stored one.
        return Maybe.error(ParseDataUtils.handleError(throwable, request.element) as Throwable)
    }
}
