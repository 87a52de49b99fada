/*
 * Error handler for a Maybe chain that always re-emits the incoming Throwable as Maybe.error.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

object CalCheckoutErrorMapper : Function<Throwable, MaybeSource<out OrderEntity>> {
    override fun apply(it: Throwable): MaybeSource<out OrderEntity> {
        return when (it) {
            is ResponseException -> {
                // Only a ResponseException whose message matches this exact server text is
                // changed. That same exception object gets the user-facing message, and other
                // errors keep their text.
                if (it.message == "关键字重复，请修改关键字") {
                    it.message = "「聚货通」店铺被禁用，请到「PC-店铺设置」启用。"
                }
                return Maybe.error(it)
            }
            else -> Maybe.error(it)
        }
    }
}
