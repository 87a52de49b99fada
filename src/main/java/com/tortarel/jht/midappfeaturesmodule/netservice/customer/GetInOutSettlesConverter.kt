/*
 * Converts the in/out settles response through the shared converter factory after putting the
 * response's Request into the caller's holder, where an error handler can later read it.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class GetInOutSettlesConverter<T : Any, R : Any>(private val request: Ref.ObjectRef<Request?>, private val id:Int, private val p: IRefParamsType) : Function<Response, Any> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        // The request goes in before conversion, because a throw inside responseBodyConverter
        // would otherwise leave the holder without it.
        request.element = it.request
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, ResponseModel::class.java) as T
    }
}
