/*
 * Error consumer that accepts any throwable and takes no action on it.
 */
package com.tortarel.juhuotong.speed.ui.customer

import io.reactivex.rxjava3.functions.Consumer

/**
 * Class: [EnsureErrorConsumer]
 */
object EnsureErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
    }
}
