/*
 * Posts a list of maps as JSON to the gateway's saveskuswmsstock path and parses the reply. Each
 * call creates its own request holder, which the response mapper fills and the error mapper reads.
 * Both mappers are chained onto the request's Rx stream.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils

import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.jvm.internal.Ref

import okhttp3.Request

/**
 * 传参是 list
 */
internal object SaveSkusWmsStockFunction : Function<ArrayList<HashMap<String, Any>>, MaybeSource<out Any>> {
    override fun apply(models: ArrayList<HashMap<String, Any>>): MaybeSource<out Any> {
        val rxJava = OkHttpUtils
            .postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "webapi/jht/api/item/saveskuswmsstock"
                )
            )
            .params(JsonParamsUtils.builder().addDataModel(models).build())
            .build().rxJava

        val paramsType = SaveSkusWmsStockParamsType()
        // The holder is created per call, so separate calls do not share a stored request.
        val request = Ref.ObjectRef<Request>()

        // Error mapping comes after map, so it catches conversion failures as well as failures
        // from upstream.
        return rxJava
            .observeOn(Schedulers.computation()) // 解析返回结果
            .map<Any>(
                SaveSkusWmsStockResponseMapper<Any, Any>(
                    request,
                    0,
                    paramsType
                )
            )
            .onErrorResumeNext(
                SaveSkusWmsStockErrorMapper<Any, Any>(
                    request
                )
            )
    }
}
