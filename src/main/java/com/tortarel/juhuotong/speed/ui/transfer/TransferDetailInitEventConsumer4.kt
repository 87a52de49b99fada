/*
 * Accepts a Unit emission and does nothing with it, so a subscription using it ignores the event.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import io.reactivex.rxjava3.functions.Consumer

object TransferDetailInitEventConsumer4 : Consumer<Unit> {
    override fun accept(it: Unit) {
    }
}
