/*
 * Wraps a set of admin endpoints, each posting a JSON body from JsonParamsUtils to a path resolved
 * through ApiUrlConstant.getWangGuanUrl. Two calling styles are used: the Maybe-returning
 * functions decode the OkHttp Response on the computation scheduler through the shared converter
 * factory with a generic type token, and send any error through ParseDataUtils.handleError; the
 * callback functions pass the built request to execute and leave delivery to the caller's
 * OkHttpCallback. Calls share no state; each keeps its own local request reference, which only its
 * own map step and error handler touch.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.admin.VersionDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.admin.VersionModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.BenefitsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.file.UpdateModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import okhttp3.Request
import okhttp3.Response

object AdminApi {

    @JvmStatic
    fun loadUserCenterAd(): Maybe<ArrayList<VersionModel.AdModel>?> {
        var jhtVersion = "专业版"
        // The checks run in order and the first match wins: a user flagged both free and stall
        // gets "专业版", and only a user matching none of the four flags sends the raw value from
        // UserConfigManager.getVersion().
        if (UserConfigManager.getVersionIsFree() || UserConfigManager.getVersionIsNormal()) {
            jhtVersion = "专业版"
        } else if (UserConfigManager.getVersionIsStall() || UserConfigManager.getVersionIsStallLive()) {
            jhtVersion = "聚货通档口版"
        } else {
            jhtVersion = UserConfigManager.getVersion()
        }
        // Filled in by the map step and read by the error handler; stays null when the call fails
        // before a Response is produced.
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/admin/loadusercenterad"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("system", "Android")
                    .addDataParam("enabled", 1)
                    .addDataParam("jhtV", jhtVersion)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ArrayList<VersionModel.AdModel>?> {
                // Carries ArrayList<VersionModel.AdModel> as a full generic type, since
                // ArrayList::class.java below names only the raw list class.
                private val p: IRefParamsType =
                    object : RefParamsType<ArrayList<VersionModel.AdModel>>() {}

                override fun apply(it: Response): ArrayList<VersionModel.AdModel>? {
                    // Captured before parsing so a converter exception can be reported with the
                    // request it belongs to.
                    request = it.request
                    return OkHttpUtils.getInstance()
                        .converterFactory
                        .responseBodyConverter(
                            0,
                            p,
                            request,
                            it,
                            ArrayList::class.java
                        ) as ArrayList<VersionModel.AdModel>?
                }
            })
            .onErrorResumeNext(Function<Throwable, MaybeSource<ArrayList<VersionModel.AdModel>>> {
                // Any failure, whether from the network or from the converter, is replaced by the
                // throwable handleError returns.
                return@Function Maybe.error(ParseDataUtils.handleError(it, request))
            })
    }

    /**
     * 版本费用
     */
    @JvmStatic
    fun getVersionPrice(callback: OkHttpCallback<ArrayList<VersionModel>>) {
        // Runs through execute rather than rxJava, so there is no scheduler switch or handleError
        // step here; outcome and parsing go through the supplied callback typed for
        // ArrayList<VersionModel>.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/admin/getversionprice"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("system", "Android")
                    .addDataParam("enabled", 1)
                    .addDataParam("system", "按天收费")
                    .addDataParam("apiVersion", "2.0")
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun getImg(type: String): Maybe<ArrayList<VersionDetailModel>?> {
        var picType = ""
        // Only the three listed labels map to a picture type; any other type leaves picType empty
        // and the request is still sent with it.
        when (type) {
            "专业版" -> {
                picType = "APP专业版功能图"
            }
            "高阶版" -> {
                picType = "APP高阶版功能图"
            }
            "聚货通档口版" -> {
                picType = "APP聚货通档口版功能图"
            }
        }
        // Same capture pattern as the other Maybe calls: set in map, read only on error.
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/admin/getimg"))
            .params(JsonParamsUtils.builder()
                .addDataParam("picType", picType)
                .addDataParam("enabled", 1)
                .build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ArrayList<VersionDetailModel>?> {
                // Keeps the element type VersionDetailModel for the converter, which the raw
                // ArrayList class alone would lose.
                private val p: IRefParamsType =
                    object : RefParamsType<ArrayList<VersionDetailModel>>() {}

                override fun apply(it: Response): ArrayList<VersionDetailModel>? {
                    request = it.request
                    return OkHttpUtils.getInstance()
                        .converterFactory
                        .responseBodyConverter(
                            0,
                            p,
                            request,
                            it,
                            ArrayList::class.java
                        ) as ArrayList<VersionDetailModel>?
                }
            })
            .onErrorResumeNext(Function<Throwable, MaybeSource<ArrayList<VersionDetailModel>>> {
                return@Function Maybe.error(ParseDataUtils.handleError(it, request))
            })
    }

    /**
     * 版本费用
     */
    @JvmOverloads
    @JvmStatic
    fun getFeeStandard(showSpareDay: Boolean? = null,
                       callback: OkHttpCallback<ArrayList<VersionModel.FeeModel>>) {
        val builder = JsonParamsUtils.builder()
        // showSpareDay is added only when non-null, so a null leaves the key out entirely rather
        // than sending a null value; for example getFeeStandard(callback = cb) sends only
        // "system", while getFeeStandard(false, cb) sends showSpareDay=false and "system".
        showSpareDay?.let {
            builder.addDataParam("showSpareDay", showSpareDay)
        }
        // Added after the optional flag, so it is present in every call regardless of
        // showSpareDay.
        builder.addDataParam("system", "按天收费")
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/admin/getfeestandard"))
            .params(builder.build())
            .build()
            .execute(callback)
    }

    /**
     * 返回的不是model  是购买数量
     */
    @JvmStatic
    fun getBuyUserCountByCoId(callback: OkHttpCallback<String>) {
        // The builder gets no data parameters of its own; the body holds only what JsonParamsUtils
        // adds by default.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/admin/getbuyusercountbycoid"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun getTaskGift(): Maybe<ArrayList<BenefitsModel>> {
        // Local request holder shared between the map function and the error handler of this one
        // call.
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/admin/gettaskgift"))
            .params(JsonParamsUtils.builder()
                .addDataParam("giftType", "聚货通档口版送福利")
                .build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ArrayList<BenefitsModel>> {
                // Type token for ArrayList<BenefitsModel>, used by the converter in place of the
                // raw ArrayList class.
                private val p: IRefParamsType =
                    object : RefParamsType<ArrayList<BenefitsModel>>() {}

                // A null from this function is not passed on as a value: RxJava 3 rejects null
                // from map with a NullPointerException, which then reaches the error handler like
                // any other failure.
                override fun apply(it: Response): ArrayList<BenefitsModel>? {
                    request = it.request
                    return OkHttpUtils.getInstance()
                        .converterFactory
                        .responseBodyConverter(
                            0,
                            p,
                            request,
                            it,
                            ArrayList::class.java
                        ) as ArrayList<BenefitsModel>?
                }
            })
            .onErrorResumeNext(Function<Throwable, MaybeSource<ArrayList<BenefitsModel>>> {
                return@Function Maybe.error(ParseDataUtils.handleError(it, request))
            })
    }

    @JvmStatic
    fun finishTaskGift(request: BenefitsModel): Maybe<Any?> {
        // Named httpRequest because the parameter already uses the name request for the
        // BenefitsModel being sent.
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/admin/finishtaskgift"))
            .params(JsonParamsUtils.builder()
                .addDataModel(request)
                .build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, Any?> {
                // Any is used as the result type, so callers get whatever the converter produces
                // without a typed model.
                private val p: IRefParamsType = object : RefParamsType<Any>() {}

                override fun apply(it: Response): Any? {
                    httpRequest = it.request
                    return OkHttpUtils.getInstance()
                        .converterFactory
                        .responseBodyConverter(
                            0,
                            p,
                            httpRequest,
                            it,
                            Any::class.java
                        )
                }
            })
            .onErrorResumeNext(Function<Throwable, MaybeSource<Any>> {
                return@Function Maybe.error(ParseDataUtils.handleError(it, httpRequest))
            })
    }

    /**
     * 获取更新通知
     */
    @JvmStatic
    fun getUpdates(current: Int,pageSize:Int): Maybe<UpdateModel?> {
        // Holds the request seen by map so failed page loads can be reported with it.
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/admin/myupdates"))
            .params(JsonParamsUtils.builder()
                .addDataParam("projectType", 1)
                .addDataParam("clientType", "android")
                .addPageParam(current, pageSize)
                .build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, UpdateModel?> {
                // UpdateModel is not generic, so this token and UpdateModel::class.java describe
                // the same type.
                private val p: IRefParamsType = object : RefParamsType<UpdateModel>() {}

                override fun apply(it: Response): UpdateModel? {
                    request = it.request
                    return OkHttpUtils.getInstance()
                        .converterFactory
                        .responseBodyConverter(
                            0,
                            p,
                            request,
                            it,
                            UpdateModel::class.java
                        )
                }
            })
            .onErrorResumeNext(Function<Throwable, MaybeSource<UpdateModel>> {
                return@Function Maybe.error(ParseDataUtils.handleError(it, request))
            })
    }

    /**
     * 更新状态
     */
    @JvmStatic
    fun readUpdate(notificationId: String): Maybe<Any?> {
        // Set only once a Response reaches map; stays null for failures that happen before that.
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/admin/readupdate"))
            .params(JsonParamsUtils.builder()
                .addDataParam("notificationId", notificationId)
                .build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, Any?> {
                private val p: IRefParamsType = object : RefParamsType<Any>() {}

                override fun apply(it: Response): Any? {
                    request = it.request
                    return OkHttpUtils.getInstance()
                        .converterFactory
                        .responseBodyConverter(
                            0,
                            p,
                            request,
                            it,
                            Any::class.java
                        )
                }
            })
            .onErrorResumeNext(Function<Throwable, MaybeSource<Any>> {
                // As in the other Maybe calls, the original error is swapped for the result of
                // handleError with the captured request.
                return@Function Maybe.error(ParseDataUtils.handleError(it, request))
            })
    }

}
