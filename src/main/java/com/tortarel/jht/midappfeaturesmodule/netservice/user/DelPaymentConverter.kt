/*
 * Converts an OkHttp Response into T through the OkHttpUtils converter factory, and first records
 * the response's request in a shared ref.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class DelPaymentConverter<T, R>(
    private val request: Ref.ObjectRef<Request>,
    private val id: Int,
    private val p: IRefParamsType
) : Function<Response, T> {
    override fun apply(it: Response): T {
        // Stored before conversion, so an error mapper sharing this ref sees the request even if
        // conversion throws.
        request.element = it.request
        // Gets the raw class Any along with id and p; the result is cast to T.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id, p, request.element, it, Any::class.java
        ) as T
    }
}
