/*
 * Converts the item-detail check response via the shared converter factory, saving the response's
 * Request in the caller's holder first so a failing stage can still report it.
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

class GetInoutCheckDrpPlusIidDetailsConverter<T : Any, R : Any>(private val request: Ref.ObjectRef<Request?>, private val id:Int, private val p: IRefParamsType) : Function<Response, Any> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        request.element = it.request
        // List::class.java is raw, so the element type is absent from this argument, and the
        // unchecked cast to T depends on the caller.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, List::class.java) as T
    }
}
