/*
 * Converts the item-group check response with the shared converter factory, saving the response's
 * Request in the caller's holder first so that later error handling has it.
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

class GetInoutCheckDrpPlusIidGroupConverter<T : Any, R : Any>(private val request: Ref.ObjectRef<Request?>, private val id:Int, private val p: IRefParamsType) : Function<Response, Any> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        request.element = it.request
        // Only the raw ResponseModel class is passed, and the generic argument inside it never
        // reaches this call, so T is trusted as the caller gives it.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, ResponseModel::class.java) as T
    }
}
