/*
 * Turns a failure of the save-required-fields request into a Maybe error, built by
 * ParseDataUtils.handleError from the throwable and the captured request.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class SaveCusRequiredFieldsErrorHandler(
    private val request: Ref.ObjectRef<Request>
) : Function<Throwable, MaybeSource<out Any>> {

    override fun apply(t: Throwable): MaybeSource<out Any> {

        // request.element is still null if the failure comes before any response was mapped.
        return Maybe.error(ParseDataUtils.handleError(t, request.element))

    }
}
