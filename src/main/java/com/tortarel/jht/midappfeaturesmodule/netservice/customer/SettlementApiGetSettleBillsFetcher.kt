/*
 * Posts the settle-bills parameter map to the gateway URL and emits the parsed ResponseModel of
 * AccountStatementListModel list. The converter writes the response's request into a request
 * holder, and the error handler reads it. Failures are re-emitted as mapped errors, not swallowed.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AccountStatementListModel
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import okhttp3.Request

internal object SettlementApiGetSettleBillsFetcher :
    Function<MutableMap<String, Any?>, ObservableSource<out ResponseModel<List<AccountStatementListModel>>>> {
    override fun apply(it: MutableMap<String, Any?>): ObservableSource<out ResponseModel<List<AccountStatementListModel>>> {
        // A new holder on each apply keeps parallel calls from reading each other's Request.
        val request = Ref.ObjectRef<Request>()
        // The error handler returns a MaybeSource, so this chain is a Maybe, and toObservable
        // adapts it to the ObservableSource return type. Parsing runs on the computation
        // scheduler, and 0 is passed to the factory as the converter id.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getsettlebills"))
            .params(it)
            .build().rxJava
            .observeOn(Schedulers.computation())
            .map(
                SettlementApiGetSettleBillsResponseConverter<ResponseModel<List<AccountStatementListModel>>, Any>(
                    request,
                    0,
                    SettlementApiGetSettleBillsParamsType()
                )
            )
            .onErrorResumeNext(
                SettlementApiGetSettleBillsErrorHandler<ResponseModel<List<AccountStatementListModel>>, Any>(
                    request
                )
            )
            .toObservable()
    }
}
