/*
 * On each accepted event, shows a toast only when the row was built with isBeginArStatus true;
 * otherwise it returns without doing anything.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.utils.ToastUtil

import io.reactivex.rxjava3.functions.Consumer

/**
 * 是期初应收
 */
class ConvertBeginArToastConsumer(isBeginArStatus: Boolean) : Consumer<Unit> {
    private val isBeginArStatus: Boolean
    override fun accept(unit: Unit) {
        if (!isBeginArStatus) {
            return
        }
        ToastUtil.getInstance().showToast("该单据为初始欠款")
    }

    init {
        this.isBeginArStatus = isBeginArStatus
    }
}
