/*
 * Replaces any error in the cooperation QR code Maybe with ParseDataUtils.handleError's result,
 * built from the throwable and the request held in the shared holder.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.wechat

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class CooperationQrCodeErrorHandler<T, R>
constructor(private val request: Ref.ObjectRef<Request?>) : Function<Throwable, MaybeSource<out T>> {
    override fun apply(throwable: Throwable): MaybeSource<out T> {
        // The element is null if the failure came before the converter recorded a request.
        return Maybe.error<T>(ParseDataUtils.handleError(throwable, request.element))
    }
}
