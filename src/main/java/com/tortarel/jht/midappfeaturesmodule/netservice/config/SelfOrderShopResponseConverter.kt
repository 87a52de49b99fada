/*
 * Parses an OkHttp Response into T via the converter factory from OkHttpUtils, passing the id and
 * params type through. It stores the response's request in a mutable holder first, so an error
 * handler built on the same holder can report that request with any failure.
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

class SelfOrderShopResponseConverter<T, R>(
    Request: Ref.ObjectRef<Request?>,
    id: Int,
    p: IRefParamsType
) : Function<Response, T> {
    private val request: Ref.ObjectRef<Request?> = Request
    private val id: Int = id
    private val p: IRefParamsType = p

    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        // Stored ahead of conversion, so the request is already in the holder if the conversion
        // throws a ResponseException, ServerException or IOException.
        request.element = it.request
        // Asks the factory for Any and casts the result to T. T is erased, so this cast is
        // unchecked at this point.
        return OkHttpUtils.getInstance()
            .getConverterFactory().responseBodyConverter<Any>(
                id, p,
                request.element, it, Any::class.java
            ) as T
    }
}
