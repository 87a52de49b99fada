/*
 * RxJava error consumer that ignores every Throwable it receives, taking no action.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import io.reactivex.rxjava3.functions.Consumer

object SupplierErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
    }
}
