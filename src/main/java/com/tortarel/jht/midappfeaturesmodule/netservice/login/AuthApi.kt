/*
 * Sends JSON POST requests to the gateway's user-center endpoints to log in with a third-party
 * authorization code, send an SMS verification code, bind an account or phone number to a union
 * id, and read or remove those bindings. Each result comes back as an RxJava Maybe. Every method
 * follows the same pipeline: a JsonParamsUtils body, a URL from ApiUrlConstant.getWangGuanUrl, the
 * OkHttpUtils post turned into a Maybe<Response>, a switch to the computation scheduler,
 * conversion by the shared converter factory, and error mapping through
 * ParseDataUtils.handleError. A local request variable links the map step to the error step, so
 * the error handler can see which request failed.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.login

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.constant.LoginAuthorizationEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.login.AuthBindInfoModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsTypeEnum
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import okhttp3.Request
import okhttp3.Response

object AuthApi {
    /**
     * Logs in with a code obtained from a third-party scan; type only decides the endpoint and
     * whether an extra state parameter is sent.
     */
    @JvmStatic
    fun loginScan(code: String, type: LoginAuthorizationEnum): Maybe<Any> {
        // Only WECHAT counts as WeChat; every other enum value falls through to the DingDing
        // endpoint.
        val isWechat: Boolean = LoginAuthorizationEnum.WECHAT == type
        val builder = JsonParamsUtils.builder(JsonParamsTypeEnum.NONE)
            .addDataParam("code", code)
            .addDataParam("fromBu", "jst-jht-app")
            .addDataParam("loginFrom", "Android")
        if (isWechat) {
            // This key is capitalised "State" and is added only on the WeChat path.
            builder.addDataParam("State", "-20000")
        }
        // For example, WECHAT posts to usercenter/AuthApi/WebLogin/OAuthLogin, while any other
        // type posts to usercenter/AuthApi/WebLogin/DingDing.
        val url = if (isWechat) ApiUrlConstant.getWangGuanUrl(
            "usercenter/AuthApi/WebLogin/OAuthLogin"
        ) else ApiUrlConstant.getWangGuanUrl("usercenter/AuthApi/WebLogin/DingDing")
        // It is null until a Response reaches map, so an error raised before that point reaches
        // handleError with a null request.
        var request: Request? = null
        // Because of observeOn(Schedulers.computation()), both map and the error handler run on a
        // computation thread, and subscribers that touch UI must switch threads themselves.
        return OkHttpUtils.postString()
            .url(url)
            .params(builder.build())
            .build()
            .getRxJava()
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, Any> {
                // Converts the response body with index 0 and the generic type carried by the
                // RefParamsType subclass. Anything this throws is routed to onErrorResumeNext
                // below.
                override fun apply(it: Response): Any {
                    // Assigned before conversion so that a parse failure can still pass the
                    // request to handleError.
                    request = it.request
                    return OkHttpUtils.getInstance().getConverterFactory()
                        .responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any>() {}, //匿名子类保留泛型信息
                            request, it, Any::class.java
                    )
                }
            })
            .onErrorResumeNext(object : Function<Throwable, MaybeSource<out Any>> {
                override fun apply(it: Throwable): MaybeSource<out Any> {
                    // The error is only translated, not recovered: the Maybe still terminates with
                    // an error and never emits a fallback value.
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            })
    }


    /**
     * Asks the server to send a verification code to the given mobile number for binding a union
     * id; signChannel is fixed to "jht".
     */
    fun netCodeByLogin(phoneNumberStr: String, type: LoginAuthorizationEnum): Maybe<Any> {
        val builder = JsonParamsUtils.builder(JsonParamsTypeEnum.NONE)
            .addDataParam("mobile", phoneNumberStr)
            .addDataParam("signChannel", "jht")
        var request: Request? = null
        return OkHttpUtils
            .postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "usercenter/AuthApi/WebLogin/MobileBindUnionIdSendVerif"
                )
            )
            .params(builder.build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, Any> {
                override fun apply(it: Response): Any {
                    // Same capture-then-convert step as in loginScan.
                    request = it.request
                    return OkHttpUtils.getInstance().getConverterFactory()
                        .responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any>() {}, //匿名子类保留泛型信息
                            request, it, Any::class.java
                    )
                }
            })
            .onErrorResumeNext(object : Function<Throwable, MaybeSource<out Any>> {
                override fun apply(it: Throwable): MaybeSource<out Any> {
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            })
    }

    /**
     * Binds an existing login id and password to the third-party identity represented by code.
     * Unlike loginScan, type is sent as its source value.
     */
    fun pwdBind(
        accountStr: String,
        pwdStr: String,
        type: LoginAuthorizationEnum,
        code: String
    ): Maybe<Any> {
        // isApi is passed as a Boolean rather than a string, and loginFrom is fixed to "Android".
        val parmsMap: JsonParamsUtils = JsonParamsUtils.builder(JsonParamsTypeEnum.NONE)
            .addDataParam("loginId", accountStr)
            .addDataParam("password", pwdStr)
            .addDataParam("source", type.source)
            .addDataParam("code", code)
            .addDataParam("isApi", true)
            .addDataParam("loginFrom", "Android")
        var request: Request? = null
        return OkHttpUtils
            .postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "usercenter/AuthApi/WebLogin/LoginIdBindingUnionId"
                )
            )
            .params(parmsMap.build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, Any> {
                override fun apply(it: Response): Any {
                    // Captured so that the error branch can report this request.
                    request = it.request
                    return OkHttpUtils.getInstance().getConverterFactory()
                        .responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any>() {}, //匿名子类保留泛型信息
                            request, it, Any::class.java
                    )
                }
            })
            .onErrorResumeNext(object : Function<Throwable, MaybeSource<out Any>> {
                override fun apply(it: Throwable): MaybeSource<out Any> {
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            })

    }

    /**
     * Binds a phone number, verified by the SMS code msgCodeStr, to the third-party identity
     * behind code. The fromBu and loginFrom values match loginScan.
     */
    fun msgCodeBind(
        phoneStr: String,
        msgCodeStr: String,
        type: LoginAuthorizationEnum,
        code: String
    ): Maybe<Any> {
        val isWechat: Boolean = type == LoginAuthorizationEnum.WECHAT
        val builder = JsonParamsUtils.builder(JsonParamsTypeEnum.NONE)
            .addDataParam("mobile", phoneStr)
            .addDataParam("code", code)
            .addDataParam("verifyCode", msgCodeStr)
            .addDataParam("source", type.source)
            .addDataParam("fromBu", "jst-jht-app")
            .addDataParam("loginFrom", "Android")
        if (isWechat) {
            // This parameter is added only for WECHAT, under the lowercase key "state" with its
            // own fixed value, so it is not the same parameter loginScan sends.
            builder.addDataParam("state", "-2000")
        }
        var request: Request? = null
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("usercenter/AuthApi/WebLogin/MobileBindUnionId"))
            .params(builder.build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, Any> {
                override fun apply(it: Response): Any {
                    // Captured before conversion, as in the other methods.
                    request = it.request
                    return OkHttpUtils.getInstance().getConverterFactory()
                        .responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any>() {}, //匿名子类保留泛型信息
                            request, it, Any::class.java
                    )
                }
            })
            .onErrorResumeNext(object : Function<Throwable, MaybeSource<out Any>> {
                override fun apply(it: Throwable): MaybeSource<out Any> {
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            })
    }

    /**
     * Fetches the current user's bindings. It uses the no-argument JsonParamsUtils.builder() with
     * no data params, unlike the NONE-typed builders above.
     */
    @JvmStatic
    fun getBindInfo(): Maybe<ArrayList<AuthBindInfoModel>> {
        var request: Request? = null
        return   OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("usercenterapi/Passport/GetBindInfo"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ArrayList<AuthBindInfoModel>> {
                override fun apply(it: Response): ArrayList<AuthBindInfoModel> {
                    request = it.request
                    // ArrayList::class.java supplies only the raw class; the element type
                    // AuthBindInfoModel comes from the RefParamsType subclass, so both must change
                    // together if the model changes.
                    return OkHttpUtils.getInstance().getConverterFactory()
                        .responseBodyConverter<ArrayList<AuthBindInfoModel>>(
                            0,
                            object : RefParamsType<ArrayList<AuthBindInfoModel>>() {}, //匿名子类保留泛型信息
                            request, it, ArrayList::class.java
                    )
                }
            })
            .onErrorResumeNext(object : Function<Throwable, MaybeSource<out ArrayList<AuthBindInfoModel>>> {
                override fun apply(it: Throwable): MaybeSource<out ArrayList<AuthBindInfoModel>> {
                    // A failed request or parse surfaces here as an error, so this Maybe emits a
                    // list only on success.
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            })
    }

    /**
     * Removes the binding for the given numeric source; the caller supplies that number directly
     * rather than a LoginAuthorizationEnum.
     */
    @JvmStatic
    fun unBindingUnionId(
        source: Int
    ): Maybe<ResponseModel<String>> {
        var request: Request? = null
        return OkHttpUtils
            .postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "usercenterapi/Passport/UnBindingUnionId"
                )
            )
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("source", source).build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ResponseModel<String>> {
                override fun apply(it: Response): ResponseModel<String> {
                    request = it.request
                    // ResponseModel::class.java is raw, and the String type argument is recovered
                    // from the anonymous RefParamsType, so the emitted value is the typed
                    // ResponseModel<String> envelope.
                    return OkHttpUtils.getInstance().getConverterFactory()
                        .responseBodyConverter<ResponseModel<String>>(0, object: RefParamsType<ResponseModel<String>>(){},
                            request, it, ResponseModel::class.java
                    )
                }
            })
            .onErrorResumeNext(object : Function<Throwable, MaybeSource<out ResponseModel<String>>> {
                override fun apply(it: Throwable): MaybeSource<out ResponseModel<String>> {
                    // As in the other methods, request may still be null here if no Response was
                    // received.
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            })
    }
}
