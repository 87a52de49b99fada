/*
 * Requests share links and share data from the gateway share endpoints: order, multi-order and
 * in/out links, product links, purchase in/out links, registration invites, company posters and
 * SKU analysis. Each method that returns a Maybe follows the same chain. The params builder makes
 * the JSON body, which is posted and exposed as an Rx stream. Results are moved to the computation
 * scheduler, the map step converts the raw Response into the target model through the shared
 * converter factory, and onErrorResumeNext sends any failure through ParseDataUtils.handleError. A
 * local request variable per call is written by the map step and read by the error step, and the
 * registration share is the only call that uses a callback instead.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.GetCompanyPostersModel
import com.tortarel.jht.midappfeaturesmodule.model.response.share.CustomerLessGoodsShareModel
import com.tortarel.jht.midappfeaturesmodule.model.response.share.PurchaseOrderShareUrlModel
import com.tortarel.jht.midappfeaturesmodule.model.response.share.RegisterShareModel
import com.tortarel.jht.midappfeaturesmodule.model.response.share.ShareUrlModel

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

import okhttp3.Request
import okhttp3.Response

object ShareApi {

    /**
     * This method and the next three share the same body layout: only shareId identifies the
     * record, and the id is forwarded unchanged, null included.
     */
    @JvmStatic
    fun loadShareUrl2SettlementToMP(shareId: String? = "") = loadShareUrl(shareId, shareType = "SettlementToMP")

    @JvmStatic
    fun loadShareUrl2OrderToMp(shareId: String? = "") = loadShareUrl(shareId, shareType = "OrderToMPNew")

    @JvmStatic
    fun loadShareUrl2FairOrderToMp(shareId: String? = "") = loadShareUrl(shareId, shareType = "FairOrder")

    @JvmStatic
    fun loadShareUrl2HangOrderToMp(shareId: String? = "") = loadShareUrl(shareId, shareType = "HangOrderToMPNew")

    /**
     * Sends the whole id list under oIds; when omitted it is an empty list rather than null.
     */
    @JvmStatic
    fun loadShareUrl2MulOrderToMp(oIds: ArrayList<String>? = ArrayList()) = loadShareUrl(oIds = oIds, shareType = "MulitOrderToMPNew")

    /**
     * Wraps the single order id in a one-element list and turns null into an empty string, because
     * loadShareUrl reads the in/out order id from the first list element; for example oId = null
     * and ioId = "7" send oId "" and ioId "7".
     */
    @JvmStatic
    fun loadShareUrl2Inout(oId: String? = "", ioId: String? = "") = loadShareUrl(oIds = arrayListOf(oId
            ?: ""), ioId = ioId, shareType = "InoutToMPNew")

    /**
     * 按分享类型获取分享链接
     */
    private fun loadShareUrl(shareId: String? = "", oIds: ArrayList<String>? = ArrayList(), ioId: String? = "", shareType: String? = ""): Maybe<ShareUrlModel> {
        // 解析时记录的请求，出错时交给错误处理
        var request: Request? = null
        // The request variable above is only assigned inside map, so if the call fails before any
        // Response is mapped, handleError receives null.
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/share/loadshareurl"))
                .params(JsonParamsUtils.builder().apply {
                    // Picks the identifying fields from shareType; a type that matches no branch
                    // sends only shareType, which is added after this block in every case.
                    when (shareType) {
                        "SettlementToMP", "OrderToMPNew", "FairOrder", "HangOrderToMPNew" -> {
                            addDataParam("shareId", shareId)
                        }
                        "MulitOrderToMPNew" -> addDataParam("oIds", oIds)
                        "InoutToMPNew" -> {
                            // oIds?.get(0) needs a non-empty list: an empty list throws
                            // IndexOutOfBoundsException here, while the body is built and before
                            // any stream exists, and a null list sends null; loadShareUrl2Inout
                            // always passes exactly one element.
                            addDataParam("oId", oIds?.get(0))
                            addDataParam("ioId", ioId)
                        }
                    }
                }.addDataParam("shareType", shareType).build())
                .build().rxJava.observeOn(Schedulers.computation())
                .map(object : Function<Response, ShareUrlModel> {
                    // Declared as an anonymous subclass so the generic argument ShareUrlModel can
                    // be read at runtime from its supertype; a new token is created with each
                    // Function, that is, once per loadShareUrl call.
                    private val type: IRefParamsType =
                            object : RefParamsType<ShareUrlModel>() {}

                    override fun apply(response: Response): ShareUrlModel {

                        // Saved for the error step below; since it was just assigned from the
                        // response, the request!! passed to the converter does not fail.
                        request = response.request
                        return OkHttpUtils.getInstance().converterFactory
                                .responseBodyConverter(
                                        0,
                                        type,
                                        request!!,
                                        response,
                                        ShareUrlModel::class.java
                                ) as ShareUrlModel
                    }
                })
                .onErrorResumeNext(object : Function<Throwable, MaybeSource<out ShareUrlModel>> {
                    override fun apply(throwable: Throwable): MaybeSource<out ShareUrlModel> {
                        // Whether the network call or the conversion failed, the stream ends with
                        // the error produced by handleError rather than the original throwable;
                        // request is non-null only if map had already run.
                        return Maybe.error(ParseDataUtils.handleError(throwable, request))
                    }
                })
    }

    /**
     *
     * @param remark String spuCode
     * @param iIds List<String> 商品id列表
     */
    @JvmStatic
    fun loadShareProductsUrl(remark: String?, iIds: List<String>): Maybe<ShareUrlModel> {
        var request: Request? = null
        // Sends remark and the item id list with IsNewMp fixed to true; the reply is converted to
        // the same ShareUrlModel as loadShareUrl, so one model type serves both product and order
        // links.
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/share/loadshareproductsurl"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("remark", remark)
                        .addDataParam("iIds", iIds)
                        .addDataParam("IsNewMp", true)
                        .build())
                .build().rxJava.observeOn(Schedulers.computation())
                .map(object : Function<Response, ShareUrlModel> {
                    private val paramsType: IRefParamsType =
                            object : RefParamsType<ShareUrlModel>() {}

                    override fun apply(response: Response): ShareUrlModel {
                        request = response.request
                        // The cast after responseBodyConverter throws ClassCastException if the
                        // converter yields another type; inside map that exception becomes a
                        // stream error and so also passes through handleError.
                        return OkHttpUtils.getInstance().converterFactory
                                .responseBodyConverter(
                                        0,
                                        paramsType,
                                        request!!,
                                        response,
                                        ShareUrlModel::class.java
                                ) as ShareUrlModel

                    }
                })
                .onErrorResumeNext(object : Function<Throwable, MaybeSource<out ShareUrlModel>> {
                    override fun apply(throwable: Throwable): MaybeSource<out ShareUrlModel> {
                        return Maybe.error(ParseDataUtils.handleError(throwable, request))
                    }
                })
    }

    /**
     * Only the in/out record id and a derived share type go into the body, and the reply is a
     * PurchaseOrderShareUrlModel instead of ShareUrlModel.
     */
    @JvmStatic
    fun loadPurchaseInOutUrl(ioId: String, inOutEnum: InOutEnum): Maybe<PurchaseOrderShareUrlModel> {
        var request: Request? = null
        // The share type comes from the enum: InOutEnum.IN sends PurchaseIn, and every other value
        // sends PurchaseOut.
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/share/loadpurchaseinouturl"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("ioId", ioId)
                        .addDataParam("shareType", if (inOutEnum == InOutEnum.IN) "PurchaseIn" else "PurchaseOut")
                        .build())
                .build().rxJava.observeOn(Schedulers.computation())
                .map(object : Function<Response, PurchaseOrderShareUrlModel> {
                    private val paramsType: IRefParamsType =
                            object : RefParamsType<PurchaseOrderShareUrlModel>() {}

                    override fun apply(response: Response): PurchaseOrderShareUrlModel {
                        request = response.request
                        return OkHttpUtils.getInstance().converterFactory
                                .responseBodyConverter(
                                        0,
                                        paramsType,
                                        request!!,
                                        response,
                                        PurchaseOrderShareUrlModel::class.java
                                ) as PurchaseOrderShareUrlModel

                    }
                })
                .onErrorResumeNext(object : Function<Throwable, MaybeSource<out PurchaseOrderShareUrlModel>> {
                    override fun apply(throwable: Throwable): MaybeSource<out PurchaseOrderShareUrlModel> {
                        return Maybe.error(ParseDataUtils.handleError(throwable, request))
                    }
                })
    }

    /**
     * 邀请注册分享
     * */
    @JvmStatic
    fun getRegisterShareUrl(callback: OkHttpCallback<RegisterShareModel>) {
        // Posts a body with no data fields and hands the result to the callback through execute,
        // so neither the Rx conversion nor the handleError step of this object applies here.
        OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/share/getactivityshareurl"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .execute(callback)
    }

    /**
     * 获取企业海报
     */
    fun getCompanyPosters(width: Int, height: Int): Maybe<GetCompanyPostersModel> {
        var request: Request? = null
        // Width and height are sent as integers in the body; because this method has no
        // @JvmStatic, Java callers reach it through ShareApi.INSTANCE.
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/share/getcompanyposters"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("width", width)
                        .addDataParam("height", height)
                        .build())
                .build().rxJava.observeOn(Schedulers.computation())
                .map(object : Function<Response, GetCompanyPostersModel> {
                    private val type: IRefParamsType =
                            object : RefParamsType<GetCompanyPostersModel>() {}

                    override fun apply(response: Response): GetCompanyPostersModel {
                        request = response.request
                        return OkHttpUtils.getInstance().converterFactory
                                .responseBodyConverter(
                                        0,
                                        type,
                                        request!!,
                                        response,
                                        GetCompanyPostersModel::class.java
                                ) as GetCompanyPostersModel
                    }
                })
                .onErrorResumeNext(object : Function<Throwable, MaybeSource<out GetCompanyPostersModel>> {
                    // As in the other streams, request is still null here if the failure happened
                    // before a Response reached map.
                    override fun apply(throwable: Throwable): MaybeSource<out GetCompanyPostersModel> {
                        return Maybe.error(ParseDataUtils.handleError(throwable, request))
                    }
                })
    }

    /**
     * The three strings are sent unchanged, and this method does no format or order check on
     * beginDate and endDate.
     */
    @JvmStatic
    fun loadInoutSkusAnalysisUrl(shareId: String, beginDate: String, endDate: String): Maybe<CustomerLessGoodsShareModel> {
        var request: Request? = null
        // The share type is fixed to InoutSkuAnalysisToMP and sent under the key ShareType with a
        // capital S.
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/share/loadinoutskusanalysisurl"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("shareId", shareId)
                        .addDataParam("ShareType", "InoutSkuAnalysisToMP")
                        .addDataParam("beginDate", beginDate)
                        .addDataParam("endDate", endDate)
                        .build())
                .build().rxJava.observeOn(Schedulers.computation())
                .map(object : Function<Response, CustomerLessGoodsShareModel> {
                    private val paramsType: IRefParamsType =
                            object : RefParamsType<CustomerLessGoodsShareModel>() {}

                    // Converts into CustomerLessGoodsShareModel with the same converter call and
                    // fixed first argument as every other mapper in this object, differing only in
                    // the type token and target class.
                    override fun apply(response: Response): CustomerLessGoodsShareModel {
                        request = response.request
                        return OkHttpUtils.getInstance().converterFactory
                                .responseBodyConverter(
                                        0,
                                        paramsType,
                                        request!!,
                                        response,
                                        CustomerLessGoodsShareModel::class.java
                                ) as CustomerLessGoodsShareModel

                    }
                })
                .onErrorResumeNext(object : Function<Throwable, MaybeSource<out CustomerLessGoodsShareModel>> {
                    override fun apply(throwable: Throwable): MaybeSource<out CustomerLessGoodsShareModel> {
                        return Maybe.error(ParseDataUtils.handleError(throwable, request))
                    }
                })
    }
}
