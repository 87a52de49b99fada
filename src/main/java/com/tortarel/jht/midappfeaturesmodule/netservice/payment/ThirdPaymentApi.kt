/*
 * Wraps the gateway's thirdpayment endpoints for an HF merchant account: creating it, uploading
 * photo data, reading its status, and loading province and bank lists. Every method builds a POST
 * with JsonParamsUtils and takes OkHttpUtils' rxJava stream. It converts the response on the
 * computation scheduler through the shared converter factory and routes any failure through
 * ParseDataUtils.handleError. Each call keeps its own originalRequest, which map fills in. Errors
 * raised after a response arrives therefore carry that request, while earlier failures pass null.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.payment

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel
import com.tortarel.jht.midappfeaturesmodule.model.response.payment.HFBankModel
import com.tortarel.jht.midappfeaturesmodule.model.response.payment.HFOpenInfoModel
import com.tortarel.jht.midappfeaturesmodule.model.response.payment.HFOpenStatusModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.LinkedHashMap
import kotlin.jvm.JvmStatic
import okhttp3.Request

object ThirdPaymentApi {

    @JvmStatic
    fun createHf(requestModel: HFOpenInfoModel): Maybe<Any> {
        // The whole HFOpenInfoModel becomes the data part of the body; unlike the payment record
        // calls, no page entry is added.
        val rxJava = OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/thirdpayment/merchantusercreate")).params(
            JsonParamsUtils.builder().addDataModel(requestModel).build()).build().rxJava
        // Typed as Any, so subscribers get the converted body without a specific model type.
        val refType = object : RefParamsType<Any>() {}
        // Written in map and read in onErrorResumeNext; a failure before any response leaves it
        // null when handed to handleError.
        var originalRequest: Request?=null
        // Any exception thrown by the converter inside map also reaches onErrorResumeNext and is
        // reshaped by handleError.
        return rxJava.observeOn(Schedulers.computation())
            .map { response ->
                originalRequest = response.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    refType,
                    originalRequest,
                    response, Any::class.java
                )
            }.onErrorResumeNext { throwable ->
                Maybe.error<Any>(ParseDataUtils.handleError(throwable, originalRequest))
            }
    }

    @JvmStatic
    fun modifyHf(hp:LinkedHashMap<String,String>): Maybe<Any> {
        // The body comes from a string map instead of a model, so the caller chooses the key
        // names; a LinkedHashMap keeps the caller's insertion order.
        val rxJava = OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/thirdpayment/uploadmerphotos")).params(
            JsonParamsUtils.builder().addDataModel(hp).build()).build().rxJava
        val refType = object : RefParamsType<Any>() {}
        var originalRequest: Request?=null
        return rxJava.observeOn(Schedulers.computation())
            .map { response ->
                originalRequest = response.request
                // The result type is Any, as in createHf, so the converted value is handed on
                // unchanged.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    refType,
                    originalRequest,
                    response, Any::class.java)
            }.onErrorResumeNext { throwable ->
                Maybe.error<Any>(ParseDataUtils.handleError(throwable, originalRequest))
            }
    }

    @JvmStatic
    fun getHFOpenStatus(): Maybe<HFOpenStatusModel> {
        // Sends an empty parameter set; the only input is whatever the gateway URL and request
        // builder add on their own.
        val rxJava = OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/thirdpayment/getmerstatus")).params(
            JsonParamsUtils.builder().build()).build().rxJava
        val refType = object : RefParamsType<HFOpenStatusModel>() {}
        var originalRequest: Request?=null
        return rxJava.observeOn(Schedulers.computation())
            .map { response ->
                originalRequest = response.request
                // The model class is not generic here, so the raw class and the type token name
                // the same type.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    refType,
                    originalRequest,
                    response,
                    HFOpenStatusModel::class.java
                )
            }.onErrorResumeNext { throwable ->
                Maybe.error<HFOpenStatusModel>(ParseDataUtils.handleError(throwable, originalRequest))
            }
    }


    @JvmStatic
    fun getAddress(): Maybe<List<ProvinceModel>> {
        // Also posts an empty parameter set; the province list is the whole response.
        val rxJava = OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/thirdpayment/getaddrss")).params(
            JsonParamsUtils.builder().build()).build().rxJava
        // The token carries List<ProvinceModel>, while the List class passed to the converter
        // carries no element type.
        val refType = object : RefParamsType<List<ProvinceModel>>() {}
        var originalRequest: Request?=null
        return rxJava.observeOn(Schedulers.computation()).map { response ->
            originalRequest = response.request
            // The explicit type argument makes the converter's result match the declared
            // Maybe<List<ProvinceModel>>.
            OkHttpUtils.getInstance().converterFactory.responseBodyConverter<List<ProvinceModel>>(
                0,
                refType,
                originalRequest,
                response, List::class.java)

        }.onErrorResumeNext { throwable -> Maybe.error<List<ProvinceModel>>(ParseDataUtils.handleError(throwable, originalRequest)) }
    }

    @JvmStatic
    fun getHfBankAddress(): Maybe<List<ProvinceModel>> {
        // Same flow and result type as getAddress; only the endpoint path differs.
        val rxJava = OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/thirdpayment/getadapaybanksaddrss")).params(
            JsonParamsUtils.builder().build()).build().rxJava
        val refType = object : RefParamsType<List<ProvinceModel>>() {}
        var originalRequest: Request?=null
        // Here Maybe.error's type argument is inferred from the declared return type, where
        // getAddress states it explicitly.
        return rxJava.observeOn(Schedulers.computation()).map { response ->
            originalRequest = response.request
            OkHttpUtils.getInstance().converterFactory.responseBodyConverter<List<ProvinceModel>>(
                0,
                refType,
                originalRequest,
                response, List::class.java)

        }.onErrorResumeNext { throwable -> Maybe.error(ParseDataUtils.handleError(throwable, originalRequest)) }
    }

    @JvmStatic
    fun getHfBankList(): Maybe<List<HFBankModel>> {
        // Returns the bank list as HFBankModel items, converted the same way as the address lists.
        val rxJava = OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/thirdpayment/getadapaybanks")).params(
            JsonParamsUtils.builder().build()).build().rxJava
        // The element type HFBankModel survives only through this token, since the converter's
        // class argument is the raw List.
        val refType = object : RefParamsType<List<HFBankModel>>() {}
        var originalRequest: Request?=null
        // As in the other methods, originalRequest is captured per call, so separate calls never
        // share it.
        return rxJava.observeOn(Schedulers.computation()).map { response ->
            originalRequest = response.request
            OkHttpUtils.getInstance().converterFactory.responseBodyConverter<List<HFBankModel>>(
                0,
                refType,
                originalRequest,
                response, List::class.java)

        }.onErrorResumeNext { throwable -> Maybe.error(ParseDataUtils.handleError(throwable, originalRequest)) }
    }
}
