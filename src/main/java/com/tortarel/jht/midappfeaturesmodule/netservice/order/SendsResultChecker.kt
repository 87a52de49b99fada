/*
 * Passes a sends response through unchanged unless its failIOIds has entries, in which case it
 * throws ServerException with code -99999 and the response's failMsg.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.response.order.InOutOrderSendsResponseModel

import io.reactivex.rxjava3.functions.Function

internal object SendsResultChecker : Function<InOutOrderSendsResponseModel, InOutOrderSendsResponseModel> {
    @Throws(ServerException::class)
    override fun apply(it: InOutOrderSendsResponseModel): InOutOrderSendsResponseModel {
        val failIOIds = it.failIOIds
        if (failIOIds != null && failIOIds.isNotEmpty()) {
            // A null or empty failIOIds passes; a single entry is enough to fail the whole
            // response.
            throw ServerException(-99999, it.failMsg)
        }
        return it
    }
}
