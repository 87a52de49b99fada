/*
 * Handles the result of a clear-account payment request. If the server sets needConfirm and
 * skipOverpayCheck is false, it shows a cancel/confirm hint with the server's warning. The confirm
 * button of that hint calls handleClearAccount(true). Otherwise it reports that payment was
 * received and opens the success screen with the settlement id. It then notifies DFPay's callback
 * and dismisses the dialog.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.CustomerClearAccountPayModel
import com.tortarel.jht.midappfeaturesmodule.ui.CommonPaySuccessActivity
import io.reactivex.rxjava3.functions.Consumer

internal class DFPayHandleClearAccountConsumer(
    private val skipOverpayCheck: Boolean,
    private val pay: DFPay
) : Consumer<CustomerClearAccountPayModel> {
    override fun accept(it: CustomerClearAccountPayModel) {
        DialogJst.stopLoading()
        // A null needConfirm counts as false and goes straight to the success path.
        if (it.needConfirm == true && !skipOverpayCheck) {
            DFIosStyleHint.showNow(
                pay.childFragmentManager,
                it.warning ?: "",
                "取消",
                "确认",
                DFPayClearAccountCallback(pay)
            )
        } else {
            ToastUtil.getInstance().showSuccess("收款成功")
            CommonPaySuccessActivity.startActivity4CustomerClearAccount(
                pay.context,
                it.settlementId ?: ""
            )
            // mCallback may be null; the dialog is dismissed either way.
            pay.mCallback?.callback()
            pay.dismiss()
        }
    }
}
