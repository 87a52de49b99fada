/*
 * Passes a customer-state model through unchanged unless its over-limit flag is true, in which
 * case the stream fails with a ServerException.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CusUserStateModel
import io.reactivex.rxjava3.functions.Function

/**
 * Class: [CustomerLimitCheck]
 * Description: 客户数量限制校验
 */
object CustomerLimitCheck : Function<CusUserStateModel, CusUserStateModel> {
    override fun apply(it: CusUserStateModel): CusUserStateModel {
        return it.apply {
            if (it.isMoreThan == true) {
                // ReceiveErrorHandler matches code -99999 to show its dialog instead of a toast; a
                // null flag lets the model pass.
                throw ServerException(-99999, "您当前客户数已经达到${it.limitCusCount}，如需添加客户可点击【领取档口版(客户数无限制)】可试用3天。")
            }
        }
    }

}
