/*
 * On a successful gift request, closes the loading dialog and shows a one-button notice through
 * the activity's or fragment's fragment manager; the emitted value is ignored.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.utils.DialogJst
import io.reactivex.rxjava3.functions.Consumer

/**
 * Class: [ReceiveSuccessConsumer]
 */
class ReceiveSuccessConsumer(private val context: Any) : Consumer<Any?> {
    override fun accept(it: Any?) {
        DialogJst.stopLoading()
        // Same context rule as ReceiveErrorHandler: it must be a BaseActivity or a BaseFragment.
        val supportFm = if (context is BaseActivity) {
            context.supportFragmentManager
        } else {
            (context as BaseFragment).childFragmentManager
        }
        DFIosStyleHint.showIKnow(supportFm, "领取成功，请退出重新登录生效！")

    }

}
