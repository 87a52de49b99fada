/*
 * Converts an OkHttp Response into the caller's type T through the shared converter factory,
 * passing the injected params type for the generic shape and ResponseModel as the raw class.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class SettlementApiGetInoutCheckIidGroupResponseConverter<T, R> constructor(
    private val request: Ref.ObjectRef<Request>,
    private val id: Int,
    private val paramsType: IRefParamsType
) : Function<Response, T> {
    override fun apply(it: Response): T {
        // The request is stored before conversion, so a paired error handler reading the same
        // holder sees it if conversion throws.
        request.element = it.request
        // The cast to T is unchecked, so paramsType must describe T.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id,
            paramsType,
            request.element,
            it,
            ResponseModel::class.java
        ) as T
    }
}
