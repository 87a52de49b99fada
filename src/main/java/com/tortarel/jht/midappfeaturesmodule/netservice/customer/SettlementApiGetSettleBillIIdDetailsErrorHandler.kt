/*
 * Wraps any failure of the bill-detail request into Maybe.error, passing the error and the shared
 * holder's Request to ParseDataUtils.handleError.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class SettlementApiGetSettleBillIIdDetailsErrorHandler<T, R> constructor(
    private val request: Ref.ObjectRef<Request>
) : Function<Throwable, MaybeSource<out T>> {
    /**
     * The holder reads null if no converter has stored a request yet.
     */
    override fun apply(it: Throwable): MaybeSource<out T> {
        return Maybe.error(
            ParseDataUtils.handleError(
                it,
                request.element
            )
        )
    }
}
