/*
 * Fetches supplier payment records from the gateway's supplierpayrecord endpoint in two styles.
 * One returns an RxJava Maybe whose response body is converted into a list of BalanceModel. The
 * other hands the request to OkHttpUtils with a callback typed to a list of WaterFlowItemModel.
 * Both put the request model in the body and add a separate "page" entry.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.payment

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.request.BalanceRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PageRequest
import com.tortarel.jht.midappfeaturesmodule.model.request.SupplierPayRecordRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.WaterFlowItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.BalanceModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import kotlin.jvm.JvmStatic
import okhttp3.Request

object PayApi {
    /**
     * 供应商充值记录
     */
    @JvmStatic
    fun getSupplierPayRecord(request: BalanceRequestModel): Maybe<ArrayList<BalanceModel>> {
        // The body is the whole request model plus a "page" object built from its paging fields,
        // so pageIndex 1 and pageSize 20 give PageRequest(1, 20).
        val rxJava = OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/pay/supplierpayrecord")).params(
            JsonParamsUtils.builder().addDataModel(request).addParam("page",
                PageRequest(request.pageIndex, request.pageSize)).build()).build().rxJava
        // The anonymous subclass records ArrayList<BalanceModel> in its generic superclass, which
        // the raw ArrayList class passed to the converter cannot express.
        val refType: IRefParamsType = object : RefParamsType<ArrayList<BalanceModel>>() {}
        // Set inside map so the error handler can name the request that failed; it is still null
        // if the error comes before any response.
        var originalRequest: Request?=null
         // Conversion runs on the computation scheduler rather than on the thread that delivered
         // the response.
         return rxJava.observeOn(Schedulers.computation())
            .map { response ->
                originalRequest = response.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ArrayList<BalanceModel>>(
                    0,
                    refType,
                    originalRequest,
                    response, java.util.ArrayList::class.java
                )
            }.onErrorResumeNext { throwable -> Maybe.error<ArrayList<BalanceModel>>(ParseDataUtils.handleError(throwable, originalRequest)) }
    }

    /**
     * 供应商充值、提现记录, delivered to a callback
     */
    @JvmStatic
    fun getSupplierPayRecord(request: SupplierPayRecordRequestModel, callback: OkHttpCallback<ArrayList<WaterFlowItemModel>>) {
        // Same endpoint and body layout as the Maybe variant, but the response goes to the
        // callback instead of being converted here.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/pay/supplierpayrecord")).params(
            JsonParamsUtils.builder().addDataModel(request).addParam("page",
                PageRequest(request.pageIndex, request.pageSize)).build()).build().execute(callback)
    }

}
