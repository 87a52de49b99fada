/*
 * Error consumer that accepts every Throwable and does nothing with it.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import io.reactivex.rxjava3.functions.Consumer

object ChangSelectStatusErrorConsumer: Consumer<Throwable> {
    override fun accept(it: Throwable) {}
}
