/*
 * Turns a raw OkHttp Response into a typed result through the shared converter factory, using id
 * and the ref params type. It also stores the response's request in a shared Ref so that an error
 * handler can report against it later.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

private class BatchSetBillTypeConverter<T : Any, R : T>(
    private val request: Ref.ObjectRef<Request>,
    private val id: Int,
    private val p: IRefParamsType
) : Function<Response, T> {
    override fun apply(it: Response): T {
        // The request is stored before conversion, so it is still available if the converter
        // throws.
        request.element = it.request
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id,
            p,
            request.element,
            it,
            Any::class.java
        ) as T
    }
}
