/*
 * Converts any order-notice QR code failure into Maybe.error of ParseDataUtils.handleError's
 * output, built from the throwable and the held request.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.wechat

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

class OrderNoticeQrCodeErrorHandler<T, R>
constructor(private val request: Ref.ObjectRef<Request?>) : Function<Throwable, MaybeSource<out T>> {
    override fun apply(throwable: Throwable): MaybeSource<out T> {
        // If no response arrived, the converter never wrote the holder and element stays null.
        return Maybe.error<T>(ParseDataUtils.handleError(throwable, request.element))
    }
}
