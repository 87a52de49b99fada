/*
 * Handles the results of two requests through one instance: an ArrayList is taken as the
 * payment-method list, and a FundModel supplies the balance. netCount counts the responses in
 * either order; when it reaches exactly 2, loading stops, mPaymentList is filled (dropping balance
 * payment when the balance is zero and the price is not negative), and a copy goes to
 * mOldPaymentList before the default list and UI are built.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.kotlin.parseDouble
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.FundModel
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * 请求回调
 */
class PaymentNetConsumer(
    private val paymentList: Ref.ObjectRef<ArrayList<PaymentModel>>,
    private val payAll: DFPayAll,
    private val netCount: Ref.IntRef
) :
    Consumer<Any> {
    override fun accept(it: Any) {
        if (it is ArrayList<*>) {
            paymentList.element = it as ArrayList<PaymentModel>
        } else if (it is FundModel) {
            payAll.mBalance = it.amount ?: ""
        }

        // The response is counted even when the activity is gone, so the check below only skips
        // the UI work.
        netCount.element++

        if (payAll.activity == null) {
            return
        }

        // 支付方式与余额两个请求都返回后再刷新列表
        if (netCount.element == 2) {
            DialogJst.stopLoading()
            paymentList.element
                .filterNot {
                    it.name == "余额支付" && payAll.mBalance.parseDouble() == 0.0 && !payAll.mShowPrice.contains("-")
                }.forEach {
                    payAll.mPaymentList.add(it)
                }

            // mOldPaymentList keeps a snapshot of the filtered list.
            payAll.mOldPaymentList.clear()
            payAll.mOldPaymentList.addAll(payAll.mPaymentList)

            payAll.dowDefaultShowList()
            payAll.handleAddPaymentUi()

        }
    }
}
