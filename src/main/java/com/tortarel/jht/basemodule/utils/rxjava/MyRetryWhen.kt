/*
 * Used with retryWhen: an IOException, or an error caused by one, emits a one-second timer, which
 * resubscribes upstream, up to maxRetries times; any other error ends the stream.
 */
package com.tortarel.jht.basemodule.utils.rxjava

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * retryWhen 用：网络错误（IOException，或以它为原因的异常）时隔一秒重试，最多 maxRetries 次；
 * 服务端返回的业务错误不重试
 */
class MyRetryWhen(private val maxRetries: Int) : Function<Observable<Throwable>, ObservableSource<*>> {
    override fun apply(errors: Observable<Throwable>): ObservableSource<*> {
        var retryCount = 0
        return errors.flatMap { error ->
            if ((error is IOException || error.cause is IOException) && retryCount++ < maxRetries) {
                Observable.timer(1, TimeUnit.SECONDS)
            } else {
                Observable.error<Long>(error)
            }
        }
    }
}
