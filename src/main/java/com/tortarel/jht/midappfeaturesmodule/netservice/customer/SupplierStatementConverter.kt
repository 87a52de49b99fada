/*
 * Maps a Response into a ResponseModel-wrapped statement list. SupplierSettleBillListFetcher uses
 * it with id 0 and SupplierStatementParamsType, and it shares its request ref with
 * SupplierStatementErrorHandler.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException

import io.reactivex.rxjava3.functions.Function

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Request
import okhttp3.Response

/**
 * 财务模块--我的对账单
 */
class SupplierStatementConverter<T, R : Any>(private val request: Ref.ObjectRef<Request>, private val id: Int,  private val p: IRefParamsType) :
    Function<Response, T> {

    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        // The request is recorded first so the error handler has it even if conversion throws.
        request.element = it.request
        // The raw ResponseModel class cannot express List<SupplierStatementListModel>, so the
        // element type must come from p.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, ResponseModel::class.java) as T
    }
}
