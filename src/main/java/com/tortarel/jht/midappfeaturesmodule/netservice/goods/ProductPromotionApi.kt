/*
 * Wraps the gateway endpoints behind the product promotion and customer promotion screens, sending
 * one JSON POST per call and either passing the result to an OkHttpCallback or returning an RxJava
 * Maybe. Each request goes through OkHttpUtils.postString(). Its address comes from
 * ApiUrlConstant.getWangGuanUrl and its body from a JsonParamsUtils builder, with filters added as
 * data params and paging added through addPageParam. The Maybe methods all use one pipeline: the
 * raw Response is converted on the computation scheduler by the client's converterFactory, and any
 * failure is rethrown through ParseDataUtils.handleError together with the last Request seen. The
 * methods that call customerpromotion endpoints end with a switch to the Android main thread. The
 * productpromotion Maybe methods stay on the computation scheduler, so their subscribers must move
 * to the main thread themselves before touching views.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.RecommendShowFieldModel
import com.tortarel.jht.midappfeaturesmodule.model.request.RecommendCustomerRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.RecommendGoodsRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerOrderGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.NoteModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendCusItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendCustomerModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendPurchaseModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendSkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Request
import okhttp3.Response

object ProductPromotionApi {

    /**
     * Reads the configured display fields for either the customer list or the product list,
     * depending on type.
     */
    @JvmStatic
    fun getShowFields(type: String, callback: OkHttpCallback<RecommendShowFieldModel>) {
        // Only an exact match with the literal "客户" selects the customerpromotion path; every
        // other value falls back to the productpromotion path.
        val url = if (type == "客户") "webapi/jht/api/customerpromotion/getshowfields"
        else "webapi/jht/api/productpromotion/getshowfields"
        // The body is built from an empty builder, so this request carries no data params.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl(url))
            .params(JsonParamsUtils.builder().build()).build().execute(callback)
    }

    /**
     * Uses the same type-to-path rule as getShowFields, so a save and a later read only refer to
     * the same configuration when both are given the same type value.
     */
    @JvmStatic
    fun saveShowFields(type: String, map: HashMap<String, ArrayList<String>>, callback: OkHttpCallback<Any>) {
        val url = if (type == "客户") "webapi/jht/api/customerpromotion/saveshowfields"
        else "webapi/jht/api/productpromotion/saveshowfields"
        // The whole map is serialized as the data model, so its keys and lists go to the server
        // unchanged.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl(url))
            .params(JsonParamsUtils.builder().addDataModel(map).build()).build().execute(callback)
    }

    /**
     * The request model is serialized whole as data, and its current and pageSize fields are also
     * passed to addPageParam. The callback receives a ResponseModel wrapper around the list,
     * whereas getCustomerPageItems hands its callback the bare list.
     */
    @JvmStatic
    fun getPageItems(
        request: RecommendGoodsRequestModel,
        callback: OkHttpCallback<ResponseModel<ArrayList<RecommendItemModel>>>
    ) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/productpromotion/getpageitems"))
            .params(
                JsonParamsUtils.builder().addDataModel(request).addPageParam(request.current, request.pageSize).build()
            )
            .build().execute(callback)
    }

    //获取商品推广 商品购买客户列表
    @JvmStatic
    fun getItemCustomers(iId: String, beginDate: String, endDate: String): Maybe<RecommendCustomerModel> {
        // Both the map function and the error handler below capture this variable. It is assigned
        // only when a Response reaches map, so an error raised before that, such as a failed
        // connection, reaches handleError with null. Each call creates its own variable, so
        // separate calls never overwrite each other's value.
        var lastRequest: Request? = null
        // Unlike the customer promotion Maybe methods, this chain has no final observeOn to the
        // main thread, so the result is delivered on a computation thread.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/productpromotion/getitemcustomers"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iId", iId)
                    .addDataParam("beginDate", beginDate)
                    .addDataParam("endDate", endDate)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, RecommendCustomerModel> {
                // The anonymous subclass keeps the full generic argument readable at runtime
                // through its superclass type, which a plain Class object cannot carry.
                private val paramsType = object : RefParamsType<RecommendCustomerModel>() {}

                @Throws(Exception::class)
                override fun apply(response: Response): RecommendCustomerModel {
                    // The request is stored before conversion starts, so if the converter throws,
                    // onErrorResumeNext can still pass the request to handleError.
                    lastRequest = response.request
                    // The converter receives both the type token and a raw class. For a single
                    // model the class is the model itself, as here.
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                        0,
                        paramsType,
                        lastRequest,
                        response,
                        RecommendCustomerModel::class.java
                    )
                }
            })
            .onErrorResumeNext { throwable ->
                Maybe.error<RecommendCustomerModel>(
                    ParseDataUtils.handleError(
                        throwable,
                        lastRequest
                    )
                )
            }
    }

    /**
     * Fetches customers with no orders for item iId in the date range, filtered by cusName and
     * paged. The page size is fixed at 40, and current chooses the page.
     */
    @JvmStatic
    fun getUnOrderedCustomers(
        iId: String,
        beginDate: String,
        endDate: String,
        cusName: String,
        current: Int
    ): Maybe<ArrayList<DistributorModel>> {
        // Set in map and read in onErrorResumeNext, as in getItemCustomers; it stays null when no
        // response arrived.
        var lastRequest: Request? = null
        // This chain ends on the computation scheduler as well; callers that update UI must
        // observe on the main thread.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/productpromotion/getunorderedcustomers"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iId", iId)
                    .addDataParam("beginDate", beginDate)
                    .addDataParam("endDate", endDate)
                    .addDataParam("cusName", cusName)
                    .addPageParam(current, 40)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ArrayList<DistributorModel>> {
                // The type token holds ArrayList<DistributorModel>. The raw ArrayList::class.java
                // passed below has its element type erased, so only this token tells the converter
                // which element type to build.
                private val paramsType = object : RefParamsType<ArrayList<DistributorModel>>() {}

                @Throws(Exception::class)
                override fun apply(response: Response): ArrayList<DistributorModel> {
                    lastRequest = response.request
                    // Because the declared return type is ArrayList<DistributorModel>, the value
                    // the converter returns is used as that list without an element check here.
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                        0,
                        paramsType,
                        lastRequest,
                        response,
                        ArrayList::class.java
                    )
                }
            })
            .onErrorResumeNext { throwable ->
                Maybe.error<ArrayList<DistributorModel>>(ParseDataUtils.handleError(throwable, lastRequest))
            }
    }

    /**
     * Sends the same three filters as getItemCustomers, with no paging params, and decodes a list
     * of RecommendSkuModel.
     */
    @JvmStatic
    fun getShortDelivery(iId: String, beginDate: String, endDate: String): Maybe<ArrayList<RecommendSkuModel>> {
        // Null until a response reaches map; a failure before that is reported to handleError
        // without a request.
        var lastRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/productpromotion/getshortdelivery"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iId", iId)
                    .addDataParam("beginDate", beginDate)
                    .addDataParam("endDate", endDate)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ArrayList<RecommendSkuModel>> {
                // This token has the same element type as in getPurchaseInoutSkus, so both
                // endpoints decode into RecommendSkuModel rows.
                private val paramsType = object : RefParamsType<ArrayList<RecommendSkuModel>>() {}

                @Throws(Exception::class)
                override fun apply(response: Response): ArrayList<RecommendSkuModel> {
                    lastRequest = response.request
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                        0,
                        paramsType,
                        lastRequest,
                        response,
                        ArrayList::class.java
                    )
                }
            })
            .onErrorResumeNext { throwable ->
                Maybe.error<ArrayList<RecommendSkuModel>>(ParseDataUtils.handleError(throwable, lastRequest))
            }
    }

    //获取商品推广 购销明细
    @JvmStatic
    fun getPurchaseInoutSkus(iId: String, beginDate: String, endDate: String): Maybe<ArrayList<RecommendSkuModel>> {
        // The pipeline matches getShortDelivery step for step; only the endpoint path differs.
        var lastRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/productpromotion/getpurchaseinoutskus"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iId", iId)
                    .addDataParam("beginDate", beginDate)
                    .addDataParam("endDate", endDate)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ArrayList<RecommendSkuModel>> {
                // The element type comes from this token, because ArrayList::class.java alone says
                // nothing about RecommendSkuModel.
                private val paramsType = object : RefParamsType<ArrayList<RecommendSkuModel>>() {}

                @Throws(Exception::class)
                override fun apply(response: Response): ArrayList<RecommendSkuModel> {
                    lastRequest = response.request
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                        0,
                        paramsType,
                        lastRequest,
                        response,
                        ArrayList::class.java
                    )
                }
            })
            .onErrorResumeNext { throwable ->
                Maybe.error<ArrayList<RecommendSkuModel>>(ParseDataUtils.handleError(throwable, lastRequest))
            }
    }

    /**
     * Fetches purchase orders for item iId in the date range as a list of RecommendPurchaseModel,
     * with no paging params and no final switch to the main thread.
     */
    @JvmStatic
    fun getPurchaseOrders(iId: String, beginDate: String, endDate: String): Maybe<ArrayList<RecommendPurchaseModel>> {
        var lastRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/productpromotion/getpurchaseorders"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("iId", iId)
                    .addDataParam("beginDate", beginDate)
                    .addDataParam("endDate", endDate)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ArrayList<RecommendPurchaseModel>> {
                // This token names RecommendPurchaseModel as the element type of the returned
                // list.
                private val paramsType = object : RefParamsType<ArrayList<RecommendPurchaseModel>>() {}

                @Throws(Exception::class)
                override fun apply(response: Response): ArrayList<RecommendPurchaseModel> {
                    lastRequest = response.request
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                        0,
                        paramsType,
                        lastRequest,
                        response,
                        ArrayList::class.java
                    )
                }
            })
            .onErrorResumeNext { throwable ->
                Maybe.error<ArrayList<RecommendPurchaseModel>>(ParseDataUtils.handleError(throwable, lastRequest))
            }
    }

    /**以下为客户推广接口*/
    @JvmStatic
    fun getCustomerPageItems(
        request: RecommendCustomerRequestModel,
        callback: OkHttpCallback<ArrayList<RecommendCusItemModel>>
    ) {
        // The customerpromotion counterpart of getPageItems, with the same body layout. Its
        // callback is typed as a bare ArrayList, not a ResponseModel wrapper.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerpromotion/getpageitems"))
            .params(
                JsonParamsUtils.builder().addDataModel(request).addPageParam(request.current, request.pageSize).build()
            )
            .build().execute(callback)
    }

    /**
     * Always requests page 1 with 30 rows, so callers cannot ask for later pages of a customer's
     * contact logs through this method.
     */
    @JvmStatic
    fun getCusContactLogs(cusId: String): Maybe<ArrayList<NoteModel>> {
        var lastRequest: Request? = null
        // The final observeOn switches delivery to the Android main thread after error mapping, so
        // both success and error reach subscribers there.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerpromotion/getcuscontactlogs"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("cusId", cusId)
                    .addPageParam(1, 30)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ArrayList<NoteModel>> {
                // This token gives NoteModel as the element type for the erased ArrayList class
                // passed to the converter.
                private val paramsType = object : RefParamsType<ArrayList<NoteModel>>() {}

                @Throws(Exception::class)
                override fun apply(response: Response): ArrayList<NoteModel> {
                    lastRequest = response.request
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                        0,
                        paramsType,
                        lastRequest,
                        response,
                        ArrayList::class.java
                    )
                }
            })
            .onErrorResumeNext { throwable ->
                Maybe.error<ArrayList<NoteModel>>(ParseDataUtils.handleError(throwable, lastRequest))
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Posts one contact-log remark for cusId. The body is decoded as Any, so the result has no
     * model fields to read.
     */
    @JvmStatic
    fun saveCusContactLog(cusId: String, remark: String): Maybe<Any> {
        var lastRequest: Request? = null
        // Conversion runs on a computation thread, and the result is then moved to the main thread
        // at the end of the chain.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerpromotion/savecuscontactlog"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("remark", remark)
                    .build()
            )
            .build().rxJava

            .observeOn(Schedulers.computation())
            .map(object : Function<Response, Any> {
                // With Any as the type argument, the token adds no structure beyond what
                // Any::class.java already gives.
                private val paramsType = object : RefParamsType<Any>() {}

                @Throws(Exception::class)
                override fun apply(response: Response): Any {
                    lastRequest = response.request
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                        0,
                        paramsType,
                        lastRequest,
                        response,
                        Any::class.java
                    )
                }
            })
            .onErrorResumeNext { throwable ->
                Maybe.error<Any>(ParseDataUtils.handleError(throwable, lastRequest))
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends only the id param, with no cusId, so the server identifies the record from that id
     * alone.
     */
    @JvmStatic
    fun deleteCusContactLog(id: String): Maybe<Any> {
        var lastRequest: Request? = null
        // Same pipeline as saveCusContactLog: convert on computation, rethrow errors through
        // handleError, then deliver on the main thread.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerpromotion/deletecuscontactlog"))
            .params(JsonParamsUtils.builder().addDataParam("id", id).build())
            .build().rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, Any> {
                private val paramsType = object : RefParamsType<Any>() {}

                @Throws(Exception::class)
                override fun apply(response: Response): Any {
                    lastRequest = response.request
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                        0,
                        paramsType,
                        lastRequest,
                        response,
                        Any::class.java
                    )
                }
            })
            .onErrorResumeNext { throwable ->
                Maybe.error<Any>(ParseDataUtils.handleError(throwable, lastRequest))
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reads a customer's goods for one of three views chosen by type. All three endpoints decode
     * into CustomerOrderGoodsModel and are paged 40 rows at a time, with current selecting the
     * page.
     */
    @JvmStatic
    fun getCusOrderItems(
        type: String,
        cusId: String,
        wmsCoId: String,
        beginDate: String,
        endDate: String,
        current: Int
    ): Maybe<CustomerOrderGoodsModel> {
        // Maps an exact display label to the last path segment. For example, "下单商品-按sku" builds
        // "webapi/jht/api/customerpromotion/getcusorderskus"; the label must match character for
        // character.
        val url = when (type) {
            "下单商品-按款" -> {
                "getcusorderitems"
            }
            "下单商品-按sku" -> {
                "getcusorderskus"
            }
            "未下单商品-按款" -> {
                "getcusunordereditems"
            }
            else -> ""
        }
        // Null until a response reaches map, as in the other Maybe methods.
        var lastRequest: Request? = null
        // The path is built by interpolating url into the customerpromotion prefix before
        // getWangGuanUrl resolves it.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerpromotion/$url"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("beginDate", beginDate)
                    .addDataParam("wmsCoId", wmsCoId)
                    .addDataParam("endDate", endDate)
                    .addPageParam(current, 40)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, CustomerOrderGoodsModel> {
                // The token and the Class passed below both name CustomerOrderGoodsModel, since no
                // list erasure is involved here.
                private val paramsType = object : RefParamsType<CustomerOrderGoodsModel>() {}

                @Throws(Exception::class)
                override fun apply(response: Response): CustomerOrderGoodsModel {
                    lastRequest = response.request
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                        0,
                        paramsType,
                        lastRequest,
                        response,
                        CustomerOrderGoodsModel::class.java
                    )
                }
            })
            .onErrorResumeNext { throwable ->
                Maybe.error<CustomerOrderGoodsModel>(ParseDataUtils.handleError(throwable, lastRequest))
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Calls the same endpoint as the third branch of getCusOrderItems, but adds list filters
     * (labels, cIds, brands) and sorting (sortType, isAsc). It sends no paging params.
     */
    @JvmStatic
    fun getCusUnOrderItems(
        cusId: String,
        wmsCoId: String,
        beginDate: String,
        endDate: String,
        sortType: String,
        isAsc: Boolean,
        labels: ArrayList<String>,
        cIds: ArrayList<String>,
        brands: ArrayList<String>
    ): Maybe<CustomerOrderGoodsModel> {
        // Shared between map and onErrorResumeNext for this call only.
        var lastRequest: Request? = null
        // Each list is added as one data param, so its elements are serialized inside the body,
        // not as repeated fields.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerpromotion/getcusunordereditems"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("beginDate", beginDate)
                    .addDataParam("wmsCoId", wmsCoId)
                    .addDataParam("endDate", endDate)
                    .addDataParam("labels", labels)
                    .addDataParam("cIds", cIds)
                    .addDataParam("brands", brands)
                    .addDataParam("sortType", sortType)
                    .addDataParam("isAsc", isAsc)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, CustomerOrderGoodsModel> {
                // Decodes into the same model as getCusOrderItems, so one screen can display
                // either result.
                private val paramsType = object : RefParamsType<CustomerOrderGoodsModel>() {}

                @Throws(Exception::class)
                override fun apply(response: Response): CustomerOrderGoodsModel {
                    lastRequest = response.request
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                        0,
                        paramsType,
                        lastRequest,
                        response,
                        CustomerOrderGoodsModel::class.java
                    )
                }
            })
            .onErrorResumeNext { throwable ->
                Maybe.error<CustomerOrderGoodsModel>(ParseDataUtils.handleError(throwable, lastRequest))
            }
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Posts action, reason and remark to the customerpromotion endpoint with no customer or item
     * id in the body. The result is decoded as Any and delivered on the main thread.
     */
    @JvmStatic
    fun setProductPromotion(action: String, reason: String, remark: String): Maybe<Any> {
        var lastRequest: Request? = null
        // Like the other customer promotion calls, errors are rethrown through handleError before
        // the switch to the main thread, so subscribers receive them there.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerpromotion/setproductpromotion"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("action", action)
                    .addDataParam("reason", reason)
                    .addDataParam("remark", remark)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, Any> {
                // An Any type token, matching the Any::class.java passed to the converter.
                private val paramsType = object : RefParamsType<Any>() {}

                @Throws(Exception::class)
                override fun apply(response: Response): Any {
                    lastRequest = response.request
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                        0,
                        paramsType,
                        lastRequest,
                        response,
                        Any::class.java
                    )
                }
            })
            .onErrorResumeNext { throwable ->
                Maybe.error<Any>(ParseDataUtils.handleError(throwable, lastRequest))
            }
            .observeOn(AndroidSchedulers.mainThread())
    }
}
