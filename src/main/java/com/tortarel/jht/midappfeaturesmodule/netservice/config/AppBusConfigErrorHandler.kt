/*
 * Turns a failure of the business-config request into a Maybe error, built by
 * ParseDataUtils.handleError from the throwable and the request that the response mapper captured.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class AppBusConfigErrorHandler(
    private val request: Ref.ObjectRef<Request>
) : Function<Throwable, MaybeSource<out UserConfigModel>> {

    override fun apply(it: Throwable): MaybeSource<out UserConfigModel> {
        // request.element is still null when the failure comes before any response reached the
        // mapper.
        return Maybe.error(ParseDataUtils.handleError(it, request.element))
    }
}
