/*
 * On a successful assign, closes the assign dialog if one exists, reloads the order detail, shows
 * a toast and sets the activity result to RESULT_OK.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.app.Activity

import io.reactivex.rxjava3.functions.Consumer

/**
 * 分派成功
 */
class AssignListSuccessConsumer<T : Any>(private val activity: BookOrderDetailActivity) :
    Consumer<T> {
    override fun accept(it: T) {
        activity.assignListDialog?.dismiss()
        activity.getOrderDetail()
        activity.showToast("操作成功")
        activity.setResult(Activity.RESULT_OK)
    }
}
