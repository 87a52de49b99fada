/*
 * RxJava error consumer that accepts any Throwable and does nothing with it.
 */
package com.tortarel.juhuotong.speed.ui.customer

import io.reactivex.rxjava3.functions.Consumer

object MoreMenuErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        //忽略异常
    }
}
