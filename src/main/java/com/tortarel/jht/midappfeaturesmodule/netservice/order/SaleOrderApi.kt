/*
 * Wraps the sale-order and book-order gateway endpoints as calls on one object. Each method builds
 * a JSON body with JsonParamsUtils and posts it to a path resolved by
 * ApiUrlConstant.getWangGuanUrl. The result goes either to an OkHttpCallback or out through a
 * Maybe. The Maybe methods share one pipeline: the okhttp Response moves to the computation
 * scheduler, the OkHttpUtils converter factory turns it into a model using a generic type token,
 * and any error is rebuilt by ParseDataUtils.handleError with the request captured during
 * conversion. The checkout calls read BillingDataManager, JustSP and PreferencesConstant, and they
 * edit the OrderEntity they are given.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import android.text.TextUtils

import com.alibaba.fastjson.JSONObject
import com.google.gson.reflect.TypeToken
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.constant.PreferencesConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.model.request.BindSkuRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.BookOrderSearchRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.EndPickOrderRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PackListRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PageRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliveryOrderItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.LogisticsCompanyModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.AssignOrderModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.AutoPartDeliveryModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.BookOrderItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.BookOrderModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.ConfirmTakingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.InOutOrderSendsResponseModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.MaxReturnModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.OrderStatusCountModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.PackModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SaleOrderPayResultModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SentResultModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DelNoSendGoodModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import com.tortarel.jht.midappfeaturesmodule.netservice.netcallback.SuccessFailureCallBack
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

import okhttp3.Request
import okhttp3.Response

/**
 * Holds no mutable state of its own. Its only properties are the four private function values at
 * the bottom. Each call creates its own request, type token and captured-request holder, so two
 * calls share nothing kept here.
 */
