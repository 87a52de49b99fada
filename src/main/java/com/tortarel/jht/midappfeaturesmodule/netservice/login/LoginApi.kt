/*
 * Wraps the account endpoints for registration, verification codes, login, company switching,
 * password reset and change, invite recording, and account cancellation. Each call builds a POST
 * through OkHttpUtils with a gateway URL from ApiUrlConstant and a JSON body from JsonParamsUtils.
 * Some methods hand the result to a caller's OkHttpCallback. The others return RxJava streams that
 * go through reqResponseHandle, which converts the response into a typed value and routes failures
 * through ParseDataUtils. Both login methods, and proxyLogin, call UserInfoManager.clean().
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.login

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.model.LoginModel
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.request.LoginDataAccountPwdRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.LoginDataMsgCodeRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.RegisterRequestModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsTypeEnum
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import com.tortarel.jht.midappfeaturesmodule.netservice.nethandle.ParseDataImpl
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.JvmStatic
import okhttp3.Request
import okhttp3.Response

/**
 * Stateless object: every method builds a new request, and nothing is kept between calls.
 */
object LoginApi {

    //region 注册相关
    /**
     * 商家注册
     */
    @JvmStatic
    fun register(
        companyName: String,
        nickName: String,
        phone: String,
        code: String,
        pass: String,
        callback: OkHttpCallback<Any>
    ) {
        OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "/usercenter/AuthApi/WebLogin/JhtRegister"
                )
            )
            .params(
                JsonParamsUtils.builder(JsonParamsTypeEnum.NONE)
                    .addDataModel(
                        RegisterRequestModel(
                            phone, pass,
                            companyName, nickName, code
                        )
                    )
                    .build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 发送注册验证码
     */
    @JvmStatic
    fun sendMsgCode4Register(phoneNumber: String, callback: OkHttpCallback<Any>) {
        OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "/usercenter/AuthApi/WebLogin/JhtRegisterVerification"
                )
            )
            .params(
                JsonParamsUtils.builder(JsonParamsTypeEnum.NONE)
                    .addDataParam("mobile", phoneNumber)
                    .build()
            )
            .build()
            .execute(callback)
    }
    //endregion

    //region 登录相关
    /**
     * 验证码登录
     */
    @JvmStatic
    fun loginWithMsgCode(phoneNumber: String, msgCode: String, callback: OkHttpCallback<Any>) {
        // Runs before the request is built, so the clean happens even when the login later fails
        // or the callback reports an error.
        UserInfoManager.clean()
        OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "usercenter/AuthApi/WebLogin/Verification"
                )
            )
            .params(
                JsonParamsUtils.builder(JsonParamsTypeEnum.NONE)
                    .addDataModel(LoginDataMsgCodeRequestModel(phoneNumber, msgCode))
                    .build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 发送验证码登录验证码
     */
    @JvmStatic
    fun sendMsgCode4LoginCode(phoneNumber: String, callback: OkHttpCallback<Any>) {
        OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "usercenter/AuthApi/WebLogin/SendVerification"
                )
            )
            .params(
                JsonParamsUtils.builder(JsonParamsTypeEnum.NONE)
                    .addDataParam("mobile", phoneNumber)
                    .build()
            )
            .build()
            .execute(callback)
    }
//endregion

    //region 密码登录
    /**
     * 密码登录
     */
    @JvmStatic
    fun loginWithAccountPwd(
        phoneNumber: String, pwd: String,
        callback: OkHttpCallback<LoginModel>
    ) {
        // As in loginWithMsgCode, this clean comes before sending and does not depend on the login
        // result.
        UserInfoManager.clean()
        OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "usercenter/AuthApi/WebLogin/Passport"
                )
            )
            .params(
                JsonParamsUtils.builder(JsonParamsTypeEnum.NONE)
                    .addDataModel(LoginDataAccountPwdRequestModel(phoneNumber, pwd))
                    .build()
            )
            .build().execute(callback)
    }
