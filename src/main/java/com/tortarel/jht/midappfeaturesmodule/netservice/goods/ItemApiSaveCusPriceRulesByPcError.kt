/*
 * Converts any upstream Throwable into a failed Maybe by handing it to ParseDataUtils.handleError
 * along with the request held in the shared reference.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class ItemApiSaveCusPriceRulesByPcError<T, R>(val request: Ref.ObjectRef<Request>) :
    Function<Throwable, MaybeSource<out T>> {
    override fun apply(it: Throwable): MaybeSource<out T> {
        // The reference is read at failure time, so it carries the latest stored request.
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
