/*
 * A Consumer whose accept ignores every value it receives, doing nothing.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import io.reactivex.rxjava3.functions.Consumer

internal object TestLoginResetUserInfoNoOpConsumer : Consumer<Any> {

    @Throws(Throwable::class)
    override fun accept(t: Any) {

    }
}
