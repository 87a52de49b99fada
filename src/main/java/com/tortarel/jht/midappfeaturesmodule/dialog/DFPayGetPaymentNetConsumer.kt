/*
 * Collects the results of two requests, a payment-method list and a fund balance, into Ref holders
 * that the consumer instances share. Each call stores its value and increments the shared
 * netCount. When the count reaches 2 and the activity still exists, loading stops and the list is
 * copied into mOldPaymentList. The list is then passed to setShowPay, and the change-payment
 * dialog opens if requested.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.FundModel
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.internal.Ref

internal class DFPayGetPaymentNetConsumer(
    private val paymentList: Ref.ObjectRef<ArrayList<PaymentModel>?>,
    private val pay: DFPay,
    private val netCount: Ref.IntRef,
    private val isShowChangeDialog: Boolean
) : Consumer<Any> {
    override fun accept(it: Any) {
        if (it is ArrayList<*>) {
            paymentList.element = (it as? ArrayList<PaymentModel>) ?: arrayListOf()
        } else if (it is FundModel) {
            pay.mBalance = it.amount ?: ""
        }
        // Every call is counted, whatever its type, so any second result triggers the completion
        // step.
        netCount.element++
        if (null == pay.activity) {
            return
        }
        // Both the payment list and the balance requests have finished
        if (netCount.element == 2) {
            DialogJst.stopLoading()
            pay.mOldPaymentList.clear()
            // The completion step needs a list to have arrived by the time the count reaches 2;
            // otherwise the !! throws.
            pay.mOldPaymentList.addAll(paymentList.element!!)
            pay.setShowPay(paymentList.element!!)
            if (isShowChangeDialog) {
                pay.showDFChangShowPayment()
            }
        }
    }
}