object SaleOrderApi {
    @JvmStatic
    @JvmOverloads
    fun calCheckout(request: OrderEntity, isForCancelPays: Boolean = false): Maybe<OrderEntity>  = request.run {
        // For a sale order built from a book order, an oId that parses above zero is blanked. For
        // example, "123" becomes "" while "0" is left as it is, so the body carries no existing
        // sale-order id.
        if (BillingDataManager.getInstance().isBookOrder) {
            request.oId?.let {
                if (StringUtil.toInt(it) > 0) request.oId = ""
            }
        }

        // isDefaultLcId is true only when no logistics company is chosen and the customer is
        // flagged in the express-check setting. In every other case it is set back to false, so a
        // value from an earlier call cannot carry over.
        if (StringUtil.isEmpty(request.lcId) && getIsExpressCheckType(request)) {
            request.isDefaultLcId = true
        } else {
            request.isDefaultLcId = false
        }

        // An empty last warehouse falls back to the billing_return_wms setting; a non-empty value
        // from the caller is kept.
        if (TextUtils.isEmpty(request.lastWhId)) {
            request.lastWhId = JustSP.getInstance().getJustSetting("billing_return_wms")
        }

        // orderType decides between the fair-order and sale-order pricing paths. The isBookOrder
        // flag tested above is a separate BillingDataManager value.
        var url = if (BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER) {
            "/webapi/jht/api/fairorder/calccheckout"
        } else {
            "/webapi/jht/api/saleorder/calccheckout"
        }

        // Checked after the order-type choice, so calcpayamount replaces the path for book and
        // sale orders alike.
        if (isForCancelPays) {
            url = "/webapi/jht/api/saleorder/calcpayamount"
        }

        // Written inside the conversion step from response.request and read by the error step, so
        // handleError is given the request. If the failure happens before any response reaches the
        // map step, it is still null there.
        var okRequest: okhttp3.Request? = null
       // run makes this the request, so addDataModel(this) sends the entity after the edits above.
       return@run OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl(url))
                .params(JsonParamsUtils.builder().addDataModel(this)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<OrderEntity>() {}.let {
                    // The anonymous RefParamsType subclass records OrderEntity as a generic
                    // argument in its superclass signature. let builds it once per call and closes
                    // over it in the Function.
                    Function<okhttp3.Response, OrderEntity> { response ->
                        okRequest = response.request
                        // The converter gets the type token, the captured request, the response
                        // and the class literal. Whatever it returns becomes the emitted
                        // OrderEntity, and whatever it throws goes to the error step below.
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, OrderEntity::class.java)
                    }
                })
                .onErrorResumeNext {
                    // Replaces any upstream error, from the HTTP call or from conversion, with the
                    // Throwable that handleError builds for the captured request.
                    Maybe.error<OrderEntity>(ParseDataUtils.handleError(it, okRequest))
                }.onErrorResumeNext(calCheckoutFallback)

    }

    /**
     * Reads the drpsExpressCheckType setting as a JSON map from customer id to a string flag. It
     * returns true only when cusId is a key whose value equals "true", ignoring case. For example,
     * {"C1":"TRUE"} gives true for cusId C1 and false for C2. A null request, an empty cusId, an
     * empty setting, JSON that cannot be parsed, or a null value for the key all yield false. In
     * the last case the !! throws inside the try and the exception is swallowed.
     */
    private fun getIsExpressCheckType(request: OrderEntity?): Boolean {

        var result = false
        val expressCheckTypeString = JustSP.getInstance().getJustSetting("drpsExpressCheckType")
        if (expressCheckTypeString.isNullOrEmpty()) return false
        try {
            @Suppress("UNCHECKED_CAST")
            val expressCheckType = GsonFactory.getSingletonGson().fromJson(expressCheckTypeString, object : TypeToken<HashMap<String, String>>() {}.type) as HashMap<String, String>
            if (request?.cusId != null && !StringUtil.isEmpty(request.cusId) && expressCheckType.containsKey(request.cusId)) {
                result = expressCheckType[request.cusId]!!.equals("true", ignoreCase = true)
            }
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * Submits the checkout to one of six endpoints chosen from BillingDataManager state and
     * reports the SaleOrderPayResultModel through callback. Before sending, it may store the first
     * payment as the customer's default. It also overwrites hangId, and for book-derived orders
     * fairOrderId, on the passed request.
     */
    @JvmStatic
    fun confirmcheckout(request: OrderEntity, isAddPay: Boolean, callback: SuccessFailureCallBack<SaleOrderPayResultModel>) {
        var isCreatOrder = false

        // The stored default payment is only replaced, never first created. It is written only
        // when a default already exists for this cusId and pays is non-empty, and it takes
        // pays[0].payment. It is saved before the request goes out, so a failed submit still
        // changes it.
        if (!TextUtils.isEmpty(PreferencesConstant.getInstance().default_pay(request.cusId)) && request.pays != null && request.pays!!.size > 0) {
            PreferencesConstant.getInstance().default_pay(request.cusId, request.pays!![0].payment)
        }

        // Null, empty and "0" oIds all mean a new order. For example, oId "0" goes to posorder
        // rather than to modifyorder or addpays on the plain sale path.
        if (request.oId == null || request.oId == "" || request.oId == "0") {
            isCreatOrder = true
        }

        // Cleared first, so the body carries a hangId only while BillingDataManager holds a
        // non-empty hang key, never a value left on the entity.
        request.hangId = null
        if (!TextUtils.isEmpty(BillingDataManager.getInstance().hangKey)) {
            request.hangId = BillingDataManager.getInstance().hangKey
        }

        // This choice survives only when orderType is BOOK_ORDER; every other branch below
        // overwrites url. hasOrder picks modify over create for the fair-order path.
        var url = if (BillingDataManager.getInstance().hasOrder())
            "/webapi/jht/api/fairorder/modifyfairorder"
        else
            "/webapi/jht/api/fairorder/posfairorder"

        if (BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER) {
            //大的开账订单
        } else {
            // Example trace: orderType not BOOK_ORDER, isBookOrder false, oId "88" and isAddPay
            // true give addpays. The same with isAddPay false gives modifyorder, and with oId ""
            // gives posorder whatever isAddPay is.
            if (BillingDataManager.getInstance().isBookOrder) {
                // Links the new sale order to the book order loaded in BillingDataManager. It
                // reads orderDetailModel.oId, so that model has to be loaded whenever isBookOrder
                // is true.
                request.fairOrderId =  BillingDataManager.getInstance().orderDetailModel.oId
                url = "/webapi/jht/api/saleorder/posorderbyfairorder"
            } else {
                //普通的开账单
                if (isCreatOrder) {
                    url = "/webapi/jht/api/saleorder/posorder"
                } else {
                    if (isAddPay) {
                        url = "/webapi/jht/api/saleorder/addpays"
                    } else {
                        url = "/webapi/jht/api/saleorder/modifyorder"
                    }
                }
            }
        }
        // Unlike calCheckout, this path uses the callback style of OkHttpUtils, so no scheduler
        // switch happens in this object.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl(url))
                .params(JsonParamsUtils.builder().addDataModel(request)
                        .build()).build().execute(object : OkHttpCallback<SaleOrderPayResultModel>() {
                    override fun onResponse(code: Int, response: SaleOrderPayResultModel?, id: Int) {
                        // Logged for every successful response, even a null model, with the
                        // create-or-modify flag computed above.
                        UMengEvent.valetOrder(isCreatOrder)
                        response?.let {
                            // The warehouse company id and name are copied from the request onto
                            // the result, with null turned into "". They are not taken from the
                            // server reply. When the model is null, callback is not called at all.
                            response.wmsCoId = request.wmsCoId ?: ""
                            response.wmsCoName = request.wmsCoName ?: ""
                            callback.onSuccess(it)
                        }
                    }

                    override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                        // The base handler runs first. The failure callback follows only when
                        // errorMessage is non-null, so a null message leaves callback unanswered.
                        super.onError(code, errorMessage, id, okHttpRequest)
                        errorMessage?.let {
                            callback.onFailure(it)
                        }
                    }
                })
    }

    /**
     * Same pipeline as loadFullOrder, but isLoadPickAble is sent as true and the method subscribes
     * itself. It switches to the main thread before calling the callback and reports an error with
     * a null message as an empty string.
     */
    @JvmStatic
    fun loadFullOrderForPickAble(oId: String, callback: SuccessFailureCallBack<OrderDetailModel>) {
        var okRequest: okhttp3.Request? = null
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/loadfullorder"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .addDataParam("isLoadPickAble", true)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<OrderDetailModel>() {}.let {
                    Function<okhttp3.Response, OrderDetailModel> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, OrderDetailModel::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<OrderDetailModel>(ParseDataUtils.handleError(it, okRequest))
                }.observeOn(AndroidSchedulers.mainThread()).subscribe({ orderDetail ->
                    callback.onSuccess(orderDetail)
                }, {
                    callback.onFailure(it.message ?: "")
                })
    }


    /**
     * Base loader for loadfullorder with only the oId in the body. The Maybe emits on the
     * computation scheduler, so UI callers need to observe on the main thread, as the callback
     * overload below does.
     */
    @JvmStatic
    fun loadFullOrder(oId: String): Maybe<OrderDetailModel> {
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/loadfullorder"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<OrderDetailModel>() {}.let {
                    Function<okhttp3.Response, OrderDetailModel> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, OrderDetailModel::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<OrderDetailModel>(ParseDataUtils.handleError(it, okRequest))
                }
    }

    /**
     * Callback form of loadFullOrder(oId): it subscribes, moves to the main thread, and maps a
     * null error message to "".
     */
    @JvmStatic
    fun loadFullOrder(oId: String, callback: SuccessFailureCallBack<OrderDetailModel>) {
        loadFullOrder(oId).observeOn(AndroidSchedulers.mainThread()).subscribe({ orderDetail ->
            callback.onSuccess(orderDetail)
        }, {
            callback.onFailure(it.message ?: "")
        })
    }

    /**
     * Same endpoint and pipeline as loadFullOrder, with itemSkuExists sent as true in addition to
     * oId.
     */
    @JvmStatic
    fun loadFullOrderForCopy(oId: String): Maybe<OrderDetailModel> {
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/loadfullorder"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .addDataParam("itemSkuExists", true)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<OrderDetailModel>() {}.let {
                    Function<okhttp3.Response, OrderDetailModel> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, OrderDetailModel::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<OrderDetailModel>(ParseDataUtils.handleError(it, okRequest))
                }
    }

    /**
     * Cancels a sale order with a fixed cancelType literal and an empty desc. The two refund flags
     * are sent exactly as given, and the reply goes straight to the caller's callback.
     */
    @JvmStatic
    fun cancelOrder(oId: String, isRefundToOriginal: Boolean,
                    isDeficitPayToFund: Boolean, callback: OkHttpCallback<Any>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/cancelorder"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .addDataParam("cancelType", "客户取消订单")
                        .addDataParam("isDeficitPayToFund", isDeficitPayToFund)
                        .addDataParam("isRefundToOriginal", isRefundToOriginal)
                        .addDataParam("desc", "")
                        .build()).build().execute(callback)
    }

    /**
     * Replaces the remark on a sale order. The book-order version is editBookOrderRemark, which
     * posts to the fair-order path.
     */
    @JvmStatic
    fun editRemark(oId: String, remark: String, callback: OkHttpCallback<String>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/modifyorderremark"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .addDataParam("remark", remark)
                        .build()).build().execute(callback)
    }

    /**
     * Loads an order for editing. verifyCustomerEnable is always sent as true.
     */
    @JvmStatic
    fun loadModifyOrder(oId: String, isPay: Boolean?): Maybe<OrderDetailModel> {
        val builder = JsonParamsUtils.builder()
        // isPay is added only when it is exactly true, so null and false both leave the key out of
        // the body.
        if (isPay == true) {
            builder.addDataParam("isPay", isPay)
        }
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/loadmodifyorder"))
                .params(builder
                        .addDataParam("oId", oId)
                        .addDataParam("verifyCustomerEnable", true)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<OrderDetailModel>() {}.let {
                    Function<okhttp3.Response, OrderDetailModel> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, OrderDetailModel::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<OrderDetailModel>(ParseDataUtils.handleError(it, okRequest))
                }
    }

    /**
     * Fetches full order detail by oId together with billDate, and delivers it through the
     * caller's OkHttpCallback.
     */
    @JvmStatic
    fun getOriginalOrder(oId: String, billDate: String, callBack: OkHttpCallback<OrderDetailModel>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/loadfullorderdetail"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .addDataParam("billDate", billDate)
                        .build()).build().execute(callBack)
    }

    @JvmOverloads
    @JvmStatic
    fun searchOrders(requeseModel: OrderSearchRequestModel,
                     currentPage: Int = 1, callBack: OkHttpCallback<ArrayList<OrderItemModel>>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/searchorders"))
                .params(JsonParamsUtils.builder()
                        .addDataModel(requeseModel)
                        .addParam("page", PageRequest(currentPage, 50))
                        .build()).build().execute(callBack)
    }

    /**
     * Always sends version 2 of the pick protocol; BeginPickOrderMapper makes the result a
     * DeliverIntentModel, or passes a String through.
     */
    @JvmStatic
    fun beginPickOrder(request: String, sortType: String): Maybe<Any> {
        // Captured by the conversion step for use by the error step; it stays null if no response
        // was converted.
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/startpickorder"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", request)
                        .addDataParam("sortType", sortType)
                        .addDataParam("version", 2)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<Any>() {}.let {
                    Function<okhttp3.Response, Any> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, Any::class.java)
                    }
                })
                .onErrorResumeNext {
                    // beginPickOrderMapper is chained after this step, so it receives only
                    // successful values; errors pass around it.
                    Maybe.error<Any>(ParseDataUtils.handleError(it, okRequest))
                }.map(beginPickOrderMapper)
    }

    /**
     * Lists the delivery in-out records of one order. The order id arrives in the parameter named
     * request and is sent under oId.
     */
    @JvmStatic
    fun loadDeliveryIo(request: String, callBack: OkHttpCallback<ArrayList<DeliveryOrderItemModel>>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/loaddeliveryio"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", request)
                        .build()).build().execute(callBack)
    }

    /**
     * Posts the in-out ids under the key iOIds. The converted result goes through sendsMapper,
     * which returns it unchanged.
     */
    @JvmStatic
    fun sends(request: ArrayList<String>): Maybe<InOutOrderSendsResponseModel> {
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/sends"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("iOIds", request)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<InOutOrderSendsResponseModel>() {}.let {
                    Function<okhttp3.Response, InOutOrderSendsResponseModel> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, InOutOrderSendsResponseModel::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<InOutOrderSendsResponseModel>(ParseDataUtils.handleError(it, okRequest))
                }
                .map(sendsMapper)
    }

    /**
     * One of two overloads posting to endpickorder. This one sends a fastjson JSONObject as the
     * data model, and the next one sends a typed EndPickOrderRequestModel.
     */
    @JvmStatic
    fun endPickOrder(request: JSONObject, callBack: OkHttpCallback<SentResultModel>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/endpickorder"))
                .params(JsonParamsUtils.builder()
                        .addDataModel(request)
                        .build()).build().execute(callBack)
    }

    /**
     * Typed counterpart of the JSONObject overload, with the same endpoint and the same
     * SentResultModel callback.
     */
    @JvmStatic
    fun endPickOrder(request: EndPickOrderRequestModel, callBack: OkHttpCallback<SentResultModel>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/endpickorder"))
                .params(JsonParamsUtils.builder()
                        .addDataModel(request)
                        .build()).build().execute(callBack)
    }

    /**
     * The ids go under the lower-case key ioids. sends uses iOIds and confirmPartDeliveryByIoIds
     * uses ioIds.
     */
    @JvmStatic
    fun cancelPickOrder(iOIds: ArrayList<String>, callBack: OkHttpCallback<Any>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/cancelpickorder"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("ioids", iOIds)
                        .build()).build().execute(callBack)
    }

    /**
     * Sends oId, the item id list and the delAll flag together in one body; the string reply goes
     * to callBack.
     */
    @JvmStatic
    fun deleteOrderItems(oId: String, oiIds: ArrayList<String>, delAll: Boolean, callBack: OkHttpCallback<String>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/deleteorderitems"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .addDataParam("oiIds", oiIds)
                        .addDataParam("delAll", delAll)
                        .build()).build().execute(callBack)
    }

    /**
     * Posts the whole BindSkuRequestModel as the data body.
     */
    @JvmStatic
    fun bindSku(request: BindSkuRequestModel, callBack: OkHttpCallback<String>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/bindsku"))
                .params(JsonParamsUtils.builder()
                        .addDataModel(request)
                        .build()).build().execute(callBack)
    }

    /**
     * Takes no arguments and sends an empty data body. The class literal is the raw ArrayList, so
     * only the anonymous RefParamsType carries the LogisticsCompanyModel element type.
     */
    @JvmStatic
    fun getLogisticsCompanys(): Maybe<ArrayList<LogisticsCompanyModel>> {
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/logisticscompany/getlogisticscompanys"))
                .params(JsonParamsUtils.builder()
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<ArrayList<LogisticsCompanyModel>>() {}.let {
                    Function<okhttp3.Response, ArrayList<LogisticsCompanyModel>> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, ArrayList::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<ArrayList<LogisticsCompanyModel>>(ParseDataUtils.handleError(it, okRequest))
                }
    }

    /**
     * showFundMsg is always sent as true. The converted model passes through confirmTakingMapper,
     * which returns it unchanged.
     */
    @JvmStatic
    fun confirmTaking(oId: String): Maybe<ConfirmTakingModel> {
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/confirmtaking"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .addDataParam("showFundMsg", true)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<ConfirmTakingModel>() {}.let {
                    Function<okhttp3.Response, ConfirmTakingModel> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, ConfirmTakingModel::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<ConfirmTakingModel>(ParseDataUtils.handleError(it, okRequest))
                }
                .map(confirmTakingMapper)
    }

    /**
     * Confirms delivery of an order by in-out quantity; only oId is sent.
     */
    @JvmStatic
    fun confirmDeliveryByIoQty(oId: String, callBack: OkHttpCallback<Any>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/confirmdeliverybyioqty"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .build()).build().execute(callBack)
    }

    /**
     * Asks the server to split an order into a partial delivery automatically, and returns an
     * AutoPartDeliveryModel through the callback.
     */
    @JvmStatic
    fun autoPartDelivery(oId: String, callBack: OkHttpCallback<AutoPartDeliveryModel>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/autopartdelivery"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .build()).build().execute(callBack)
    }

    /**
     * Both ids may be null and are passed to addDataParam as they are. isFilterZeroQty is always
     * sent as true.
     */
    @JvmStatic
    fun getPartOrder(oId: String?, stockWmsCoId: String?, callBack: OkHttpCallback<OrderDetailModel>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/getpartorder"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .addDataParam("isFilterZeroQty", true)
                        .addDataParam("stockWmsCoId", stockWmsCoId)
                        .build()).build().execute(callBack)
    }

    /**
     * Sends the caller's JSONObject unchanged as the data model and returns a JSONObject.
     */
    @JvmStatic
    fun confirmPartDelivery(json: JSONObject, callBack: OkHttpCallback<JSONObject>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/confirmpartdelivery"))
                .params(JsonParamsUtils.builder()
                        .addDataModel(json)
                        .build()).build().execute(callBack)
    }

    /**
     * Confirms partial delivery for the listed in-out ids, sent under ioIds.
     */
    @JvmStatic
    fun confirmPartDeliveryByIoIds(ioIds: ArrayList<String>, callBack: OkHttpCallback<String>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/confirmpartdeliverybyioids"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("ioIds", ioIds)
                        .build()).build().execute(callBack)
    }

    /**
     * Replaces the picture list of an order with the given list.
     */
    @JvmStatic
    fun modifyOrderPics(oId: String, pics: ArrayList<String>, callBack: OkHttpCallback<String>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/modifyorderpics"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .addDataParam("pics", pics)
                        .build()).build().execute(callBack)
    }

    fun getNoSentOrderItems(oId: String): Maybe<ArrayList<DelNoSendGoodModel>> {
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/getnosentorderitems"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .let {
                    val type = object : RefParamsType<ArrayList<DelNoSendGoodModel>>() {}
                    val okRequest = Ref.ObjectRef<Request>()
                    it.map(Function<Response, ArrayList<DelNoSendGoodModel>> { response ->
                        okRequest.element = response.request
                        // Raw ArrayList class plus a type token that carries DelNoSendGoodModel as
                        // the element type.
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, type, okRequest.element, response, ArrayList::class.java)
                    })
            .onErrorResumeNext { error ->
                Maybe.error<ArrayList<DelNoSendGoodModel>>(ParseDataUtils.handleError(error, okRequest.element))
            }
                }
    }

    /**
     * Marks the given item ids of an order as not sent. The emitted value is typed Any? because
     * the body is converted against Any.
     */
    fun orderItemsNotSent(oId: String, oiIds: ArrayList<String>): Maybe<Any?> {
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/orderitemsnotsent"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .addDataParam("oiIds", oiIds)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .let {
                    val type = object : RefParamsType<Any>() {}
                    val okRequest = Ref.ObjectRef<Request>()
                    it.map(Function<Response, Any?> { response ->
                        okRequest.element = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, type, okRequest.element, response, Any::class.java)
                    })
            .onErrorResumeNext { error ->
                Maybe.error<Any?>(ParseDataUtils.handleError(error, okRequest.element))
            }
                }
    }

    /**
     * Emits the whole ResponseModel rather than just the list, for one page of 50 wait-to-send
     * paid orders of a customer. The caller picks the page number.
     */
    fun searchWaitSentPayOrders(cusId: String, currentPage: Int): Maybe<ResponseModel<ArrayList<OrderItemModel>>> {
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/searchwaitsentpayorders"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("cusId", cusId)
                        .addParam("page", PageRequest(currentPage, 50))
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .let {
                    val type = object : RefParamsType<ResponseModel<ArrayList<OrderItemModel>>>() {}
                    val okRequest = Ref.ObjectRef<Request>()
                    it.map(Function<Response, ResponseModel<ArrayList<OrderItemModel>>> { response ->
                        okRequest.element = response.request
                        // The converter is given the raw ResponseModel class; the nested
                        // ArrayList<OrderItemModel> type exists only in the type token.
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, type, okRequest.element, response, ResponseModel::class.java)
                    })
            .onErrorResumeNext { error ->
                Maybe.error<ResponseModel<ArrayList<OrderItemModel>>>(ParseDataUtils.handleError(error, okRequest.element))
            }
                }
    }

    /**
     * Loads several orders at once by oIds into a single OrderDetailModel.
     */
    @JvmStatic
    fun loadMulOrder(oIds: ArrayList<String>): Maybe<OrderDetailModel> {
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/loadmulitorder"))
                .params(JsonParamsUtils.builder()
                .addDataParam("oIds", oIds)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<OrderDetailModel>() {}.let {
                    Function<okhttp3.Response, OrderDetailModel> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, OrderDetailModel::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<OrderDetailModel>(ParseDataUtils.handleError(it, okRequest))
                }
    }

    /**
     * Sends orderFrom, read from OrderEntity.getOrderFrom(), with the order id. sendReturnOrder
     * posts to the same sendorder path.
     */
    @JvmStatic
    fun sendOrder(oId: String): Maybe<OrderDetailModel> {
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/sendorder"))
                .params(
                        JsonParamsUtils.builder()
                                .addDataParam("oId", oId)
                                .addDataParam("orderFrom", OrderEntity.getOrderFrom())
                                .build()
                ).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<OrderDetailModel>() {}.let {
                    Function<okhttp3.Response, OrderDetailModel> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, OrderDetailModel::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<OrderDetailModel>(ParseDataUtils.handleError(it, okRequest))
                }
    }

    /**
     * The only difference from sendOrder is the added whId key.
     */
    @JvmStatic
    fun sendReturnOrder(oId: String, whId: String): Maybe<OrderDetailModel> {
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/sendorder"))
                .params(
                        JsonParamsUtils.builder()
                                .addDataParam("oId", oId)
                                .addDataParam("whId", whId)
                                .addDataParam("orderFrom", OrderEntity.getOrderFrom())
                                .build()
                ).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<OrderDetailModel>() {}.let {
                    Function<okhttp3.Response, OrderDetailModel> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, OrderDetailModel::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<OrderDetailModel>(ParseDataUtils.handleError(it, okRequest))
                }
    }

    /**
     * Posts an empty data body and converts the reply into per-status order counts.
     */
    @JvmStatic
    fun getStatusCount(): Maybe<OrderStatusCountModel> {
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/getstatuscount"))
                .params(
                        JsonParamsUtils.builder().build()
                ).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<OrderStatusCountModel>() {}.let {
                    Function<okhttp3.Response, OrderStatusCountModel> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, OrderStatusCountModel::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<OrderStatusCountModel>(ParseDataUtils.handleError(it, okRequest))
                }
    }

    /**
     * Fair-order counterpart of searchOrders, with the same fixed page size of 50 and the same
     * default of page 1.
     */
    @JvmOverloads
    @JvmStatic
    fun getBookOrders(requestModel: BookOrderSearchRequestModel,
                      currentPage: Int = 1, callBack: OkHttpCallback<ArrayList<BookOrderModel>>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorder/getpagelist"))
                .params(JsonParamsUtils.builder()
                        .addDataModel(requestModel)
                        .addParam("page", PageRequest(currentPage, 50))
                        .build()).build().execute(callBack)
    }

    /**
     * Loads a single book order by oId as an OrderDetailModel.
     */
    @JvmStatic
    fun getBookOrderDetail(oId: String,callBack: OkHttpCallback<OrderDetailModel>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorder/getfairorder"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .build()).build().execute(callBack)
    }

    /**
     * Loads the line items of a book order by oId.
     */
    @JvmStatic
    fun getFairOrderItems(oId: String, callBack: OkHttpCallback<ArrayList<BookOrderItemModel>>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorder/getfairorderitems"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId).build()).build().execute(callBack)
    }

    /**
     * Dispatches on two fixed handleType literals to cancelBookOrder or completeBookOrder. Any
     * other value, including an empty string, sends no request and never calls callback.
     */
    fun handleBookOrder(handleType: String, oId: String, callback: OkHttpCallback<Any>) {
        when (handleType) {
            "作废" -> cancelBookOrder(oId, callback)
            "终结" -> completeBookOrder(oId, callback)
        }
    }

    /**
     * Deletes a book order by oId through deletefairorder.
     */
    @JvmStatic
    fun cancelBookOrder(oId: String, callback: OkHttpCallback<Any>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorder/deletefairorder"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId).build()).build().execute(callback)
    }

    /**
     * Posts to the fair-order cancelpays path and keeps the converted reply as Any.
     */
    @JvmStatic
    fun cancelPays(oId: String): Maybe<Any> {
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorder/cancelpays"))
                .params(
                        JsonParamsUtils.builder()
                                .addDataParam("oId", oId)
                                .build()
                ).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<Any>() {}.let {
                    Function<okhttp3.Response, Any> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, Any::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<Any>(ParseDataUtils.handleError(it, okRequest))
                }
    }

    /**
     * Closes a book order by oId through completefairorder.
     */
    @JvmStatic
    fun completeBookOrder(oId: String, callback: OkHttpCallback<Any>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorder/completefairorder"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId).build()).build().execute(callback)
    }

    /**
     * Loads the action records of a fair order as OrderDetailModel.ActionsBean items.
     */
    @JvmStatic
    fun getActions(oId: String, callback: OkHttpCallback<ArrayList<OrderDetailModel.ActionsBean>>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorder/getactions"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId).build()).build().execute(callback)
    }

    /**
     * Fair-order counterpart of editRemark; it sends the same oId and remark keys.
     */
    @JvmStatic
    fun editBookOrderRemark(oId: String, remark: String, callback: OkHttpCallback<String>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorder/modifyremark"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .addDataParam("remark", remark)
                        .build()).build().execute(callback)
    }

    /**
     * Returns the whole ResponseModel of one page of the sale orders linked to the book order.
     */
    fun getOrderListOfBookOrder(oId: String, currentPage: Int): Maybe<ResponseModel<ArrayList<OrderItemModel>>> {
        // Page size is fixed at 50. The converter receives the raw ResponseModel class, while the
        // type token carries the nested list type.
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorder/getorderlist"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .addParam("page", PageRequest(currentPage, 50))
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .let {
                    val type = object : RefParamsType<ResponseModel<ArrayList<OrderItemModel>>>() {}
                    val okRequest = Ref.ObjectRef<Request>()
                    it.map(Function<Response, ResponseModel<ArrayList<OrderItemModel>>> { response ->
                        okRequest.element = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, type, okRequest.element, response, ResponseModel::class.java)
                    })
            .onErrorResumeNext { error ->
                Maybe.error<ResponseModel<ArrayList<OrderItemModel>>>(ParseDataUtils.handleError(error, okRequest.element))
            }
                }
    }

    /**
     * true reads the list already assigned and false reads the list still waiting. Both calls
     * return AssignOrderModel from the same pipeline and differ only in path.
     */
    fun getAssignList(oId: String, assigned: Boolean): Maybe<AssignOrderModel> {
        return if (assigned) getAssignedList(oId) else getWaitAssignList(oId)
    }

    /**
     * Lists what is still waiting to be assigned for the book order oId.
     */
    fun getWaitAssignList(oId: String): Maybe<AssignOrderModel> {
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorder/getwaitassignlist"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .let {
                    val type = object : RefParamsType<AssignOrderModel>() {}
                    val okRequest = Ref.ObjectRef<Request>()
                    it.map(Function<Response, AssignOrderModel> { response ->
                        okRequest.element = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, type, okRequest.element, response, AssignOrderModel::class.java)
                    })
            .onErrorResumeNext { error ->
                Maybe.error<AssignOrderModel>(ParseDataUtils.handleError(error, okRequest.element))
            }
                }
    }

    /**
     * Lists what is already assigned for the book order oId.
     */
    fun getAssignedList(oId: String): Maybe<AssignOrderModel> {
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorder/getassignedlist"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .let {
                    val type = object : RefParamsType<AssignOrderModel>() {}
                    val okRequest = Ref.ObjectRef<Request>()
                    it.map(Function<Response, AssignOrderModel> { response ->
                        okRequest.element = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, type, okRequest.element, response, AssignOrderModel::class.java)
                    })
            .onErrorResumeNext { error ->
                Maybe.error<AssignOrderModel>(ParseDataUtils.handleError(error, okRequest.element))
            }
                }
    }

    /**
     * Assigns the order ids sent under oIds to the book order given as oId.
     */
    fun confirmAssign(oId: String, oIds: ArrayList<String>): Maybe<Any> {
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorder/confirmassign"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("oId", oId)
                        .addDataParam("oIds", oIds)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .let {
                    val type = object : RefParamsType<Any>() {}
                    val okRequest = Ref.ObjectRef<Request>()
                    it.map(Function<Response, Any> { response ->
                        okRequest.element = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, type, okRequest.element, response, Any::class.java)
                    })
            .onErrorResumeNext { error ->
                Maybe.error<Any>(ParseDataUtils.handleError(error, okRequest.element))
            }
                }
    }

    @JvmOverloads
    fun scanPickCodeInout(autoId: String, lId: String? = null): Maybe<PackModel> {
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/orderratio/scanpickcodeinout"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("autoId", autoId)
                        .addDataParam("lId", lId)
                        .build()).build().rxJava.observeOn(Schedulers.computation())
                .let {
                    val type = object : RefParamsType<PackModel>() {}
                    val okRequest = Ref.ObjectRef<Request>()
                    it.map(Function<Response, PackModel> { response ->
                        okRequest.element = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, type, okRequest.element, response, PackModel::class.java)
                    })
            .onErrorResumeNext { error ->
                Maybe.error<PackModel>(ParseDataUtils.handleError(error, okRequest.element))
            }
                }
    }

    /**
     * Unlike the other list calls, the page index and size come from the caller through
     * addPageParam, not from a fixed PageRequest of 50.
     */
    fun getPrintPageList(requestModel: PackListRequestModel,
                         pageIndex: Int, pageSize: Int): Maybe<ArrayList<PackModel>> {
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/orderratio/getprintpagelist"))
                .params(JsonParamsUtils.builder().addDataModel(requestModel)
                        .addPageParam(pageIndex, pageSize).build())
                .build().rxJava.observeOn(Schedulers.computation())
                .let {
                    val type = object : RefParamsType<ArrayList<PackModel>>() {}
                    val okRequest = Ref.ObjectRef<Request>()
                    it.map(Function<Response, ArrayList<PackModel>> { response ->
                        okRequest.element = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, type, okRequest.element, response, ArrayList::class.java)
                    })
            .onErrorResumeNext { error ->
                Maybe.error<ArrayList<PackModel>>(ParseDataUtils.handleError(error, okRequest.element))
            }
                }
    }

    /**
     * Asks for the largest returnable quantities for one customer and the given SKU ids.
     */
    @JvmStatic
    fun getMaxReturnQty(cusId: String, skuIds: ArrayList<String>): Maybe<MaxReturnModel> {
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/getmaxreturnqty"))
                .params(
                        JsonParamsUtils.builder()
                                .addDataParam("cusId", cusId)
                                .addDataParam("skuIds", skuIds)
                                .build()
                ).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<MaxReturnModel>() {}.let {
                    Function<okhttp3.Response, MaxReturnModel> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, MaxReturnModel::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<MaxReturnModel>(ParseDataUtils.handleError(it, okRequest))
                }
    }

    /**
     * Same raw-class-plus-token setup as getLogisticsCompanys, with OrderDetailModel.OrderSkuItem
     * as the element type.
     */
    @JvmStatic
    fun getNotSentOrderItems(oId: String): Maybe<ArrayList<OrderDetailModel.OrderSkuItem>> {
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/getnotsentorderitems"))
                .params(
                        JsonParamsUtils.builder()
                                .addDataParam("oId", oId)
                                .build()
                ).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<ArrayList<OrderDetailModel.OrderSkuItem>>() {}.let {
                    Function<okhttp3.Response, ArrayList<OrderDetailModel.OrderSkuItem>> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, ArrayList::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<ArrayList<OrderDetailModel.OrderSkuItem>>(ParseDataUtils.handleError(it, okRequest))
                }
    }

    /**
     * Lists the warehouses an order can be returned to, as OrderEntity.WmsModel items, using the
     * same raw ArrayList conversion.
     */
    @JvmStatic
    fun getOrderReturnWhs(oId: String): Maybe<ArrayList<OrderEntity.WmsModel>> {
        var okRequest: okhttp3.Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/saleorder/getorderreturnwhs"))
                .params(
                        JsonParamsUtils.builder()
                                .addDataParam("oId", oId)
                                .build()
                ).build().rxJava.observeOn(Schedulers.computation())
                .map(object : RefParamsType<ArrayList<OrderEntity.WmsModel>>() {}.let {
                    Function<okhttp3.Response, ArrayList<OrderEntity.WmsModel>> { response ->
                        okRequest = response.request
                        OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, it, okRequest, response, ArrayList::class.java)
                    }
                })
                .onErrorResumeNext {
                    Maybe.error<ArrayList<OrderEntity.WmsModel>>(ParseDataUtils.handleError(it, okRequest))
                }
    }

    // Final error step of calCheckout: passes the error on
    private val calCheckoutFallback = Function<Throwable, MaybeSource<OrderEntity>> { Maybe.error(it) }

    /**
     * Points at the BeginPickOrderMapper object. beginPickOrder applies it after the error step.
     */
    private val beginPickOrderMapper = BeginPickOrderMapper

    /**
     * Returns its input as it is, so the map step in sends leaves the value unchanged.
     */
    private val sendsMapper = Function<InOutOrderSendsResponseModel, InOutOrderSendsResponseModel> { it }

    /**
     * Returns its input as it is, so the map step in confirmTaking leaves the value unchanged.
     */
    private val confirmTakingMapper = Function<ConfirmTakingModel, ConfirmTakingModel> { it }
}
