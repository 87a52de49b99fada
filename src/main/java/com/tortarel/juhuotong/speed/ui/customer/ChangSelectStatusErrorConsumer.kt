/*
 * Accepts a Throwable and does nothing with it, so the error goes unreported.
 */
package com.tortarel.juhuotong.speed.ui.customer

import io.reactivex.rxjava3.functions.Consumer

class ChangSelectStatusErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Errors are ignored
    }
}
