/*
 * Sends a new company name to the user-center ChangeName endpoint and returns the decoded
 * ResponseModel<String> as an RxJava Maybe. The body is built first, the HTTP Maybe is moved to
 * the computation scheduler for parsing, and any failure is rewritten by
 * ParseDataUtils.handleError together with the request captured while parsing.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.company

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.jvm.JvmStatic

import okhttp3.Request
import okhttp3.Response

object CompanyApi {

    @JvmStatic
    fun changeCompanyName(name: String): Maybe<ResponseModel<String>?> {
        // The name is the only data parameter and is not checked, so an empty string is sent as it
        // is.
        val builderRequest = JsonParamsUtils.builder()
            .addDataParam("name", name)
            .build()
        // Shared with the error handler so failures can report the request
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("usercenterapi/Company/ChangeName"))
            .params(builderRequest)
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ResponseModel<String>?> {
                // The anonymous subclass keeps the full generic type ResponseModel<String> in its
                // class signature, which the raw ResponseModel::class.java passed below cannot
                // carry.
                private val p: IRefParamsType =
                    object : RefParamsType<ResponseModel<String>>() {}

                override fun apply(it: Response): ResponseModel<String>? {
                    // Recorded before conversion so that, if the converter throws, the error
                    // handler can pass this request along; a failure before any response arrives
                    // skips map and leaves it null.
                    request = it.request
                    return OkHttpUtils.getInstance()
                        .converterFactory
                        .responseBodyConverter(
                            0,
                            p,
                            request,
                            it,
                            ResponseModel::class.java
                        ) as ResponseModel<String>?
                }
            })
            .onErrorResumeNext(Function<Throwable, MaybeSource<ResponseModel<String>>> {
                // Subscribers never see the original throwable, only what handleError builds from
                // it and the captured request.
                return@Function Maybe.error(ParseDataUtils.handleError(it, request))
            })
    }
}
