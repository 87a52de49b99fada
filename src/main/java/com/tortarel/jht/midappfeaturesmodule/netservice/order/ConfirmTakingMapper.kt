/*
 * Treats a ConfirmTakingModel with a non-empty msg as a failure and throws a ServerException built
 * from the parsed code and that msg. A null or empty msg lets the model pass through unchanged.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.response.order.ConfirmTakingModel
import io.reactivex.rxjava3.functions.Function

object ConfirmTakingMapper : Function<ConfirmTakingModel, ConfirmTakingModel> {
    override fun apply(it: ConfirmTakingModel): ConfirmTakingModel {
        if (!it.msg.isNullOrEmpty()) {
            // Throwing inside the Function makes RxJava signal onError downstream.
            throw ServerException(it.code.parseInt(), it.msg)
        }
        return it
    }
}
