/*
 * Consumer of Unit events that ignores every event it receives.
 */
package com.tortarel.juhuotong.speed.ui.handover

import io.reactivex.rxjava3.functions.Consumer

internal object HandoverSearchInitEventConsumer : Consumer<Unit> {
    override fun accept(it: Unit) {
    }
}
