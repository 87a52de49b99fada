/*
 * Converts the order-settle-list Response to T through the converter factory, with ResponseModel
 * as the raw class and the injected params type giving the wrapped model.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class SettlementApiGetOrderSettleListResponseConverter<T, R> constructor(
    private val request: Ref.ObjectRef<Request>,
    private val id: Int,
    private val paramsType: IRefParamsType
) : Function<Response, T> {
    override fun apply(it: Response): T {
        // The holder gets the request before parsing, so an error handler sharing it can use the
        // request if parsing fails.
        request.element = it.request
        // T is produced by an unchecked cast and must agree with paramsType.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id,
            paramsType,
            request.element,
            it,
            ResponseModel::class.java
        ) as T
    }
}
