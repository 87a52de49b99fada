/*
 * Converts the OkHttp Response of the cancel-settle-bill call through the shared converter
 * factory, after storing the response's Request in a holder the caller owns, so a later error
 * stage can read it.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class CancelSettleBillConverter<T : Any, R : Any>(private val request: Ref.ObjectRef<Request?>, private val id:Int, private val p: IRefParamsType) : Function<Response, Any> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        // This is written before conversion, so the request is already recorded if the factory
        // then throws.
        request.element = it.request
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, Any::class.java) as T
    }
}
