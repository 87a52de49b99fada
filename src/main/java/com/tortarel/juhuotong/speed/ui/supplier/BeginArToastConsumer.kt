/*
 * Shows a fixed toast on each Unit event, but only when built with isBeginArStatus true; otherwise
 * every event does nothing.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import com.tortarel.jht.basemodule.utils.ToastUtil

import io.reactivex.rxjava3.functions.Consumer

class BeginArToastConsumer(private val isBeginArStatus: Boolean) : Consumer<Unit> {
    override fun accept(it: Unit) {
        if (!isBeginArStatus) {
            return
        }
        ToastUtil.getInstance().showToast("该单据为初始欠款")
    }
}
