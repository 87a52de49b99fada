/*
 * Passes a PaymentModel list through unchanged, but ends the stream with a ServerException when
 * the list is empty.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel
import io.reactivex.rxjava3.functions.Function

/**
 * 空的支付类型，异常处理
 */
internal object EmptyPaymentCheck :
    Function<ArrayList<PaymentModel>, ArrayList<PaymentModel>> {
    override fun apply(it: ArrayList<PaymentModel>): ArrayList<PaymentModel> {
        // Throwing inside apply is how an RxJava operator fails the stream; a list with entries is
        // returned as given.
        if (it.isEmpty()) throw ServerException(-99999, "此账号未绑定支付方式，请到【员工管理】绑定支付方式！")
        return it
    }
}
