/*
 * Logs a customer list error's message through Timber under a fixed tag, with no other handling.
 */
package com.tortarel.juhuotong.speed.ui.customer

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

object CustomerListErrorConsumer: Consumer<Throwable>{
    override fun accept(it: Throwable) {
        Timber.tag("123===").d("客户列表走错误逻辑："+it.message)
    }
}
