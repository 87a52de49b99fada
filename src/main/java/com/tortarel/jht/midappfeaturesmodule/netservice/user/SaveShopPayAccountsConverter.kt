/*
 * Converts an OkHttp Response into the stream's result type. It records the response's request in
 * a shared holder, then hands the body to the OkHttpUtils converter factory.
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

class SaveShopPayAccountsConverter<T, R>
constructor(private val request: Ref.ObjectRef<Request?>, private val id: Int, private val p: IRefParamsType) : Function<Response, T> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(t: Response): T {
        // This is assigned before parsing, so anything holding the same Ref, such as an error
        // handler, can see this request even if the conversion below throws.
        request.element = t.request
        // The body is requested as Any and cast to T; id and p reach the factory unchanged.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id, p, request.element, t, Any::class.java
        ) as T
    }
}
