/*
 * Turns a raw OkHttp Response into T. It first stores the response's request in a shared Ref, then
 * delegates body parsing to the converter factory from OkHttpUtils.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import io.reactivex.rxjava3.functions.Function
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class SetPaymentConverter<T, R>
constructor(private val request: Ref.ObjectRef<Request?>, private val id: Int, private val p: IRefParamsType) : Function<Response, T> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(t: Response): T {
        // Writing the holder first lets code sharing this Ref see the request even when
        // responseBodyConverter throws one of the declared exceptions.
        request.element = t.request
        // Parsing targets Any and the result is cast to T; id and p pass through untouched.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id, p, request.element, t, Any::class.java
        ) as T
    }
}
