/*
 * Maps any upstream Throwable to a failed Maybe, running it through ParseDataUtils.handleError
 * together with the request currently held in the shared reference.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class ItemApiGetItemTypeError<T, R>(val request: Ref.ObjectRef<Request>) :
    Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        // The reference is read when the error arrives, not when this object is built.
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
