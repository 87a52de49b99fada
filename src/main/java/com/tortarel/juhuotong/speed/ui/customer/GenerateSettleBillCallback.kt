/*
 * Handles the server reply to a settlement-bill request by first hiding the activity's progress
 * indicator. On success, it opens the statement detail screen with the returned send flag and bill
 * id. On a non-success reply, it shows a two-button hint with the server message, and the right
 * button opens the same detail screen anyway. On a transport error, it shows the message in a
 * toast.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.GenerateAccountStatementModel

/**
 * 生成对账单
 */
class GenerateSettleBillCallback(private val activity: BaseActivity?, fragment: CustomerClearAccountListFragment?) : OkHttpCallback<GenerateAccountStatementModel>() {
    private val fragment: CustomerClearAccountListFragment?
    override fun onResponse(code: Int, response: GenerateAccountStatementModel, id: Int) {
        activity!!.dismissProgress()
        if (response.isSuccess()) {
            fragment!!.gotoCustomerAccountStatementDetailActivity(response.isSend(), response.settleBillId ?: "")
        } else {
            // A null msg or settleBillId becomes an empty string here rather than failing.
            DFIosStyleHint.showNow(fragment!!.childFragmentManager, response.msg ?: "", "取消", "我知道了",
                    object : DFIosStyleHint.Callback {
                        override fun rightClick() {
                            fragment.gotoCustomerAccountStatementDetailActivity(response.isSend(), response.settleBillId ?: "")
                        }
                    })
        }
    }

    override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest) {
        super.onError(code, errorMessage, id, okHttpRequest)
        activity!!.dismissProgress()
        ToastUtil.getInstance().showToast(errorMessage ?: "")
    }

    init {
        this.fragment = fragment
    }
}
