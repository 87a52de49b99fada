/*
 * Wraps the gateway's customer fund endpoints. Each method POSTs a JSON body built by
 * JsonParamsUtils to a path resolved through ApiUrlConstant.getWangGuanUrl. The
 * recharge/withdrawal call reports through an OkHttpCallback. The others return a cold Rx Maybe,
 * some turned into an Observable, that maps the Response through the shared converter factory,
 * guided by an anonymous RefParamsType. Every failure is rewritten by ParseDataUtils.handleError
 * together with the Request captured while mapping, if there is one.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.request.BalanceRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.ChargeRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PageRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.BalanceModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.ApLogModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.FundModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Request
import okhttp3.Response

object FundApi {

    /**
     * 进货商 在线充值/在线提现
     *
     * @param isCharge       true-充值；false-提现
     * @param request
     * @param callback       OkHttpCallback<DistributorModel>
     */
    @JvmStatic
    fun customerRechargeOrWithdrawal(isCharge: Boolean, request: ChargeRequestModel, callback: OkHttpCallback<DistributorModel>) {
        // isCharge only picks the recharge or the withdrawal path. Both send the same
        // ChargeRequestModel body and deliver a DistributorModel to the same callback.
        OkHttpUtils.postString().url(
            ApiUrlConstant.getWangGuanUrl(if (isCharge) "/webapi/jht/api/customerfund/recharge" else "/webapi/jht/api/customerfund/withdrawal")
        )
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request).build()
            ).build().execute(callback)
    }

    /**
     * 进货商 组织或个人余额
     *
     * @param request
     * @return Maybe<ArrayList<BalanceModel>>
     */
    @JvmStatic
    fun getPurchaserBalances(request: BalanceRequestModel): Maybe<ArrayList<BalanceModel>> {
        // The anonymous subclass keeps the full type argument ArrayList<BalanceModel> in its
        // generic superclass signature, where reflection can read it. The class literal passed to
        // the converter later is only the raw ArrayList.
        val paramsType: IRefParamsType = object : RefParamsType<ArrayList<BalanceModel>>() {}
        // shared between the map step and the error handler
        var httpRequest: Request? = null
        // Nothing is sent until the Maybe is subscribed. Besides the model's own fields, the body
        // carries a page object: for example, pageIndex 2 and pageSize 20 become PageRequest(2,
        // 20) under the key "page".
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/customerfund/getpurchaserbalances"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam("page", PageRequest(request.pageIndex, request.pageSize)).build()
            ).build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ArrayList<BalanceModel>> {
                // Because of observeOn, this conversion and the error handler run on computation
                // threads, and so does the subscriber, unless it switches threads itself.
                @Throws(Throwable::class)
                override fun apply(it: Response): ArrayList<BalanceModel> {
                    // Storing the request before conversion lets the error handler report it if
                    // the converter throws. If the call fails before any response arrives, this
                    // line never runs and handleError receives null.
                    httpRequest = it.request;
                    // The element type comes from paramsType, and the 0 argument is passed
                    // unchanged. The cast checks only for ArrayList. A null or non-list result
                    // throws here, and that exception then flows into onErrorResumeNext.
                    return OkHttpUtils.getInstance().getConverterFactory()
                        .responseBodyConverter(
                            0,
                            paramsType,
                            httpRequest,
                            it,
                            ArrayList::class.java
                        ) as ArrayList<BalanceModel>
                }
            }).onErrorResumeNext(object : Function<Throwable, MaybeSource<out ArrayList<BalanceModel>>> {
                @Throws(Throwable::class)
                override fun apply(it: Throwable): MaybeSource<ArrayList<BalanceModel>> {
                    // Network and parsing failures alike are replaced by the Throwable that
                    // handleError builds, so subscribers never see the raw upstream error.
                    return Maybe.error(ParseDataUtils.handleError(it, httpRequest))
                }
            })

    }

    /**
     * 进货商 当前客户是否开启资金收支
     *
     * @return Observable<Boolean>
     */
    @JvmStatic
    fun getIsInoutSettle(): Observable<Boolean> {
        // The token records Boolean for the converter, in the same way as in getPurchaserBalances.
        val paramsType: IRefParamsType = object : RefParamsType<Boolean>() {}
        // A fresh variable is created per call. The map step writes it and the error handler reads
        // it.
        var request: Request? = null
        // The body is an empty JSON params object. toObservable at the end yields a stream that
        // emits at most one value and then completes.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getisinoutsettle"))
            .params(JsonParamsUtils.builder().build()).build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, Boolean> {
                @Throws(Throwable::class)
                override fun apply(it: Response): Boolean {
                    request = it.request;
                    // The cast is to a non-null Boolean, so a null conversion result becomes an
                    // error that goes to handleError instead of reaching the subscriber as a
                    // value.
                    return OkHttpUtils.getInstance().getConverterFactory()
                        .responseBodyConverter(
                            0,
                            paramsType,
                            request,
                            it,
                            Boolean::class.java
                        ) as Boolean
                }
            }).onErrorResumeNext(object : Function<Throwable, MaybeSource<out Boolean>> {
                @Throws(Throwable::class)
                override fun apply(it: Throwable): MaybeSource<Boolean> {
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            }).toObservable()
    }

    /**
     * 进货商 获取期初应付款明细
     *
     * @return Observable<ArrayList<ApLogModel>>
     */
    @JvmStatic
    fun getBeginApLogList(supplierId: String): Observable<ArrayList<ApLogModel>> {
        // The token carries ArrayList<ApLogModel>, because the class literal below cannot carry
        // the element type.
        val paramsType: IRefParamsType = object : RefParamsType<ArrayList<ApLogModel>>() {}
        var request: Request? = null
        // supplierId travels in the data part under the key "id".
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerfund/getbeginaploglist"))
            .params(JsonParamsUtils.builder().addDataParam("id", supplierId).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ArrayList<ApLogModel>> {
                @Throws(Throwable::class)
                override fun apply(it: Response): ArrayList<ApLogModel> {
                    request = it.request;
                    // The element type is not checked by this cast. Mismatched items would fail
                    // only when the subscriber reads them.
                    return OkHttpUtils.getInstance().getConverterFactory()
                        .responseBodyConverter(
                            0,
                            paramsType,
                            request,
                            it,
                            ArrayList::class.java
                        ) as ArrayList<ApLogModel>
                }
            }).onErrorResumeNext(object : Function<Throwable, MaybeSource<out ArrayList<ApLogModel>>> {
                @Throws(Throwable::class)
                override fun apply(it: Throwable): MaybeSource<ArrayList<ApLogModel>> {
                    // request is still null here when no response was received.
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            }).toObservable()

    }


    /**
     * 进货商/供应商 查询资金账户
     *
     * @param cusId  用户id
     * @return Maybe<FundModel>
     */
    @JvmStatic
    fun getFund(cusId:String):Maybe<FundModel>{
        // Here the class literal and the token name the same non-generic type, FundModel.
        val paramsType: IRefParamsType = object : RefParamsType<FundModel>() {}
        var request: Request? = null
        // cusId is sent under the key "cusId". This method returns the Maybe directly, with no
        // conversion to Observable.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/customerfund/getfund"))
            .params(JsonParamsUtils.builder().addDataParam("cusId",cusId).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, FundModel> {
                @Throws(Throwable::class)
                override fun apply(it: Response): FundModel {
                    request = it.request
                    // converterFactory is the Kotlin property form of the same getter that the
                    // other methods call as getConverterFactory().
                    return OkHttpUtils.getInstance().converterFactory
                        .responseBodyConverter(
                            0,
                            paramsType,
                            request,
                            it,
                            FundModel::class.java
                        ) as FundModel
                }
            }).onErrorResumeNext(object : Function<Throwable, MaybeSource<out FundModel>> {
                @Throws(Throwable::class)
                override fun apply(it: Throwable): MaybeSource<FundModel> {
                    // Any exception from the cast or from the converter arrives here together with
                    // the request captured above.
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            })
    }

    /**
     * 取消在线充值/在线提现
     *
     * @param payId 支付或提现id
     * @return Maybe<Any>
     */
    fun cancelRechargeWithdrawal(payId: String): Maybe<Any> {
        // The token uses Any, so the converter gets no concrete model type to build.
        val type: IRefParamsType = object : RefParamsType<Any>() {}
        var request: Request? = null
        // Without @JvmStatic, Java callers reach this method through FundApi.INSTANCE. payId is
        // sent under the key "payId".
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerfund/cancelerechargewithdrawal"))
            .params(JsonParamsUtils.builder().addDataParam("payId", payId).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, Any> {
                @Throws(Throwable::class)
                override fun apply(it: Response): Any {
                    request = it.request
                    // Casting to a non-null Any means that if the converter returns null, the
                    // Maybe fails through handleError instead of emitting a value.
                    return OkHttpUtils.getInstance().converterFactory
                        .responseBodyConverter(
                            0,
                            type,
                            request,
                            it,
                            Any::class.java
                        ) as Any

                }
            }).onErrorResumeNext(object : Function<Throwable, MaybeSource<out Any>> {
                @Throws(Throwable::class)
                override fun apply(it: Throwable): MaybeSource<Any> {
                    // As in the other methods, the captured request is null when failure came
                    // before any response.
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            })
    }
}
