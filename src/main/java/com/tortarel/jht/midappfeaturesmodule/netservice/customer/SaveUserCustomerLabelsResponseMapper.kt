/*
 * Converts an OkHttp response for saveUserCustomerLabels into type T through the shared converter
 * factory. The response's request is written into the shared reference before conversion, so an
 * error mapper holding the same reference can use it.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

/**
 * saveUserCustomerLabels 的响应处理
 */
internal  class SaveUserCustomerLabelsResponseMapper<T : Any?, R : Any?>(
    private val request: Ref.ObjectRef<Request>,
    private val id:Int,
    private val p:IRefParamsType
) : Function<Response, T> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(it: Response):T {
        // Done first so the reference already points at this response's request if the conversion
        // below throws.
        request.element = it.request
        // The converter is always asked for Any; the cast to T is unchecked, so a wrong T only
        // fails later, where the value is used.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id,
            p,
            request.element,
            it,
            Any::class.java
        ) as T
    }

}
