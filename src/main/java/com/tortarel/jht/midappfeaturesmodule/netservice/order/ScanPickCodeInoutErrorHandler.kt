/*
 * Turns any error in the stream into a Maybe that fails with whatever ParseDataUtils.handleError
 * returns for it, given the request held in the shared reference.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request

internal class ScanPickCodeInoutErrorHandler<T, R> constructor(
    private val request: Ref.ObjectRef<Request?>)
    : Function<Throwable, MaybeSource<out T>> {

  @Suppress("UNCHECKED_CAST")
  override fun apply(throwable: Throwable): MaybeSource<out T> {
    // request.element is read only when an error arrives, so it holds whatever was stored last, or
    // null if nothing was stored.
    return Maybe.error<T>(ParseDataUtils.handleError(throwable, request.element))
  }
}
