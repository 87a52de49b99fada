/*
 * Swallows every throwable handed to it, since accept has an empty body; errors routed here are
 * silently ignored.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import io.reactivex.rxjava3.functions.Consumer

internal object TestLoginResetUserInfoErrorConsumer : Consumer<Throwable> {

    @Throws(Throwable::class)
    override fun accept(throwable: Throwable) {
    }
}
