/*
 * Converts an OkHttp Response into the caller's result type T through the converter factory from
 * OkHttpUtils, passing id, p, the request and Any as the raw target class. It first writes the
 * response's request into the shared reference, so any other holder of that reference sees the
 * request behind this response.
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

class ItemApiSaveOtherPriceConfigConverter<T, R>(
    val request: Ref.ObjectRef<Request>,
    val id: Int,
    val p: IRefParamsType
) :
    Function<Response, T> {
    @Suppress("UNCHECKED_CAST")
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        // This is set before conversion so the request is recorded even if conversion throws.
        request.element = it.request
        // The cast of the factory's result to T is unchecked.
        return Any::class.java.let { type ->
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
