/*
 * Parses the supplier-settle-bill generation response into a GenerateAccountStatementModel through
 * the shared converter factory, first recording the response's Request in a holder the caller
 * supplies.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.response.GenerateAccountStatementModel
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class GenerateSupplierSettleBillConverter<T : Any, R : Any>(private val request: Ref.ObjectRef<Request?>, private val id:Int, private val p: IRefParamsType) : Function<Response, Any> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        // Stored first, so an error handler that reads the same holder finds the request even when
        // parsing fails.
        request.element = it.request
        // The cast to T is unchecked, so the caller's T has to match what the factory returns for
        // GenerateAccountStatementModel.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, GenerateAccountStatementModel::class.java) as T
    }
}
