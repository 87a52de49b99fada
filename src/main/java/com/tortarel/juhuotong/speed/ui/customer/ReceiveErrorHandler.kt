/*
 * Error handler for the add flow. It always closes the loading dialog, then either shows a
 * two-button hint for the customer-limit error or toasts the message. The hint's buttons go to
 * ReceiveTaskCallback, which gets the same effectiveness flag.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * Class: [ReceiveErrorHandler]
 * Description: 处理添加档口流程异常
 */
class ReceiveErrorHandler(private val context: Any,private val isTaskEffective: Ref.BooleanRef) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        DialogJst.stopLoading()
        // Only CustomerLimitCheck's code reaches the dialog; every other error, including a
        // ServerException with another code, becomes a toast.
        if (it is ServerException && it.code == -99999) {
            // The context must be a BaseActivity or a BaseFragment; any other type fails the cast.
            val supportFm = if (context is BaseActivity) {
                context.supportFragmentManager
            } else {
                (context as BaseFragment).childFragmentManager
            }
            DFIosStyleHint.showNow(
                supportFm,
                "温馨提示",
                it.message ?: "",
                "领取档口版3天",
                "联系购买", ReceiveTaskCallback(isTaskEffective,context),true
            )
        } else {
            ToastUtil.getInstance().showToast(it.message)
        }
    }

}
