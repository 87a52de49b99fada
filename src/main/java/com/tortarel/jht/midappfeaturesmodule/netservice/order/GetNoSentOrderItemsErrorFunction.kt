/*
 * Error step for the unsent-items request. It wraps each Throwable in Maybe.error after
 * ParseDataUtils.handleError has combined it with the Request held in the shared Ref.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class GetNoSentOrderItemsErrorFunction<T, R>(
    val request: Ref.ObjectRef<Request>
) : Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        // If no response was seen, the Ref still holds its initial value when it is read here.
        return Maybe.error(
            ParseDataUtils.handleError(
                it,
                request.element
            )
        )
    }
}
