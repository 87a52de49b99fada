/*
 * Handles the String result of a request for the fragment. On both error and success it first
 * dismisses the activity's progress. An error shows the message it was given as a toast, while
 * success shows a success toast and reloads the list.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest

class DfInputNumberCallback(
        private val activity: BaseActivity,
        private val fragment: CustomerClearAccountListFragment
) : OkHttpCallback<String>() {
    override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
        super.onError(code, errorMessage, id, okHttpRequest)
        activity.dismissProgress()
        ToastUtil.getInstance().showToast(errorMessage)
    }

    /**
     * The response body is never read. getList(true) refreshes the list so that it shows what the
     * server now holds.
     */
    override fun onResponse(code: Int, response: String?, id: Int) {
        activity.dismissProgress()
        ToastUtil.getInstance().showSuccess("设置成功")
        fragment.getList(true)
    }
}
