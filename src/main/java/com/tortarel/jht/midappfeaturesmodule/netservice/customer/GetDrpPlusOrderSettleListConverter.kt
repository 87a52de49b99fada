/*
 * Converts the order settle-list response with the shared converter factory, storing the
 * response's Request in the caller's holder beforehand so error handling can refer to it.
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

class GetDrpPlusOrderSettleListConverter<T : Any, R : Any>(private val request: Ref.ObjectRef<Request?>, private val id:Int, private val p: IRefParamsType) : Function<Response, Any> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        request.element = it.request
        // Only the raw ResponseModel class goes in here, and it carries no inner data type, so the
        // cast to T rests entirely on the caller's choice of T.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, ResponseModel::class.java) as T
    }
}
