/*
 * Accepts a Throwable and discards it, so an error reaching a subscription that uses it produces
 * no output.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import io.reactivex.rxjava3.functions.Consumer

object TransferDetailOnCreateErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
    }
}
