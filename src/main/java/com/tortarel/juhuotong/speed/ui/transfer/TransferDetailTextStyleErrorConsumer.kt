/*
 * Accepts a Throwable with an empty body, so errors routed here are dropped without any output.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import io.reactivex.rxjava3.functions.Consumer

object TransferDetailTextStyleErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
    }

}
