/*
 * Converts an OkHttp Response into the caller's result type T through the converter factory from
 * OkHttpUtils, passing id, p, the request and ArrayList as the raw target class. It first stores
 * the response's request in the shared reference, so any other holder of that reference sees the
 * request that produced this response.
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

class ItemApiSkuBySkuIdConverter<T, R>(
    val request: Ref.ObjectRef<Request>,
    val id: Int,
    val p: IRefParamsType
) :
    Function<Response, T> {
    @Suppress("UNCHECKED_CAST")
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        // This is recorded before conversion so it is kept even if conversion throws.
        request.element = it.request
        // ArrayList is the raw class here, while the element type is carried separately.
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
