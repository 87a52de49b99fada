/*
 * Wraps the gateway's in/out (stock movement) endpoints behind one stateless object, and every
 * method sends a POST whose JSON body is assembled with JsonParamsUtils. Fire-and-forget methods
 * hand the built request to an OkHttpCallback, which receives the parsed result. Reactive methods
 * return a Maybe or Observable instead: each converts the raw response on the computation
 * scheduler with the shared converter factory and routes failures through
 * ParseDataUtils.handleError. Those methods keep a local Request that the map step fills in, so
 * the error handler can report which call failed; nothing is shared between calls.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.inout

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.request.PageRequest
import com.tortarel.jht.midappfeaturesmodule.model.request.PanDianRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PandianOrderSearchRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliverIntentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PandianModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PandianOrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.LoadSignSaleOutModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DrpSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Request

object InOutApi {

    @JvmStatic
    fun confirmInOut(ioId: String, callback: OkHttpCallback<String>) {
        // The id is passed as the value of the top-level "data" parameter itself, not added as a
        // named field with addDataParam as the other methods do.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/inout/ConfirmInOut"))
            .params(
                JsonParamsUtils.builder()
                    .addParam("data", ioId)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun releaseSaleOutsByoId(oId: String, callback: OkHttpCallback<String>) {
        // Sends the single oId field; the callback receives the response as a String.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/inout/releasesaleoutsbyoid"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("oId", oId)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun releaseSaleOuts(ioIds: ArrayList<String>, callback: OkHttpCallback<String>) {
        // The whole list goes out as one ioIds field, and an empty list is still sent rather than
        // skipped.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/inout/releasesaleouts"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("ioIds", ioIds)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun changeSku(request: JSONObject, callback: OkHttpCallback<ArrayList<SkuCheckModel>>) {
        // The caller's JSONObject becomes the data model as-is, so the caller chooses its field
        // names; the callback is typed to parse a list of SkuCheckModel.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/inout/changesku"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .build()
            )
            .build()
            .execute(callback)
    }

    @JvmStatic
    fun beginPickInout(request: String, sortType: String): Maybe<Any> {
        // 记录请求，供错误处理使用
        var httpRequest: Request? = null
        // Sends the id together with the sort type and a fixed version of 2. The stream emits
        // either a plain String taken straight from the converter or a DeliverIntentModel rebuilt
        // from the returned JSON.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/inout/startpickinout"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("ioId", request)
                    .addDataParam("sortType", sortType)
                    .addDataParam("version",2)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                // The anonymous subclass keeps the generic argument available at runtime for the
                // converter; with Any, the body is parsed without a fixed target model.
                val type = object : RefParamsType<Any>() {}
                // Captured here so the later onErrorResumeNext can pass it to handleError; if the
                // failure happens before this map runs, handleError receives null.
                httpRequest = it.request
                // Converts the raw response into an object of type Any, which the later when
                // decides how to treat.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    type,
                    httpRequest,
                    it,
                    Any::class.java
                )
            }
            .onErrorResumeNext { throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, httpRequest))
            }
            .map {
                when (it) {
                    is String -> {
                        // A String result skips all model building and reaches the subscriber
                        // unchanged.
                        return@map it
                    }

                    else -> {
                        val gson = GsonFactory.getSingletonGson()
                        var strContent: String = gson.toJson(it)//不能直接序列化成DrpSkusModel
                        // Renames the key so Gson fills model.skus, for example {"items":[…]}
                        // becomes {"skus":[…]}. The replace is plain text, so every quoted "items"
                        // in the JSON changes, including nested keys or string values that equal
                        // items.
                        strContent = strContent.replace("\"items\"", "\"skus\"")
                        var model: DrpSkusModel = gson.fromJson(strContent, DrpSkusModel::class.java)
                        // orderId is overwritten only when oId is non-empty; otherwise it keeps
                        // whatever Gson parsed.
                        if (!StringUtil.isEmpty(model.oId)) {
                            model.orderId = model.oId
                        }
                        // Seeds each sku's checkedQty from its qty string, converted to an integer
                        // with StringUtil.toInt.
                        for (sku in model.skus) {
                            sku.checkedQty = StringUtil.toInt(sku.qty)
                        }

                        // The warehouse entity is built only from the two warehouse fields carried
                        // on the parsed model.
                        var warehouse = WareHouseEntity()
                        warehouse.wmsCoId = model.wmsCoId
                        warehouse.wmsCoName = model.wmsCoName
                        var deliverIntentModel = DeliverIntentModel(model, warehouse)
                        // Marks the intent as coming from an in/out order rather than another
                        // order source.
                        deliverIntentModel.isInoutOrder = true
                        return@map deliverIntentModel
                    }
                }
            }
    }

    @JvmStatic
    fun checkQrcode(data: String, callBack: OkHttpCallback<JSONObject>) {
        // The raw string is handed to addDataModel; the callback parses the reply as a JSONObject.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/inout/checkqrcode"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(data)
                    .build()
            )
            .build()
            .execute(callBack)
    }

    @JvmStatic
    fun loadInoutDelivery(data: String, callBack: OkHttpCallback<String>) {
        // Same body-building as checkQrcode, but the reply is delivered as a String.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/inout/loadinoutdelivery"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(data)
                    .build()
            )
            .build()
            .execute(callBack)
    }

    /**
     * Follows the same convert-then-handleError chain as the Maybe methods, then uses
     * toObservable. A Maybe that completes empty therefore becomes an Observable that completes
     * without emitting.
     */
    fun loadSignSaleOut(lId: String): Observable<LoadSignSaleOutModel> {
        // 记录请求，供错误处理使用
        var request: Request? = null
        return OkHttpUtils.postString().url(
            ApiUrlConstant.getWangGuanUrl("webapi/jht/api/inout/loadsignsaleout")
        )
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("lId", lId)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(
                Schedulers.computation()
            ).map {
                // The type token and the class argument both name LoadSignSaleOutModel, and the
                // converter's result is cast to that model.
                val type: IRefParamsType = object : RefParamsType<LoadSignSaleOutModel>() {}
                request = it.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    type,
                    request,
                    it,
                    LoadSignSaleOutModel::class.java
                ) as LoadSignSaleOutModel
            }.onErrorResumeNext { throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(
                        throwable,
                        request
                    )
                )
            }.toObservable()
    }

    @JvmStatic
    fun loadStockInouts(
        request: PandianOrderSearchRequestModel,
        currentPage: Int,
        pageSize: Int,
        callBack: OkHttpCallback<ArrayList<PandianModel>>
    ) {
        // Paging is added as a top-level "page" parameter beside the data model, for example
        // PageRequest(2, 20) for page 2 with 20 rows.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/inout/loadstockinouts"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam("page", PageRequest(currentPage, pageSize))
                    .build()
            )
            .build()
            .execute(callBack)
    }

    @JvmStatic
    fun loadStockInout(
        ioId: String,
        current: Int,
        search: String = "",
        wareHouse: Boolean = true
    ): Maybe<ResponseModel<PandianOrderDetailModel>> {
        // The one search text is sent under three keys, skuId, iId and skuName; with the default
        // "" all three go out as empty strings.
        val utils = JsonParamsUtils.builder()
            .addDataParam("ioId", ioId)
            .addDataParam("skuId", search)
            .addDataParam("iId", search)
            .addDataParam("skuName", search)
        // The page parameter is added only when wareHouse is true; when it is false, the request
        // carries no paging at all.
        if (wareHouse) utils.addPageParam(current)
        // 记录请求，供错误处理使用
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/inout/loadstockinout"))
            .params(
                utils.build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                // The token describes the full generic ResponseModel<PandianOrderDetailModel>,
                // while the raw ResponseModel class is passed separately. The result is then cast
                // back to the generic type without a runtime check.
                val p =
                    object : RefParamsType<ResponseModel<PandianOrderDetailModel>>() {} as IRefParamsType
                request = it.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    p,
                    request,
                    it,
                    ResponseModel::class.java
                ) as ResponseModel<PandianOrderDetailModel>
            }.onErrorResumeNext { throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(
                        throwable,
                        request
                    )
                )
            }
    }

    @JvmStatic
    fun handleStockInout(
        ioId: String,
        doConfirm: Boolean,
        callBack: OkHttpCallback<Any>
    ) {
        // doConfirm chooses the endpoint: true posts to confirmstockinout and false posts to
        // cancelstockinout, both with the same ioId body.
        OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "/webapi/jht/api/inout/" + if (doConfirm) "confirmstockinout" else "cancelstockinout"
                )
            )
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("ioId", ioId)
                    .build()
            )
            .build()
            .execute(callBack)
    }

    //    流水
    @JvmStatic
    fun loadStockInoutLog(ioId: String, skuIds: ArrayList<String>, callBack: OkHttpCallback<String>) {
        // Both the order id and the sku id list are sent; the callback receives the log response
        // as a raw String.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/inout/loadstockinoutlog"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("ioId", ioId)
                    .addDataParam("skuIds", skuIds)
                    .build()
            )
            .build()
            .execute(callBack)
    }

    //    保存remark
    @JvmStatic
    fun modifyStockInoutRemark(
        ioId: String,
        remark: String?,
        callBack: OkHttpCallback<Any>
    ) {
        // A null remark is sent as "", so the remark field is always present in the body.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/inout/modifystockinoutremark"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("ioId", ioId)
                    .addDataParam("remark", remark ?: "")
                    .build()
            )
            .build()
            .execute(callBack)
    }

    /**
     * Calls the same log endpoint as loadStockInoutLog but without skuIds. It defaults ioId to "0"
     * and emits the parsed list, which may be null.
     */
    @JvmStatic
    fun getStockInoutLogs(ioId: String = "0"): Maybe<ArrayList<OrderDetailModel.ActionsBean>?> {
        // 记录请求，供错误处理使用
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/inout/loadstockinoutlog"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("ioId", ioId)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                // The token carries the element type ActionsBean, while ArrayList::class.java
                // supplies only the raw list class.
                val p = object : RefParamsType<ArrayList<OrderDetailModel.ActionsBean>?>() {} as IRefParamsType
                request = it.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    p,
                    request,
                    it,
                    ArrayList::class.java
                ) as ArrayList<OrderDetailModel.ActionsBean>?
            }.onErrorResumeNext { throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(
                        throwable,
                        request
                    )
                )
            }
    }

    @JvmStatic
    fun saveStockInout(requestModel: PanDianRequestModel): Maybe<PandianOrderDetailModel> {
        // 记录请求，供错误处理使用
        var request: Request? = null
        // The whole request model becomes the data body; the converted reply is cast to
        // PandianOrderDetailModel.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/inout/savestockinout"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(requestModel)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                val p =
                    object : RefParamsType<PandianOrderDetailModel>() {} as IRefParamsType
                request = it.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    p,
                    request,
                    it,
                    PandianOrderDetailModel::class.java
                ) as PandianOrderDetailModel
            }.onErrorResumeNext { throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(
                        throwable,
                        request
                    )
                )
            }
    }

    //创建盘点单
    @JvmStatic
    fun createStockInout(wmsCoId: String): Maybe<PandianOrderDetailModel> {
        // 记录请求，供错误处理使用
        var request: Request? = null
        // Sends the warehouse id together with an explicitly empty items list, so the new order
        // starts with no lines.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/inout/createstockinout"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("wmsCoId", wmsCoId)
                    .addDataParam("items", arrayListOf<Any>())
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                // Conversion and error mapping are the same as in saveStockInout, so both methods
                // emit a PandianOrderDetailModel.
                val p =
                    object : RefParamsType<PandianOrderDetailModel>() {} as IRefParamsType
                request = it.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    p,
                    request,
                    it,
                    PandianOrderDetailModel::class.java
                ) as PandianOrderDetailModel
            }.onErrorResumeNext { throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(
                        throwable,
                        request
                    )
                )
            }
    }

}
