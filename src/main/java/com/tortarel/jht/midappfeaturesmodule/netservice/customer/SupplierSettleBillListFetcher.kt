/*
 * Fetches one page of supplier statements. Each call posts the parameter map to a gateway endpoint
 * and parses the response on the computation scheduler with SupplierStatementConverter. Failures
 * are routed through SupplierStatementErrorHandler, which shares the same request ref, and the
 * result is returned as an Observable for use in flatMap.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierStatementListModel

import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.jvm.internal.Ref

import okhttp3.Request

/**
 * 财务模块--我的对账单
 */
internal object SupplierSettleBillListFetcher : Function<MutableMap<String, Any?>, ObservableSource<out ResponseModel<List<SupplierStatementListModel>>>> {
    override fun apply(it: MutableMap<String, Any?>): ObservableSource<out ResponseModel<List<SupplierStatementListModel>>> {
        // A new ref is created on every call so that concurrent requests do not overwrite each
        // other's recorded request, and its element is null until the converter runs.
        val request: Ref.ObjectRef<Request> = Ref.ObjectRef()
        // observeOn sits before map, so parsing runs on a computation thread, and id 0 together
        // with SupplierStatementParamsType is what the converter factory receives.
        val maybe = OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getsuppliersettlebilllist"))
            .params(it).build().rxJava
            .observeOn(Schedulers.computation())
            .map(SupplierStatementConverter<ResponseModel<List<SupplierStatementListModel>>, SupplierStatementErrorHandler<ResponseModel<List<SupplierStatementListModel>>, SupplierStatementListModel>>(request, 0, SupplierStatementParamsType()))
            .onErrorResumeNext(SupplierStatementErrorHandler<ResponseModel<List<SupplierStatementListModel>>, Any>(request))
        // An empty Maybe becomes an empty Observable, and an error passes through unchanged.
        return maybe.toObservable()
    }

}
