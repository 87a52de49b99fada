/*
 * Swallows every error, so a failing click stream ends without crashing.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

import io.reactivex.rxjava3.functions.Consumer

/**
 * 忽略点击事件流中的异常
 */
internal object TitleOnlyColorErrorConsumer: Consumer<Throwable> {
    override fun accept(it: Throwable)= Unit
}
