/*
 * Converts an OkHttp Response into the caller's type T. It saves the response's originating
 * request in a shared holder, then lets the OkHttpUtils converter factory parse the body.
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

class UnbindCustomerConverter<T, R>
constructor(private val request: Ref.ObjectRef<Request?>, private val id: Int, private val p: IRefParamsType) : Function<Response, T> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(t: Response): T {
        // Saved before conversion so holders of the same Ref still see the request if parsing
        // fails.
        request.element = t.request
        // The factory is asked for Any and its result is cast to T; id and p are forwarded as
        // given.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id, p, request.element, t, Any::class.java
        ) as T
    }
}
