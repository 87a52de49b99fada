/*
 * Converts an OkHttp Response into the caller's result type T by delegating to the converter
 * factory from OkHttpUtils with id, p, the request and ArrayList as the raw target class. Before
 * converting, it writes the response's request into the shared reference, so any other holder of
 * that reference sees the request behind this response.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import io.reactivex.rxjava3.functions.Function
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class ItemApiSkusWithMapConverter<T, R>(
    val request: Ref.ObjectRef<Request>,
    val id: Int,
    val p: IRefParamsType
) :
    Function<Response, T> {
    @Suppress("UNCHECKED_CAST")
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        // This comes first so the request is stored even if the conversion below throws.
        request.element = it.request
        // ArrayList is passed as the raw class, and the result is cast to T unchecked.
        return ArrayList::class.java.let { type ->
            OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                id,
                p,
                request.element,
                it,
                type
            ) as T
        }
    }
}
