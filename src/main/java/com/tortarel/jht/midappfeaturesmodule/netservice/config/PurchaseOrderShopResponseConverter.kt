/*
 * Converts an OkHttp Response into T through the shared converter factory, tagging the call with
 * the given id and params type. It first writes the response's request into a holder that an error
 * handler can share, so failures are reported with the request that produced them.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import io.reactivex.rxjava3.functions.Function
import java.io.IOException
import kotlin.jvm.Throws
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class PurchaseOrderShopResponseConverter<T, R>(
    Request: Ref.ObjectRef<Request?>,
    id: Int,
    p: IRefParamsType
) : Function<Response, T> {
    private val request: Ref.ObjectRef<Request?> = Request
    private val id: Int = id
    private val p: IRefParamsType = p

    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        // The holder is written before the conversion that can throw, so a failure still leaves
        // this request available to the error handler.
        request.element = it.request
        // The converter is requested for Any, and the result is cast to the erased T, so a type
        // mismatch is not detected on this line.
        return OkHttpUtils.getInstance()
            .getConverterFactory().responseBodyConverter<Any>(
                id, p,
                request.element, it, Any::class.java
            ) as T
    }
}
