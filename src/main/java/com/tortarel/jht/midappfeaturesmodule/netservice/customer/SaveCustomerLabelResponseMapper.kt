/*
 * Converts a raw OkHttp response into the caller's result type through the shared converter
 * factory. It first records the response's request in a reference that error mappers can also
 * hold.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

/**
 * 响应处理
 */
internal class SaveCustomerLabelResponseMapper<T : Any?, R : Any?>(
    private val request: Ref.ObjectRef<Request>,
    private val id:Int,
    private val p:IRefParamsType
) : Function<Response, T> {

    @Suppress("UNCHECKED_CAST")
    override fun apply(it: Response): T {
        // Stored before conversion, so an error mapper sharing this reference sees the request
        // that produced this response, even if conversion then throws.
        request.element = it.request
        // Conversion always targets Any::class.java; the cast to T is unchecked, so a type
        // mismatch surfaces only where the result is used.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id,
            p,
            request.element,
            it,
            Any::class.java
        ) as T
    }

}
