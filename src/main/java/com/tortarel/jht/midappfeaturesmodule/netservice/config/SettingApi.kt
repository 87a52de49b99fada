/*
 * Exposes the server's setting endpoints as plain calls: each request is an OkHttpUtils.postString
 * POST to a path resolved by ApiUrlConstant.getWangGuanUrl, with a JSON body from JsonParamsUtils.
 * Some methods hand the outcome to an OkHttpCallback through execute. The rest turn the call into
 * a Maybe of the raw Response through rxJava. They then move to the computation scheduler, decode
 * with the converter factory into the requested model, and route failures through
 * ParseDataUtils.handleError with the request taken from the response. A few composite getters zip
 * a setting request with UserApi.getUsersOb and deliver on the Android main thread, and two
 * dispatchers choose between sale and return checkout-type paths by a flag. Nothing is kept
 * between calls: the properties are computed getters, so each read builds a new request chain.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.alibaba.fastjson.JSONObject
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.rxjava.myRetryWhen
import com.tortarel.jht.basemodule.utils.rxjava.other2Main
import com.tortarel.jht.midappfeaturesmodule.constant.CreatePurchaseTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.model.KeyValueModel
import com.tortarel.jht.midappfeaturesmodule.model.model.OderSelectSkuConfigModel
import com.tortarel.jht.midappfeaturesmodule.model.response.BrandModel
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckOutTypeModel
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckoutRuleModel
import com.tortarel.jht.midappfeaturesmodule.model.response.GoodsRuleModel
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.QrCodeUrlModel
import com.tortarel.jht.midappfeaturesmodule.model.response.ReturnCtrlModel
import com.tortarel.jht.midappfeaturesmodule.model.response.SalePriceCtrlModel
import com.tortarel.jht.midappfeaturesmodule.model.response.SaleSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.SkuSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.StockShowSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.BillAlertModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.CustomerSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.OrderShareContentSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.StatementExportContentSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.CanEditSentOrderModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.CustomerArDisplaySettingsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.GetInOutShareSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.GoodsSetItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.PurchaseWXMsgModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.SettlementCalcArInfoModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import okhttp3.Request
import okhttp3.Response

object SettingApi {
    /**
     * Reads the checkout rule as a Maybe<CheckoutRuleModel>, with no data beyond what
     * JsonParamsUtils.builder().build() puts in by default. Its chain is the pattern most reactive
     * methods below repeat. Because the last scheduler switch is to computation, a subscriber gets
     * the model or the error on a computation thread unless it adds its own observeOn.
     */
    @JvmStatic
    fun getCheckOutRule():Maybe<CheckoutRuleModel>{
        // Filled in from inside map so the error handler can give ParseDataUtils.handleError the
        // request that produced the failure. Being a local, it belongs to this one call, and two
        // calls never see each other's value. If the failure happens before any Response reaches
        // map, for example a connection error, it is still null when handleError runs. If the
        // converter itself throws, it already holds the request.
        var httpRequest: Request? = null
        // postString, url, params and build assemble the request, and rxJava gives a Maybe of the
        // OkHttp Response. observeOn(Schedulers.computation()) then makes the map and the error
        // handler below run on a computation thread rather than the thread that delivered the
        // response.
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getcheckoutrule"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    // response!! throws a NullPointerException if a null Response is emitted, and
                    // that exception reaches onErrorResumeNext like any other failure. The
                    // anonymous RefParamsType subclass keeps its type argument recoverable at
                    // runtime through the superclass signature, while
                    // CheckoutRuleModel::class.java supplies the raw class. The converter gets
                    // both, together with the request and the response.
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<CheckoutRuleModel>(
                        0,
                        object : RefParamsType<CheckoutRuleModel?>() {},
                        httpRequest,
                        response,
                        CheckoutRuleModel::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Same POST as getSaleSettingMaybe. Here toObservable converts the Maybe so the result can be
     * combined with Observable-based code. A Maybe that completes empty becomes an Observable that
     * completes without emitting anything.
     */
    @JvmStatic
    fun getSaleSetting(): Observable<SaleSettingModel> {
        // Local to this call, like the other httpRequest variables. It stays null when the POST
        // fails before map receives a Response.
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getsalesetting"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                // The decoded SaleSettingModel becomes the single item of the stream. If decoding
                // throws, the error handler already has the request, because the assignment above
                // runs first.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<SaleSettingModel>(
                    0,
                    object : RefParamsType<SaleSettingModel>() {},
                    httpRequest,
                    response,
                    SaleSettingModel::class.java

                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
            .toObservable()
    }
    fun getSaleSettingMaybe(): Maybe<SaleSettingModel> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getsalesetting"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<SaleSettingModel>(
                    0,
                    object : RefParamsType<SaleSettingModel>() {},
                    httpRequest,
                    response,
                    SaleSettingModel::class.java

                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }
    /**
     * Decodes the company configuration into a HashMap<String, Any> rather than a model class, so
     * the keys and value shapes are whatever the server returns. HashMap::class.java carries no
     * key or value types, so the generic form goes in through the RefParamsType token.
     */
    @JvmStatic
    fun getOpenOrderCompanyConfig(): Observable<HashMap<String,Any>> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getopenordercompanyconfig"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                // The explicit type argument makes the converter's result a HashMap<String, Any>,
                // which is what the map lambda emits downstream.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<HashMap<String,Any> >(
                    0,
                    object : RefParamsType<HashMap<String,Any> >() {},
                    httpRequest,
                    response,
                    HashMap::class.java

                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
            .toObservable()
    }

    /**
     * Sends the given map through addDataModel, with no key around it. The reply is decoded as
     * Any, so callers get no typed value: a successful item means the save went through, and
     * anything else arrives as the error from handleError.
     */
    @JvmStatic
    fun saveOpenOrderCompanyConfig(companyConfigModel: HashMap<String,Any>): Observable<Any> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/saveopenordercompanyconfig"))
            .params(JsonParamsUtils.builder().addDataModel(companyConfigModel).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                // Any::class.java with a RefParamsType<Any?> token asks the converter for an
                // untyped result. The same pair is used by every setter here that returns
                // Maybe<Any> or Observable<Any>.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
            .toObservable()
    }

    /**
     * Posts the whole CheckoutRuleModel as the data payload. It is the same class getCheckOutRule
     * decodes, so a model read there can be edited and passed back here.
     */
    @JvmStatic
    fun saveCheckOutRule(request: CheckoutRuleModel):Maybe<Any>{
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/savecheckoutrule"))
                .params(JsonParamsUtils.builder().addDataModel(request).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Callback style: execute(callback) gives the result to the OkHttpCallback instead of
     * returning a stream, so it cannot be chained with Rx operators. The flag is sent under the
     * key isTakeAll.
     */
    @JvmStatic
    fun setTakeAll(isTakeAll: Boolean, callback: OkHttpCallback<String?>) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/settakeall"))
            .params(JsonParamsUtils.builder().addDataParam("isTakeAll", isTakeAll).build())
            .build()
            .execute(callback)
    }

    /**
     * Reads the stock display rule through a callback as a StockShowSettingModel, with no user
     * list merged in. It uses the same path as the private stockShowRuleOb getter, which feeds
     * stockShowRuleUsers.
     */
    @JvmStatic
    fun getStockShowRule(callback: OkHttpCallback<StockShowSettingModel>) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getstockshowrule"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }

    /**
     * 获取库存可显示规则的Observable
     * @return
     */
    private val stockShowRuleOb: Observable<StockShowSettingModel>
        /**
         * Each read of this private property runs the getter again and builds a new request, so
         * nothing is cached. It ends in myRetryWhen, and stockShowRuleUsers applies myRetryWhen
         * once more after zip, so retry logic wraps both this request alone and the combined one.
         * In this file only stockShowRuleUsers reads it.
         */
        private get() {
            var httpRequest: Request? = null
            return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getstockshowrule"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<StockShowSettingModel>(
                        0,
                        object : RefParamsType<StockShowSettingModel?>() {},
                        httpRequest,
                        response,
                        StockShowSettingModel::class.java

                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
                .toObservable()
                .myRetryWhen()
        }

    /**
     * Saves a StockShowSettingModel as the data payload and reports through the callback. It uses
     * the same model type that stockShowRuleUsers emits.
     */
    @JvmStatic
    fun saveStockShowRule(request: StockShowSettingModel, callback: OkHttpCallback<String?>) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/savestockshowrule"))
            .params(JsonParamsUtils.builder().addDataModel(request).build())
            .build()
            .execute(callback)
    }

    /**
     * Reads the order share content setting. getFairOrderShareSetting, getHangOrderShareSetting,
     * getProductShareSetting and getNewUserDefaultSetting decode into the same
     * OrderShareContentSettingModel and differ from it only in path.
     */
    @JvmStatic
    fun getShareSetting():Maybe<OrderShareContentSettingModel>{
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getordersharesetting"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<OrderShareContentSettingModel>(
                            0,
                            object : RefParamsType<OrderShareContentSettingModel?>() {},
                            httpRequest,
                            response,
                            OrderShareContentSettingModel::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }

    }

    /**
     * Reads from getfairordersharesetting. Its save counterpart is setBookOrderShareSetting, which
     * posts to setfairordersharesetting.
     */
    @JvmStatic
    fun getFairOrderShareSetting():Maybe<OrderShareContentSettingModel>{
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getfairordersharesetting"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<OrderShareContentSettingModel>(
                    0,
                    object : RefParamsType<OrderShareContentSettingModel?>() {},
                    httpRequest,
                    response,
                    OrderShareContentSettingModel::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }

    }

    /**
     * Reads the hang order share setting into OrderShareContentSettingModel. It pairs with
     * setHangOrderShareSetting for saving.
     */
    @JvmStatic
    fun getHangOrderShareSetting():Maybe<OrderShareContentSettingModel>{
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/gethangordersharesetting "))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<OrderShareContentSettingModel>(
                    0,
                    object : RefParamsType<OrderShareContentSettingModel?>() {},
                    httpRequest,
                    response,
                    OrderShareContentSettingModel::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }

    }

    /**
     * Sends the full OrderShareContentSettingModel back to setordersharesetting. Every get and set
     * pair for share settings uses this one class. A model read from any of them type-checks
     * against any setter, so the caller has to choose the setter that matches the getter it read
     * from.
     */
    @JvmStatic
    fun setShareSetting(request:OrderShareContentSettingModel):Maybe<Any>{
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setordersharesetting"))
                .params(JsonParamsUtils.builder().addDataModel(request).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    // The reply is decoded as Any. Only completion or error tells the caller
                    // whether the share setting was stored.
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Posts to setfairordersharesetting, the save side of the path getFairOrderShareSetting reads,
     * with the model as the whole payload.
     */
    @JvmStatic
    fun setBookOrderShareSetting(request:OrderShareContentSettingModel):Maybe<Any>{
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setfairordersharesetting"))
            .params(JsonParamsUtils.builder().addDataModel(request).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Posts to sethangordersharesetting, the save side of getHangOrderShareSetting.
     */
    @JvmStatic
    fun setHangOrderShareSetting(request:OrderShareContentSettingModel):Maybe<Any>{
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/sethangordersharesetting"))
            .params(JsonParamsUtils.builder().addDataModel(request).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }
    /**
     * Reads the product share setting, again as OrderShareContentSettingModel.
     * setProductShareSetting writes it back.
     */
    @JvmStatic
    fun getProductShareSetting():Maybe<OrderShareContentSettingModel>{
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getproductsharesetting"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<OrderShareContentSettingModel>(
                            0,
                            object : RefParamsType<OrderShareContentSettingModel?>() {},
                            httpRequest,
                            response,
                            OrderShareContentSettingModel::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }


    /**
     * Reads the new user default setting. It is decoded into the same
     * OrderShareContentSettingModel the share getters use, and saveNewUserDefaultSetting posts
     * that type back.
     */
    @JvmStatic
    fun getNewUserDefaultSetting():Maybe<OrderShareContentSettingModel>{
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getnewuserdefaultsetting"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<OrderShareContentSettingModel>(
                            0,
                            object : RefParamsType<OrderShareContentSettingModel?>() {},
                            httpRequest,
                            response,
                            OrderShareContentSettingModel::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Saves the product share setting. The model goes in through addDataModel and the reply is
     * ignored apart from success or error.
     */
    @JvmStatic
    fun setProductShareSetting(request:OrderShareContentSettingModel):Maybe<Any>{
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setproductsharesetting"))
                .params(JsonParamsUtils.builder().addDataModel(request).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Saves the new user default setting to savenewuserdefaultsetting, with the model as the data
     * payload.
     */
    @JvmStatic
    fun saveNewUserDefaultSetting(request:OrderShareContentSettingModel):Maybe<Any>{
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/savenewuserdefaultsetting"))
                .params(JsonParamsUtils.builder().addDataModel(request).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Delivers the calculation config as a fastjson JSONObject through the callback, so fields are
     * read by key name rather than from a model. setArCalcConfig writes purchasePushCalcAr and
     * isCalculateBalance to the matching set path.
     */
    @JvmStatic
    fun getArCalcConfig(callback: OkHttpCallback<JSONObject?>) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getarcalcconfig"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }

    /**
     * 设置应收应付规则
     */
    @JvmStatic
    fun setArCalcConfig(
        purchasePushCalcAr: Boolean,
        isCalculateBalance: Boolean,
        callback: OkHttpCallback<String?>
    ) {
        // Both flags are sent on every call. To change only one of them, a caller has to pass the
        // current value of the other.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setarcalcconfig"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("purchasePushCalcAr", purchasePushCalcAr)
                    .addDataParam("isCalculateBalance", isCalculateBalance)
                    .build()
            )
            .build()
            .execute(callback)
    }

    // /webapi/jht/api/setting/setsettlementcalcarinfo
    @JvmStatic
    fun setSettlementCalcarInfo(
        arType: String,
        autoClear: Boolean? = null,
        isStandingBookSettlement: Boolean? = null
    ): Maybe<Any> {
        // autoClear goes to addDataParam exactly as given, null included, while a null
        // isStandingBookSettlement becomes false. Example: setSettlementCalcarInfo(x) sends arType
        // x, autoClear null and isStandingBookSettlement false. How the null autoClear appears in
        // the body is up to JsonParamsUtils.
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setsettlementcalcarinfo"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("arType", arType)
                    .addDataParam("autoClear", autoClear)
                    .addDataParam("isStandingBookSettlement", isStandingBookSettlement ?: false)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                // The reply is decoded as Any. Callers that need the stored values read them back
                // with getSettlementCalcarInfo.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    // /webapi/jht/api/setting/getsettlementcalcarinfo
    @JvmStatic
    fun getSettlementCalcarInfo(callback: OkHttpCallback<SettlementCalcArInfoModel>) {
        // Read side of setSettlementCalcarInfo. It is delivered as a SettlementCalcArInfoModel
        // through the callback, not as a stream.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getsettlementcalcarinfo"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }

    /**
     * Reads the item display rule as GoodsRuleModel. Unlike the other reads in this object, the
     * chain ends with the project's other2Main extension, applied after the error handling, so it
     * is the last operator before the subscriber.
     */
    @JvmStatic
    fun getItemDisplayRule(): Maybe<GoodsRuleModel> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getitemdisplayrule"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<GoodsRuleModel>(
                    0,
                    object : RefParamsType<GoodsRuleModel?>() {},
                    httpRequest,
                    response,
                    GoodsRuleModel::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
            .map { responseModel -> responseModel }
            .other2Main()
    }

    /**
     * Writes the five display flags in one request, each under its own key. Changing one flag
     * means passing the current values of the other four, because every call sends all five.
     */
    @JvmStatic
    fun setItemDisplayRule(
        showPrice: Boolean,
        showBin: Boolean,
        showSupplier: Boolean,
        purchaserShowSalePrice: Boolean,
        updatePurchaserSupplierPrice: Boolean,
        callback: OkHttpCallback<String?>
    ) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setitemdisplayrule"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("showPrice", showPrice)
                    .addDataParam("showBin", showBin)
                    .addDataParam("showSupplier", showSupplier)
                    .addDataParam("purchaserShowSalePrice", purchaserShowSalePrice)
                    .addDataParam("updatePurchaserSupplierPrice", updatePurchaserSupplierPrice)
                    .build()
            )
            .build()
            .execute(callback)
    }

    /**
     * Reads the edit-sent-order flag through a callback typed to String?. The callback, not this
     * method, decides how the reply is interpreted.
     */
    @JvmStatic
    fun getEditSentOrder(callback: OkHttpCallback<String?>) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/geteditsentorder"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }

    /**
     * The boolean goes in through addDataModel with no key name, unlike setTakeAll's named
     * addDataParam. setCompulsionInspection, setSearchInputSetting, setImgWaterMark and
     * setOpenOrderSameSkuNotMerge send their flag the same way.
     */
    @JvmStatic
    fun setEditSentOrder(canEditSentOrder: Boolean, callback: OkHttpCallback<String?>) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/seteditsentorder"))
            .params(JsonParamsUtils.builder().addDataModel(canEditSentOrder).build())
            .build()
            .execute(callback)
    }

    /**
     * Uses a wechat path instead of a setting path, but the same gateway helper and pipeline. The
     * reply decodes into QrCodeUrlModel.
     */
    @JvmStatic
    fun getMpCode(): Maybe<QrCodeUrlModel> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/wechat/getmpcode"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<QrCodeUrlModel>(
                    0,
                    object : RefParamsType<QrCodeUrlModel?>() {},
                    httpRequest,
                    response,
                    QrCodeUrlModel::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Decodes a Boolean using Boolean::class.javaObjectType, the boxed java.lang.Boolean.
     * Boolean::class.java would be the primitive boolean class, which a generic stream item cannot
     * be. toObservable lets it be combined with Observable-based code.
     */
    @JvmStatic
    fun getIsCollectApplet(): Observable<Boolean> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/getreceiveminishop"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                // getCustomerBill, setCustomerBill, saveCustomerSetting and
                // getFairOrderRemarkToPurchase decode through the same boxed-type call.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Boolean>(
                    0,
                    object : RefParamsType<Boolean?>() {},
                    httpRequest,
                    response,
                    Boolean::class.javaObjectType
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
            .toObservable()
    }

    /**
     * Posts to setreceiveminishop, the set side of the path getIsCollectApplet reads. No data is
     * attached, and the reply is decoded as Any.
     */
    @JvmStatic
    fun getReceiveAppletShop(): Maybe<Any> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/setreceiveminishop"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Reads the timing export settlement list. ArrayList::class.java alone says nothing about the
     * elements, so the RefParamsType token carries ArrayList<StatementExportContentSettingModel?>.
     * Both the list and its items are declared nullable.
     */
    fun getLedgerExportSettlement(): Maybe<ArrayList<StatementExportContentSettingModel?>?> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/gettimingexportsettlementlist"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                // The converter's type argument matches the token, so the Maybe emits the list
                // type the method declares.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ArrayList<StatementExportContentSettingModel?>?>(
                    0,
                    object : RefParamsType<ArrayList<StatementExportContentSettingModel?>?>() {},
                    httpRequest,
                    response,
                    ArrayList::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Flattens the items into a key-to-value map before sending, so the body holds that map and
     * not the item objects. The same model list that getLedgerExportSettlement returns can be
     * passed back after editing.
     */
    fun saveLedgerExportSettlement(list: ArrayList<StatementExportContentSettingModel>): Maybe<Any> {
        // associate keeps the last pair for a repeated key. Items with key a and values 1 and then
        // 2 send a=2. An empty list sends an empty map.
        val map =
            list.associate { it.key to it.value }
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/savetimingexportsettlement"))
            .params(JsonParamsUtils.builder().addDataModel(map).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Reads the inout export settlement list. It decodes the same way as
     * getLedgerExportSettlement, but from getinoutexportsettlementlist.
     */
    fun getInoutExportSettlement(): Maybe<ArrayList<StatementExportContentSettingModel?>?> {
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/getinoutexportsettlementlist"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ArrayList<StatementExportContentSettingModel?>?>(
                    0,
                    object : RefParamsType<ArrayList<StatementExportContentSettingModel?>?>() {},
                    httpRequest,
                    response,
                    ArrayList::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Saves the inout export settings with the same key-to-value flattening as
     * saveLedgerExportSettlement, to saveinoutexportsettlement.
     */
    fun saveInoutExportSettlement(list: ArrayList<StatementExportContentSettingModel>): Maybe<Any> {
        // A later item with the same key replaces an earlier one, as associate keeps the last
        // value it sees.
        val map =
            list.associate { it.key to it.value }
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/saveinoutexportsettlement"))
            .params(JsonParamsUtils.builder().addDataModel(map).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Reads the general export settlement list into the same nullable list type as the other two
     * export readers.
     */
    fun getExportSettlementList(): Maybe<ArrayList<StatementExportContentSettingModel?>?> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getexportsettlementlist"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ArrayList<StatementExportContentSettingModel?>?>(
                    0,
                    object : RefParamsType<ArrayList<StatementExportContentSettingModel?>?>() {},
                    httpRequest,
                    response,
                    ArrayList::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Builds the map by hand instead of with associate, so it can skip items without a key and add
     * alias entries.
     */
    fun saveExportSettlementList(list: ArrayList<StatementExportContentSettingModel>): Maybe<Any> {
        // Keys and values are typed Any? because aliasKey and alias are stored without a null
        // check.
        val map: HashMap<Any?, Any?> =
            HashMap()
        // Items are visited in list order, so on a shared key the later item's entry wins.
        list.forEach {
            // An item whose key is null adds no key entry, but it can still add its alias below.
            if (it.key!=null){
                map[it.key] = it.value
            }
            // When isSupportAlias is set, the alias is stored under aliasKey as a separate entry.
            // Example: an item with key k, value v, aliasKey ka and alias A adds both k=v and
            // ka=A.
            if (it.isSupportAlias){
                map[it.aliasKey] = it.alias
            }
        }
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/saveexportsettlement"))
            .params(JsonParamsUtils.builder().addDataModel(map).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                // The reply is decoded as Any. The flattened map cannot be turned back into the
                // item list, so callers re-read the list with getExportSettlementList.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }


    /**
     * A null enum sends CreatePurchaseTypeEnum.ALL_OFF.type, the same value as passing ALL_OFF.
     * The type value alone is the data payload, with no key.
     */
    @JvmStatic
    fun setCreatePurchaseType(cpte: CreatePurchaseTypeEnum?): Maybe<Any> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/setcreatepurchasetype"))
            .params(JsonParamsUtils.builder().addDataModel(cpte?.type ?: CreatePurchaseTypeEnum.ALL_OFF.type).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * The parameter named saveCreatePurchase is sent under the key isSplitDeliveries.
     */
    @JvmStatic
    fun setSplitDeliveries(saveCreatePurchase: Boolean): Maybe<Any> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setsplitdeliveries"))
            .params(
                JsonParamsUtils.builder().addDataParam("isSplitDeliveries", saveCreatePurchase)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Sends the flag under isOpen. setPickOrderForceConfirm, setPickDelivery and
     * setPurchaseMoreRateLimit use the same key on their own paths, so only the path tells the
     * server which setting changes.
     */
    @JvmStatic
    fun setPickOrderReturnCombineSku(isOpen: Boolean): Maybe<Any> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setpickorderreturncombinesku"))
            .params(JsonParamsUtils.builder().addDataParam("isOpen", isOpen).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * The flag is the whole payload through addDataModel, with no key. The reply is decoded as
     * Any.
     */
    @JvmStatic
    fun setCompulsionInspection(compulsionInspection: Boolean): Maybe<Any> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setcompulsioninspection"))
            .params(JsonParamsUtils.builder().addDataModel(compulsionInspection).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * forceConfirm is sent under the key isOpen, not under its own name.
     */
    @JvmStatic
    fun setPickOrderForceConfirm(forceConfirm: Boolean): Maybe<Any> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setpickorderforceconfirm"))
            .params(JsonParamsUtils.builder().addDataParam("isOpen", forceConfirm).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * The parameter saveCreatePurchase is the entire payload through addDataModel, and the reply
     * goes to the callback as a String.
     */
    @JvmStatic
    fun setSearchInputSetting(saveCreatePurchase: Boolean, callback: OkHttpCallback<String?>) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setsearchinputsetting"))
            .params(JsonParamsUtils.builder().addDataModel(saveCreatePurchase).build())
            .build()
            .execute(callback)
    }

    /**
     * Callback version of an isOpen toggle on setpickdelivery.
     */
    @JvmStatic
    fun setPickDelivery(isOpen: Boolean, callback: OkHttpCallback<String?>) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setpickdelivery"))
            .params(JsonParamsUtils.builder().addDataParam("isOpen", isOpen).build())
            .build()
            .execute(callback)
    }

    //////////////////////////复合接口/////////////////////////////////////
    @JvmStatic
    fun loadUserBillType(
        userId: String,
        isReturnType: Boolean
    ): Maybe<ArrayList<CheckOutTypeModel?>?> {
        // true picks the return checkout types and false the sale ones. Both branches return the
        // same Maybe type, so callers handle the result the same way. The choice is made when this
        // method is called, not when the result is subscribed.
        return if (isReturnType) loadUserReturnCheckOutType(userId) else loadUserCheckOutTypeSetting(
            userId
        )
    }

    /**
     * Sends the user id under the key uId. The map lambda's parameter is named request, but it
     * holds the Response, and its request is what httpRequest keeps.
     */
    @JvmStatic
    fun loadUserCheckOutTypeSetting(userId: String): Maybe<ArrayList<CheckOutTypeModel?>?> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/user/loadusercheckouttype"))
            .params(JsonParamsUtils.builder().addDataParam("uId", userId).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { request: Response? ->
                httpRequest = request!!.request
                // The token carries ArrayList<CheckOutTypeModel?> because ArrayList::class.java
                // has no element type.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ArrayList<CheckOutTypeModel?>?>(
                    0,
                    object : RefParamsType<ArrayList<CheckOutTypeModel?>?>() {},
                    httpRequest,
                    request,
                    ArrayList::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? ->
                Maybe.error(
                    ParseDataUtils.handleError(
                        throwable,
                        httpRequest
                    )
                )
            }
    }

    /**
     * Return-side twin of loadUserCheckOutTypeSetting: same key, same decoding, path
     * loaduserreturncheckouttype.
     */
    @JvmStatic
    fun loadUserReturnCheckOutType(userId: String): Maybe<ArrayList<CheckOutTypeModel?>?> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/user/loaduserreturncheckouttype"))
            .params(JsonParamsUtils.builder().addDataParam("uId", userId).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { request: Response? ->
                httpRequest = request!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ArrayList<CheckOutTypeModel?>?>(
                    0,
                    object : RefParamsType<ArrayList<CheckOutTypeModel?>?>() {},
                    httpRequest,
                    request,
                    ArrayList::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? ->
                Maybe.error(
                    ParseDataUtils.handleError(
                        throwable,
                        httpRequest
                    )
                )
            }
    }

    /**
     * Sends the id under userId, while the checkout type paths use uId for the same kind of value.
     */
    @JvmStatic
    fun getBrands(userId: String, callback: OkHttpCallback<ArrayList<BrandModel?>?>) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/user/getbrands"))
            .params(JsonParamsUtils.builder().addDataParam("userId", userId).build())
            .build()
            .execute(callback)
    }

    /**
     * Mirrors loadUserBillType. isReturnType picks which save path receives the id, the names and
     * the callback.
     */
    @JvmStatic
    fun setUserBillType(
        userId: String,
        names: List<String?>,
        isReturnType: Boolean,
        callback: OkHttpCallback<String?>
    ) {
        // The return branch. The callback receives the result of setUserReturnCheckOutType.
        if (isReturnType) {
            setUserReturnCheckOutType(
                userId,
                names,
                callback
            )
        } else {
            // The sale branch. The callback receives the result of setUserCheckOutType.
            setUserCheckOutType(
                userId,
                names,
                callback
            )
        }
    }

    /**
     * Sends uId and the names list together in one payload to setuserreturncheckouttype.
     */
    @JvmStatic
    fun setUserReturnCheckOutType(
        userId: String,
        names: List<String?>,
        callback: OkHttpCallback<String?>
    ) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/user/setuserreturncheckouttype"))
            .params(JsonParamsUtils.builder().addDataParam("uId", userId).addDataParam("names", names).build())
            .build()
            .execute(callback)
    }

    /**
     * Same payload as setUserReturnCheckOutType, sent to setusercheckouttype.
     */
    @JvmStatic
    fun setUserCheckOutType(
        userId: String,
        names: List<String?>,
        callback: OkHttpCallback<String?>
    ) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/user/setusercheckouttype"))
            .params(JsonParamsUtils.builder().addDataParam("uId", userId).addDataParam("names", names).build())
            .build()
            .execute(callback)
    }

    /**
     * The list is sent under brands although the parameter is called names, and the id goes under
     * userId as in getBrands.
     */
    @JvmStatic
    fun saveBindBrands(userId: String, names: List<String?>, callback: OkHttpCallback<String?>) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/user/savebindbrands"))
            .params(JsonParamsUtils.builder().addDataParam("userId", userId).addDataParam("brands", names).build())
            .build()
            .execute(callback)
    }


    fun getInOutShareSetting(): Maybe<GetInOutShareSettingModel> {
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/getinoutsharesetting"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<GetInOutShareSettingModel>(
                            0,
                            object : RefParamsType<GetInOutShareSettingModel?>() {},
                            httpRequest,
                            response,
                            GetInOutShareSettingModel::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Declares Maybe<Any?>, while most setters here declare Maybe<Any>. Only the declared type
     * differs; the converter call is the same.
     */
    fun setInOutShareSetting(requestModel:GetInOutShareSettingModel): Maybe<Any?> {
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/setinoutsharesetting"))
                .params(JsonParamsUtils.builder().addDataModel(requestModel).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any?>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Reads the customer receivable display setting. The declared item type is nullable, and
     * saveCustomerArDisplaySet writes its two flags.
     */
    @JvmStatic
    fun getCustomerArDisplaySet(): Maybe<CustomerArDisplaySettingsModel?> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/getcustomerar"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<CustomerArDisplaySettingsModel>(
                            0,
                            object : RefParamsType<CustomerArDisplaySettingsModel?>() {},
                            httpRequest,
                            response,
                            CustomerArDisplaySettingsModel::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }
    /// <summary>
    /// 加载客户设置
    /// </summary>
    @JvmStatic
    fun loadCustomerSetting(): Maybe<CustomerSettingModel> {
        // Loads the customer setting into CustomerSettingModel. saveCustomerSetting writes the
        // saleOrderShowAr flag to savecustomersetting.
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/loadcustomersetting"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<CustomerSettingModel>(
                            0,
                            object : RefParamsType<CustomerSettingModel?>() {},
                            httpRequest,
                            response,
                            CustomerSettingModel::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Both flags, reduceAmount and reduceAmountAndLeftAmount, are sent on every call, so the
     * caller passes the current value of the one it is not changing.
     */
    @JvmStatic
    fun saveCustomerArDisplaySet(reduceAmount: Boolean,
                                 reduceAmountAndLeftAmount: Boolean): Maybe<Any> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/setcustomerar"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("reduceAmount",reduceAmount)
                        .addDataParam("reduceAmountAndLeftAmount", reduceAmountAndLeftAmount)
                        .build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
               .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    fun setSelfOrderShop(shopId:String):Maybe<Any>{
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/setselfordershop"))
                .params(JsonParamsUtils.builder().addDataParam("shopId", shopId).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any?>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }
    /**
     * Same shape as setSelfOrderShop; only the path setpurchaseordershop differs.
     */
    fun setPurchaseOrderShop(shopId:String):Maybe<Any>{
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/setpurchaseordershop"))
                .params(JsonParamsUtils.builder().addDataParam("shopId", shopId).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any?>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * 设置客户-账单提醒
     */
    fun setCustomerBillAlert(cusId: String, isAlert: Boolean): Maybe<Any> {
        // Sends cusId and isAlert for a single customer. The method is not @JvmStatic, so Java
        // reaches it through INSTANCE.
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/setcustomerbillalert"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("cusId", cusId)
                        .addDataParam("isAlert", isAlert)
                        .build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any?>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Reads the customer bill flag as a boxed Boolean, paired with setCustomerBill.
     */
    @JvmStatic
    fun getCustomerBill(): Maybe<Boolean> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/getcustomerbill"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Boolean>(
                            0,
                            object : RefParamsType<Boolean?>() {},
                            httpRequest,
                            response,
                            Boolean::class.javaObjectType
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Unlike most setters, the reply is decoded as a Boolean rather than Any, so the stream emits
     * that value.
     */
    @JvmStatic
    fun setCustomerBill(isCalcCustomerBill:Boolean): Maybe<Boolean> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/setcustomerbill"))
                .params(JsonParamsUtils.builder().addDataParam("isCalcCustomerBill", isCalcCustomerBill).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Boolean>(
                            0,
                            object : RefParamsType<Boolean?>() {},
                            httpRequest,
                            response,
                            Boolean::class.javaObjectType
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Posts the whole BillAlertModel as the payload and decodes the reply as Any.
     */
    @JvmStatic
    fun setCustomerAlertPosOrder(billAlert:BillAlertModel):Maybe<Any?>{
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/setcustomeralertposorder"))
                .params(JsonParamsUtils.builder().addDataModel(billAlert).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }


    /**
     * Sends saleOrderShowAr and decodes the reply as a Boolean.
     */
    @JvmStatic
    fun saveCustomerSetting(saleOrderShowAr: Boolean): Maybe<Boolean> {
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/savecustomersetting"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("saleOrderShowAr", saleOrderShowAr)
                        .build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Boolean>(
                            0,
                            object : RefParamsType<Boolean?>() {},
                            httpRequest,
                            response,
                            Boolean::class.javaObjectType
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * The shop id string itself is the payload through addDataModel, with no key. The outcome goes
     * to the callback.
     */
    @JvmStatic
    fun saveDefaultShop(shopId: String, callback: OkHttpCallback<String?>) {
        OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/savedefaultshoid"))
                .params(JsonParamsUtils.builder().addDataModel(shopId).build())
                .build()
                .execute(callback)
    }


/////////////////////////////返回编辑设置/编辑涂改设置//////////////////////////
    /**
     * 销售单发货中/已发货/部分发货时是否可编辑的Observable（合并用户列表）
     * @param orderStatus 单据状态
     * @return
     */
    @JvmStatic
    fun getCanEditSentOrderUsers(orderStatus: String): Observable<CanEditSentOrderModel> {
        // zip emits only after both sources emit; the users are marked and attached to the edit
        // model. A retry resubscribes both requests.
        return Observable.zip(
            getCanEditSentOrder(orderStatus),
            UserApi.getUsersOb(),
            CanEditSentOrderUsersMerger).myRetryWhen()
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 制单人-库存显示权限的Observable
     * @return
     */
    @JvmStatic
    val stockShowRuleUsers: Observable<StockShowSettingModel>
        get() = Observable.zip(
            stockShowRuleOb,
            UserApi.getUsersOb(),
            StockShowRuleUsersCombiner()).myRetryWhen()
            .observeOn(AndroidSchedulers.mainThread())

    /**
     *
     * @param orderStatus 单据状态：销售单“已发货”、“部分发货”、“发货中”
     * @return 是否可编辑的Observable
     */
    private fun getCanEditSentOrder(orderStatus: String): Observable<CanEditSentOrderModel> {
        // Stays the empty string when orderStatus equals none of the three status strings below;
        // the path is then /webapi/jht/api/setting/ with nothing after it.
        var url = ""
        // when compares with equals, so the status must match one of the three strings exactly. No
        // trimming or other normalisation is done.
        when (orderStatus) {
            "已发货" -> {
                url = "getcaneditfullsentorder"
            }
            "部分发货" -> {
                url = "getcaneditpartialsentorder"
            }
            "发货中" -> {
                url = "getcaneditsentingorder"
            }
        }
        var httpRequest: Request? = null
        // The path is built from url, so the status chosen above decides which endpoint answers.
        // The chain ends in toObservable and myRetryWhen, and getCanEditSentOrderUsers applies
        // myRetryWhen again after zip.
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/$url"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    // All three status paths decode into the same CanEditSentOrderModel, so
                    // getCanEditSentOrderUsers treats them alike.
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<CanEditSentOrderModel>(
                            0,
                            object : RefParamsType<CanEditSentOrderModel?>() {},
                            httpRequest,
                            response,
                            CanEditSentOrderModel::class.java

                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
                .toObservable()
                .myRetryWhen()
    }

    /**
     * 销售单发货中/已发货/部分发货时是否可编辑
     * @param orderStatus 订单状态
     * @param isOpen 是否打开
     */
    @JvmStatic
    fun setCanEditSentOrder(orderStatus: String, isOpen: Boolean, userIds: Map<String, String>, callback: OkHttpCallback<String?>) {
        // Uses the same status-to-path choice as getCanEditSentOrder, with set prefixes. An
        // unmatched status leaves url empty here too, so both when blocks have to be changed
        // together when a status is added.
        var url = ""
        when (orderStatus) {
            "已发货" -> {
                url = "setcaneditfullsentorder"
            }
            "部分发货" -> {
                url = "setcaneditpartialsentorder"
            }
            "发货中" -> {
                url = "setcaneditsentingorder"
            }
        }
        // The userIds map is sent as given, alongside isOpen, in one payload.
        OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/$url"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("isOpen", isOpen)
                        .addDataParam("userIds", userIds)
                        .build())
                .build()
                .execute(callback)
    }

    /**
     * 获取设置-编辑价格控制Observable
     * @return
     */
    @JvmStatic
    val salePriceCtrlAndUsers: Observable<SalePriceCtrlModel>
        get() = Observable.zip(
            salePriceCtrl,
            UserApi.getUsersOb(),
            SalePriceCtrlUsersCombiner()).myRetryWhen()
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * 获取设置-价格控制
     * @return
     */
    private val salePriceCtrl: Observable<SalePriceCtrlModel>
        /**
         * Private, and read only by salePriceCtrlAndUsers. Each read builds a new request, and
         * myRetryWhen is applied here and again after zip.
         */
        private get() {
            var httpRequest: Request? = null
            return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getsalepricectrl"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    // Decodes into SalePriceCtrlModel, the type salePriceCtrlAndUsers emits after
                    // combining with the users.
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<SalePriceCtrlModel>(
                        0,
                        object : RefParamsType<SalePriceCtrlModel?>() {},
                        httpRequest,
                        response,
                        SalePriceCtrlModel::class.java

                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
                .toObservable()
                .myRetryWhen()
        }

    fun saveSalePriceCtrl(enabled: Boolean, userIds: ArrayList<String>, priceTypeModel: KeyValueModel?, callback: OkHttpCallback<String?>) {
        OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/savesalepricectrl"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("enabled", enabled)
                        .addDataParam("userIds", userIds)
                        .addDataParam("priceMode", priceTypeModel?.key)
                        .build())
                .build()
                .execute(callback)
    }

    /**
     * 获取退货数量控制设置
     * @return
     */
    @JvmStatic
    val returnQtyCtrl: Observable<ReturnCtrlModel?>
        get() {
            // Public and @JvmStatic, so Java sees a static getter. Each read builds and returns a
            // new request chain that ends in myRetryWhen.
            var httpRequest: Request? = null
            return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getreturnqtyctrl"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    // The converter's target is the nullable ReturnCtrlModel?, matching the
                    // property's declared item type.
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ReturnCtrlModel?>(
                        0,
                        object : RefParamsType<ReturnCtrlModel?>() {},
                        httpRequest,
                        response,
                        ReturnCtrlModel::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
                .toObservable()
                .myRetryWhen()
        }

    /**
     * 保存退货数量控制设置
     * @return
     */
    @JvmStatic
    fun saveReturnQtyCtrl(
        enabled: Boolean,
        mode: String? = null,
        day: String? = null,
        percent: String? = null
    ): Observable<Any> {
        // mode, day and percent default to null, so saveReturnQtyCtrl(false) sends the flag plus
        // three nulls. day and percent are strings, so any number formatting is done by the
        // caller. The flag goes under the key Enabled. Because the chain ends in myRetryWhen, a
        // retry posts the save again.
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/savereturnqtyctrl"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("Enabled", enabled)
                    .addDataParam("mode", mode)
                    .addDataParam("day", day)
                    .addDataParam("percent", percent)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
            .toObservable()
            .myRetryWhen()
    }


    // 操作记录（在这里复用订单操作记录的model）
    @JvmStatic
    fun getSystemSettingLogs(current: Int): Maybe<ResponseModel<ArrayList<OrderDetailModel.ActionsBean?>?>?> {
        // current is passed to addPageParam as the page. The reply decodes into the whole
        // ResponseModel wrapper rather than just the list, so the caller also gets the wrapper's
        // other fields along with the ArrayList of ActionsBean items.
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getsystemsettinglogs"))
                .params(JsonParamsUtils.builder().addPageParam(current).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { request: Response? ->
                    httpRequest = request!!.request
                    // ResponseModel::class.java is the raw wrapper class. The list element type
                    // reaches the converter only through the RefParamsType token.
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ResponseModel<ArrayList<OrderDetailModel.ActionsBean?>?>>(
                            0,
                            object : RefParamsType<ResponseModel<ArrayList<OrderDetailModel.ActionsBean?>?>?>() {},
                            httpRequest,
                            request,
                            ResponseModel::class.java

                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }
    /****
     * 获取采购[采购单、收货单、退货单]微信消息模板设置
     * @return
     */
    @JvmStatic
    fun getPurchaseWxMsgSettings(): Maybe<PurchaseWXMsgModel?> {
        // Reads the purchase WeChat message template settings into PurchaseWXMsgModel. The
        // declared item type is nullable.
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/getpurchasewxmsgsettings"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { request: Response? ->
                    httpRequest = request!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<PurchaseWXMsgModel?>(
                            0,
                            object : RefParamsType<PurchaseWXMsgModel?>() {},
                            httpRequest,
                            request,
                            PurchaseWXMsgModel::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /****
     * 保存采购[采购单、收货单、退货单]微信消息模板设置
     * @param request 设置项与开关
     */
    @JvmStatic
    fun savePurchaseWxMsgSettings(request: LinkedHashMap<String, Boolean?>): Maybe<Any> {
        // The LinkedHashMap goes in whole as the payload. It iterates in insertion order, and its
        // values are nullable Booleans, so a null entry is passed on as is.
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/savepurchasewxmsgsettings"))
                .params(JsonParamsUtils.builder().addDataModel(request).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { request: Response? ->
                    httpRequest = request!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            request,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * 获取系统设置-打印设置-常规设置的设置项
     * @return
     */
    @JvmStatic
    val printSetting: Maybe<Any?>
        get() {
            // Public @JvmStatic property that builds a new request on each read. The result is
            // decoded as Any? with no model class, so callers get whatever structure the converter
            // produces for Any.
            var httpRequest: Request? = null
            return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/getprintsetting"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { request: Response? ->
                    httpRequest = request!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any?>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            request,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
        }

    /**
     * 保存打印设置
     * @param fastSaleOrderAutoPrint 快速开单自动打印
     * @return
     */
    @JvmStatic
    fun savePrintSetting(fastSaleOrderAutoPrint: Boolean): Maybe<Any?> {
        // Sends fastSaleOrderAutoPrint as the only field and decodes the reply as Any.
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/saveprintsetting"))
                .params(
                        JsonParamsUtils.builder()
                                .addDataParam("fastSaleOrderAutoPrint", fastSaleOrderAutoPrint)
                                .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { request: Response? ->
                    httpRequest = request!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            request,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }


    /**
     * 加载商品的规则设置
     * @return
     */
    @JvmStatic
    fun getSkuSetting(): Maybe<SkuSettingModel> {
        // Loads the item rule settings into SkuSettingModel, using the standard pipeline with no
        // data.
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/getskusetting"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<SkuSettingModel>(
                            0,
                            object : RefParamsType<SkuSettingModel?>() {},
                            httpRequest,
                            response,
                            SkuSettingModel::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * 采购进销存设置
     * @return Maybe<InoutSettingModel>
     */
    @JvmStatic
    fun getPurchaseInoutSetting(): Maybe<InoutSettingModel> {
        // Loads the purchase inout setting into InoutSettingModel. setSupplierBillExportSetting
        // posts a type nested in that class.
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/getpurchaseinoutsetting"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<InoutSettingModel>(
                            0,
                            object : RefParamsType<InoutSettingModel?>() {},
                            httpRequest,
                            response,
                            InoutSettingModel::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    @JvmStatic
    fun setImgWaterMark(value: Boolean, callback: OkHttpCallback<String?>) {
        // The flag is the whole payload through addDataModel, and the outcome goes to the
        // callback.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/setimgwatermark"))
            .params(JsonParamsUtils.builder().addDataModel(value).build())
            .build()
            .execute(callback)
    }

    /**
     * 采购单是否可以多次多金额
     * @param isOpen 是否允许多次多金额
     * @return
     */
    @JvmStatic
    fun setPurchaseMoreRateLimit(isOpen: Boolean): Maybe<Any> {
        // Sends isOpen to setpurchasemoreratelimit and decodes the reply as Any.
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/setpurchasemoreratelimit"))
                .params(JsonParamsUtils.builder().addDataParam("isOpen", isOpen).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * 供应商账单导出设置
     * @return Maybe<Any>
     */
    @JvmStatic
    fun setSupplierBillExportSetting(requestModel: InoutSettingModel.SupplierBillExportModel): Maybe<Any> {
        // The payload is an InoutSettingModel.SupplierBillExportModel, a type nested in the class
        // getPurchaseInoutSetting decodes, sent whole through addDataModel.
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/setsupplierbillexportsetting"))
                .params(JsonParamsUtils.builder().addDataModel(requestModel).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation ())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     *  开单-商品录入 选择设置
     * @param typeModel 参数信息
     * @return Maybe<Any>
     */
    @JvmStatic
    fun setOpenOrderSelectSkuType(typeModel: OderSelectSkuConfigModel): Maybe<Any> {
        // Posts an OderSelectSkuConfigModel, the same class getOpenOrderSelectSkuType decodes, so
        // a read model can be edited and sent back.
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setopenorderselectskuconfig"))
                .params(JsonParamsUtils.builder().addDataModel(typeModel).build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     *  获取开单-商品录入 选择设置
     * @return Maybe<OderSelectSkuConfigModel>
     */
    @JvmStatic
    fun  getOpenOrderSelectSkuType():Maybe<OderSelectSkuConfigModel>{
        // Reads the order item entry selection config into OderSelectSkuConfigModel.
        var httpRequest: Request? = null
        return   OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getopenorderselectskuconfig"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<OderSelectSkuConfigModel>(
                            0,
                            object : RefParamsType<OderSelectSkuConfigModel?>() {},
                            httpRequest,
                            response,
                            OderSelectSkuConfigModel::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * 开单-选择商品-相同商品不合并
     * @param notMerge 是否不合并
     */
    @JvmStatic
    fun setOpenOrderSameSkuNotMerge(notMerge: Boolean,callback: OkHttpCallback<String?>){
        // notMerge alone is the payload through addDataModel, reported through the callback.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setopenordersameskunotmerge"))
            .params(JsonParamsUtils.builder().addDataModel(notMerge).build())
            .build()
            .execute(callback)
    }


    /**
     * 更新箱/散设置
     * @param enabledBoxMode 开关
     * @param boxMode 箱/散模式
     * @return Maybe<Any>
     */
    @JvmStatic
    fun setXoxModeSetting(enabledBoxMode: Boolean,boxMode:Boolean): Maybe<Any> {
        // Both box mode values are sent on every call, under enabledBoxMode and boxMode.
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setboxmodesetting"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("enabledBoxMode", enabledBoxMode)
                        .addDataParam("boxMode", boxMode)
                        .build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Reads a boxed Boolean from getfairorderremarktopurchase. setFairOrderRemarkToPurchase writes
     * it under enabled.
     */
    @JvmStatic
    fun getFairOrderRemarkToPurchase(): Maybe<Boolean> {
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getfairorderremarktopurchase"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Boolean>(
                    0,
                    object : RefParamsType<Boolean?>() {},
                    httpRequest,
                    response,
                    Boolean::class.javaObjectType
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * Sends the flag under the key enabled and decodes the reply as Any.
     */
    @JvmStatic
    fun setFairOrderRemarkToPurchase(enabled: Boolean): Maybe<Any> {
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setfairorderremarktopurchase"))
            .params(JsonParamsUtils.builder().addDataParam("enabled", enabled).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * top is a String sent as given next to hasPermission. Any numeric meaning is left to the
     * caller and the server.
     */
    @JvmStatic
    fun saveAirSearchImageSetting(hasPermission: Boolean, top: String): Maybe<Any> {
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/saveairsearchimagesetting"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("hasPermission", hasPermission)
                    .addDataParam("top", top)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response? ->
                httpRequest = response!!.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                    0,
                    object : RefParamsType<Any?>() {},
                    httpRequest,
                    response,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }

    /**
     * 必填项设置：获取 库存管理-商品基资料-新增商品
     * @return Maybe<ArrayList<GoodsSetItemModel>>
     */
    @JvmStatic
    fun getItemRequiredFieldSetting(): Maybe<ArrayList<GoodsSetItemModel>> {
        // Reads the required field settings as a list. Here the element type GoodsSetItemModel is
        // declared non-null, and the token carries it because ArrayList::class.java cannot.
        var httpRequest: Request? = null
        return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/getitemrequiredfieldsetting"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    // The converter's type argument matches the non-null list type the method
                    // declares.
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ArrayList<GoodsSetItemModel>>(
                            0,
                            object : RefParamsType<ArrayList<GoodsSetItemModel>>() {},
                            httpRequest,
                            response,
                            ArrayList::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }
    /**
     * 必填项设置：保存
     * @param keyArray 设为必填的字段key列表
     * @return
     */
    @JvmStatic
    fun setItemRequiredFieldSetting(keyArray: ArrayList<String>): Maybe<Any> {
        // The list of keys is the whole payload through addDataModel. An empty list is sent as it
        // is, with no check on its contents here.
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/setting/setitemrequiredfieldsetting"))
                .params(JsonParamsUtils.builder()
                        .addDataModel(keyArray)
                        .build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map { response: Response? ->
                    httpRequest = response!!.request
                    // The reply is decoded as Any. Callers confirm what was stored by calling
                    // getItemRequiredFieldSetting again.
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0,
                            object : RefParamsType<Any?>() {},
                            httpRequest,
                            response,
                            Any::class.java
                    )
                }
                .onErrorResumeNext { throwable: Throwable? -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }
    }


}