//endregion

    /**
     * 程序切换公司，实际走代理登录流程
     */
    @JvmStatic
    fun proxyLogin(coId: String, loginId: String): Maybe<LoginModel> {
        // Only coId and loginId vary. The other values are constants sent on every proxy login.
        val params = JsonParamsUtils.builder()
            .addDataParam("proxyCoId", coId)
            .addDataParam("proxyLoginIdOrName", loginId)
            .addDataParam("channel", "jht")
            .addDataParam("loginFrom", "Android")
            .addDataParam("fromBu", "jst-erp-jht-h5")
            .addDataParam("appVer", "1")
            .build()
        val url =
            ApiUrlConstant.getWangGuanUrl("usercenter/AuthApi/WebLogin/AppProxyLogin")
        // Nothing is sent until the returned Maybe is subscribed, because the request runs on the
        // rxJava path.
        return OkHttpUtils.postString()
            .url(url)
            .params(params)
            .build()
            .rxJava
            .reqResponseHandle<ResponseModel<LoginModel>>()
            .map {
                // Runs only after reqResponseHandle has converted the response. A failed request
                // skips it, so UserInfoManager is left as it was.
                UserInfoManager.clean()
                // Follows clean(), so handleCookie acts on the state as it is just after the
                // clean.
                ParseDataImpl().handleCookie(it)
                // A response with null data makes this throw a NullPointerException, which ends
                // the Maybe with an error. The error is raised after onErrorResumeNext in
                // reqResponseHandle, so it does not pass through ParseDataUtils.handleError.
                it.data!!
            }
    }

    /**
     * 忘记密码网络请求验证码
     */
    @JvmStatic
    fun getMsgCode4ForgetPasswordNet(phoneNumber: String): Observable<Any> {
        // The "mobile" field is the last four characters of phoneNumber; for "12345678" it is
        // "5678". A string shorter than four characters throws StringIndexOutOfBoundsException
        // while the parameters are built, before any Observable is returned.
        return OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "usercenter/AuthApi/WebLogin/ForgotPwdSendVerification"
                )
            )
            .params(
                JsonParamsUtils.builder(JsonParamsTypeEnum.NONE)
                    .addDataParam("loginId", phoneNumber)
                    .addDataParam(
                        "mobile",
                        phoneNumber.substring(phoneNumber.length - 4)
                    ).build()
            )
            .build()
            .rxJava.reqResponseHandle<Any>()
            .toObservable()
    }

    /**
     * 忘记密码网络请求重置密码
     */
    @JvmStatic
    fun getForgetPasswordNet(userName: String, msgCode: String, pwd: String): Observable<Any> {
        // userName is sent whole as loginId, and its last four characters go as "mobile", as in
        // getMsgCode4ForgetPasswordNet. pwd fills both the new and the repeat password, so the two
        // always match.
        return OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "usercenter/AuthApi/WebLogin/ForgotPwdResetPwd"
                )
            )
            .params(
                JsonParamsUtils.builder(JsonParamsTypeEnum.NONE)
                    .addDataParam("loginId", userName)
                    .addDataParam("mobile", userName.substring(userName.length - 4))
                    .addDataParam(
                        "verifyCode",
                        msgCode
                    )
                    .addDataParam("newPassword", pwd)
                    .addDataParam("repeatPassword", pwd)
                    .build()
            )
            .build()
            .rxJava.reqResponseHandle<Any>()
            .toObservable()
    }

    /**
     * 发送修改密码验证码
     */
    @JvmStatic
    fun getMsgCode4ChangePasswordNet(): Observable<Any> {
        // The body holds no fields, so the request names no phone or account.
        return OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "usercenterapi/Passport/PwdResetSendVerification"
                )
            )
            .params(
                JsonParamsUtils.builder().build()
            )
            .build()
            .rxJava.reqResponseHandle<Any>()
            .toObservable()
    }

    /**
     * 密码修改
     */
    @JvmStatic
    fun getChangePasswordNet(msgCode: String, pwd: String): Observable<Any> {
        // The same pwd is sent as newPassword and repeatPassword, so any check on the two matching
        // always passes from here.
        return OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "usercenterapi/Passport/PasswordResetByMobile"
                )
            )
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("verifyCode", msgCode)
                    .addDataParam("newPassword", pwd)
                    .addDataParam("repeatPassword", pwd)
                    .build()
            )
            .build()
            .rxJava.reqResponseHandle<Any>()
            .toObservable()
    }

    /**
     * 记录我的邀请
     */
    @JvmStatic
    fun recordRegisterInvite(phoneNumber: String, coId: String) {
        // Fire-and-forget: the caller gets no result. coId, mobile, a fixed "App" source and
        // isGift=false make up the body.
        OkHttpUtils.postString().url(
            ApiUrlConstant.getWangGuanUrl("webapi/jht/api/login/recordregisterinvite")
        )
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("coId", coId)
                    .addDataParam("mobile", phoneNumber)
                    .addDataParam("source", "App")
                    .addDataParam("isGift", false)
                    .build()
            )
            .build()
            .execute(object : OkHttpCallback<Any>() {
                // Only onResponse is overridden, so the event is recorded whenever this method is
                // called. Other callback paths keep OkHttpCallback's default behaviour.
                override fun onResponse(code: Int, response: Any?, id: Int) {
                    // Recorded for every response code, because code is not checked.
                    UMengEvent.recordRegisterInvite()
                }
            })
    }

    /**
     * 判断是否可以注销账号
     */
    @JvmStatic
    fun getLogoutStatus(callback: OkHttpCallback<Any>) {
        OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl("usercenterapi/Passport/GetLogoutStatus")
            )
            .params(
                JsonParamsUtils.builder().build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 提交注销账号
     */
    @JvmStatic
    fun applyLogout(callback: OkHttpCallback<Any>) {
        OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl("usercenterapi/Passport/ApplyLogout")
            )
            .params(
                JsonParamsUtils.builder().build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 在计算线程把响应转换为 T，出错时交给 ParseDataUtils 统一处理
     */
    private inline fun <reified T> Maybe<Response>.reqResponseHandle(): Maybe<T> {
        // The anonymous subclass keeps the reified T as a generic supertype. This lets the
        // converter see full parameterized types such as ResponseModel<LoginModel> rather than the
        // erased class.
        val paramsType: IRefParamsType = object : RefParamsType<T>() {}
        // Captured by both lambdas below. It stays null when the upstream Maybe fails before
        // emitting a Response, so handleError then receives a null request.
        var request: Request? = null
        // Moves conversion onto computation threads, so parsing does not run on the thread that
        // delivered the response.
        return observeOn(Schedulers.computation())
            .map { response ->
                request = response.request
                // The converter's result is cast unchecked to T. A result of another runtime type
                // is only detected where the value is later used as T.
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, paramsType, request, response, T::class.java) as T
            }
            .onErrorResumeNext { Maybe.error<T>(ParseDataUtils.handleError(it, request)) }
    }
}
