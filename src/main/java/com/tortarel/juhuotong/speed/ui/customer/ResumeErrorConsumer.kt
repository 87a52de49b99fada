/*
 * RxJava error consumer that accepts any Throwable and takes no action.
 */
package com.tortarel.juhuotong.speed.ui.customer

import io.reactivex.rxjava3.functions.Consumer

object ResumeErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        //忽略异常
    }
}
