/*
 * Turns any failure in the stream into Maybe.error, carrying whatever ParseDataUtils.handleError
 * builds from the throwable and the request held in the shared reference.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

internal class SaveCustomerLabelErrorMapper<T : Any?, R : Any?>(
    private val request: Ref.ObjectRef<Request>
) : Function<Throwable, MaybeSource<out T>> {

    override fun apply(it: Throwable): MaybeSource<out T> {
        // The request is read when the failure arrives, so it is whatever was last stored in the
        // reference, by the caller or by a response mapper sharing it.
        return Maybe.error(ParseDataUtils.handleError(it , request.element))
    }
}
