/*
 * Maps any upstream throwable to Maybe.error, wrapping it with ParseDataUtils.handleError together
 * with the request currently held in the shared reference.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

internal class SaveUserCustomerLabelsErrorMapper<T : Any?, R : Any?>(
    private val request: Ref.ObjectRef<Request>
) : Function<Throwable, MaybeSource<out T>> {

    override fun apply(it: Throwable): MaybeSource<out T> {
        // The request is read at failure time, so it reflects whatever the caller or a response
        // mapper sharing this reference last stored.
        return Maybe.error(ParseDataUtils.handleError(it , request.element))
    }
}
