package com.tortarel.juhuotong.speed.ui.customer

import io.reactivex.rxjava3.functions.Consumer

/**
 * Swallows every error from the subscription, so a failure produces no crash and no message.
 */
object InitRxBusErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        // Errors from the event subscription are ignored
    }
}
