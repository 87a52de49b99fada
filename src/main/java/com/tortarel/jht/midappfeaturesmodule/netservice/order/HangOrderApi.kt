/*
 * Wraps the hang-order (held bill) endpoints behind static calls that build a JSON body with
 * JsonParamsUtils and POST it through OkHttpUtils. Some calls hand the raw callback to execute,
 * while the rest take the request's Maybe and pass it through convert, which parses the body on
 * the computation scheduler and routes errors through ParseDataUtils. saveHangOrder is the heavy
 * path: it reads the shared BillingDataManager state, copies and rewrites the selected SKU lines'
 * prices and tax, then posts them. saveTransferHangOrder posts to the same save endpoint but sends
 * a ready-made request model instead.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.model.request.AllocateHangRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PageRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.HangListItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.HangRequestModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import com.tortarel.jht.midappfeaturesmodule.netservice.netcallback.SuccessFailureCallBack
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.jvm.JvmStatic

import okhttp3.Request
import okhttp3.Response

/**
 * Every endpoint path here goes through ApiUrlConstant.getWangGuanUrl, and the methods keep no
 * state of their own between calls.
 */
object HangOrderApi {

    /**
     * 将响应在计算线程中转换为目标类型，出错时交给 ParseDataUtils 统一处理
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> convert(
        rxJava: Maybe<Response>,
        type: RefParamsType<T>,
        clazz: Class<*>
    ): Maybe<T> {
        // Holds the request of the last response seen so the error handler can report it; if the
        // upstream Maybe fails before any response arrives, it is still null when handleError
        // receives it.
        var request: Request? = null
        // Moving to the computation scheduler keeps body parsing off the thread that delivered the
        // response.
        return rxJava.observeOn(Schedulers.computation())
            .map { response ->
                request = response.request
                // The converter factory does the actual parsing, guided by the reified generic
                // type for nested types and by clazz for the raw class; the result is cast
                // unchecked to T.
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, type as IRefParamsType, request, response, clazz) as T
            }
            .onErrorResumeNext { Maybe.error<T>(ParseDataUtils.handleError(it, request)) }
    }

    /**
     * Unlike getHangOrder, this posts to the sale-order load endpoint without a hangOrderType and
     * reports through an OkHttpCallback instead of returning a Maybe.
     */
    @JvmStatic
    fun loadHangOrder(handId: String, callback: OkHttpCallback<OrderDetailModel>) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/saleorder/loadhangorder"))
            .params(JsonParamsUtils.builder()
                .addDataParam("hangId", handId)
                .addDataParam("itemSkuExists", true)
                .build())
            .build()
            .execute(callback)
    }

    /**
     * 获取挂单详情
     */
    @JvmStatic
    fun getHangOrder(
        handId: String
    ): Maybe<OrderDetailModel> {
        // The hangOrderType sent here is fixed to "AllocateInout", so this lookup cannot be
        // pointed at other hang-order types.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/hangorder/gethangorder"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("hangId", handId)
                    .addDataParam("itemSkuExists", true)
                    .addDataParam("hangOrderType", "AllocateInout")
                    .build()
            )
            .build()
            .rxJava
            .let {
                convert(
                    it,
                    object : RefParamsType<OrderDetailModel>() {},
                    OrderDetailModel::class.java
                )
            }
    }

    /*挂单保存*/
    @JvmStatic
    fun saveHangOrder(hangOrderType:String? = null,callback: SuccessFailureCallBack<String>) {
        // The builder is filled inside map, so all BillingDataManager reads happen on the
        // computation scheduler chosen by subscribeOn below, at subscription time rather than when
        // this method is called.
        Observable.just(JsonParamsUtils.builder())

            .map {
                val sharedInstance = BillingDataManager.getInstance()
                val orderDetailModel = sharedInstance.orderDetailModel
                it.addDataParam("hangOrderType", hangOrderType)
                // A bill not backed by a loaded OrderDetailModel falls back to the manager's
                // hangKey and orderId as its identifiers.
                if (orderDetailModel == null) {
                    it.addDataParam("hangId", sharedInstance.hangKey)
                        .addDataParam("oId", sharedInstance.orderId)
                } else {
                    it.addDataParam("hangId", orderDetailModel.hangId)
                        .addDataParam("oId", orderDetailModel.oId)
                }

                // Tax is applied only for sale orders that carry a non-empty tax rate; this flag
                // later decides whether line prices are scaled.
                val isTax = (sharedInstance.orderType == OrderType.SALE_ORDER) &&
                    StringUtil.isNotEmpty(sharedInstance.taxRate)
                if (isTax) {
                    // 税率
                    it.addDataParam("taxRate", sharedInstance.taxRate)
                }

                it.addDataParam("cusId", sharedInstance.drpModel.value)
                   .addDataParam("remark", sharedInstance.remark)
                // 仓库ID
                val selectWareHouseEntity = WarehouseManager.getSelectWareHouseEntity()
                // The warehouse id is sent only when the warehouse switch is on and a warehouse is
                // actually selected; otherwise the field is left out.
                if (WarehouseManager.getIsWareHouseSwitchOpen() && selectWareHouseEntity != null) {
                    it.addDataParam("wmsCoId", selectWareHouseEntity.wmsCoId)
                }

                // Copies of the selected SKUs, so the writes below leave the bill's lines as they
                // are and a second save starts from the same prices.
                val skuList = sharedInstance.selectedSkus.map { it.clone() }
                for (model in skuList) {
                    // The quantity posted for each line is the checked quantity, not the line's
                    // own qty.
                    model.qty = model.checkedQty.toString()
                    // Lines with a fixed-price description start with fixedPrice set to the
                    // current price.
                    if (model.fixedPriceDesc.isNullOrEmpty().not()) {
                        model.fixedPrice = model.price
                    }
                    // 货品单品备注
                    if (BillingDataManager.getInstance().goodsRemarkMap.containsKey(model.iId)) {
                        // Only a non-empty remark from goodsRemarkMap, keyed by the line's iId,
                        // replaces the line's remark.
                        val remark = BillingDataManager.getInstance().goodsRemarkMap[model.iId]
                        if (remark != null && remark.isNotEmpty()) {
                            model.remark = remark
                        }
                    }

                    /*写一个诡异的兼容逻辑*/
                    if (StringUtil.toFloat(model.price) != StringUtil.toFloat(model.cusPrice)) {
                        // When price differs from cusPrice, the edited price moves into one field
                        // and price is cleared: for example price "12", cusPrice "10" and no
                        // fixedPriceDesc give checkedPrice "12", fixedPrice "" and price "".
                        if(TextUtils.isEmpty(model.fixedPriceDesc)){
                            model.checkedPrice= model.price
                            model.fixedPrice=""

                        }else{
                            // With a fixed-price description the same "12" goes into fixedPrice
                            // and checkedPrice is cleared instead.
                            model.fixedPrice=  model.price;
                            model.checkedPrice=""
                        }
                        model.price=""
                    }else{
                        // When price equals cusPrice, price is kept as it is and only checkedPrice
                        // is cleared.
                        model.checkedPrice=""
                    }

                    // perCarton is filled from packQty for each line.
                    model.perCarton = model.packQty

                    // Only values above zero go through NumberUtils.mul with taxRateForMul, so
                    // fields cleared above stay unchanged.
                    if(isTax){
                        if (NumberUtils.compareTo(model.checkedPrice, "0") > 0) {
                            model.checkedPrice = NumberUtils.mul(model.checkedPrice, sharedInstance.taxRateForMul);
                        }
                        if (NumberUtils.compareTo(model.price, "0") > 0) {
                            model.price = NumberUtils.mul(model.price, sharedInstance.taxRateForMul);
                        }
                        if (NumberUtils.compareTo(model.fixedPrice, "0") > 0) {
                            model.fixedPrice = NumberUtils.mul(model.fixedPrice, sharedInstance.taxRateForMul);
                        }
                    }
                }

                // The copied SKUs are serialised and parsed back as OrderSkuItem, so only fields
                // OrderSkuItem declares reach the request.
                val jsonString = JSON.toJSONString(skuList)
                // The round trip through JSON turns the rewritten SKU copies into OrderSkuItem
                // instances for the items field.
                val jsonArray = JSON.parseArray(
                    jsonString,
                    OrderDetailModel.OrderSkuItem::class.java
                ) as ArrayList<OrderDetailModel.OrderSkuItem>
                it.addDataParam("items", jsonArray)
                // The built parameter map is what flatMap receives for the save request.
                it.build()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // The request is built after observeOn(mainThread), while convert itself moves
                // parsing back to the computation scheduler.
                val rxJava = OkHttpUtils.postString()
                    .url(
                        ApiUrlConstant.getWangGuanUrl("webapi/jht/api/hangorder/savehangorder"))
                    .params(it)
                    .build()
                    .rxJava
                convert(
                    rxJava,
                    object : RefParamsType<String>() {},
                    String::class.java
                ).toObservable()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.computation())
            .subscribe({
                callback.onSuccess(it)
            }, {
                // A failure with no message is reported as an empty string.
                callback.onFailure(it.message ?: "")
            })
    }

    /**
     * Shares the save endpoint with saveHangOrder but adds the whole request model's fields
     * through addDataModel instead of assembling them from BillingDataManager.
     */
    @JvmStatic
    fun saveTransferHangOrder(requestModel: AllocateHangRequestModel): Maybe<Any> {
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/hangorder/savehangorder"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(requestModel)
                    .build()
            )
            .build()
            .rxJava
            .let { convert(it, object : RefParamsType<Any>() {}, Any::class.java) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The result is delivered on the main thread, and hangOrderType may be null.
     */
    @JvmStatic
    fun deleteHangOrder(hangId: String, hangOrderType: String? = null): Maybe<Any> {
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/hangorder/deletehangorder"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("hangId", hangId)
                    .addDataParam("hangOrderType", hangOrderType)
                    .build()
            )
            .build()
            .rxJava
            .let { convert(it, object : RefParamsType<Any>() {}, Any::class.java) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 搜索挂单列表
     */
    @JvmStatic
    @JvmOverloads
    fun getHangOrders(
        operatorId: String? = null,
        cusId: String? = null,
        skuId: String? = null,
        iId: String? = null,
        status: String? = "Confirmed",
        beginDate: String? = null,
        endDate: String? = null,
        currentPage: Int = 1,
        callback: SuccessFailureCallBack<ResponseModel<List<HangListItemModel>>>
    ) {
        // A null or empty status falls back to "Confirmed", the same value as the parameter
        // default.
        val builder = JsonParamsUtils.builder()
            .addDataParam("isLoadItems", false)
            .addDataParam("status", if (status.isNullOrEmpty()) "Confirmed" else status)

        // The four filter fields are added together only when at least one of them is non-null;
        // the others go in with null values.
        if (operatorId != null || cusId != null || skuId != null || iId != null) {
            builder
                .addDataParam("operator", operatorId)
                .addDataParam("cusId", cusId)
                .addDataParam("skuId", skuId)
                .addDataParam("iId", iId)
        }

        // Dates are always added, and the page size is fixed at 50, so currentPage 2 asks for the
        // second block of 50 orders.
        builder
            .addDataParam("beginDate", beginDate)
            .addDataParam("endDate", endDate)
            .addParam(
                "page",
                PageRequest(current = currentPage, pageSize = 50)
            )

        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/hangorder/searchhangorder"))
            .params(builder.build())
            .build()
            .rxJava
            .let {
                // The response is parsed as a ResponseModel wrapping the list, so callers receive
                // paging information along with the items.
                convert(
                    it,
                    object : RefParamsType<ResponseModel<List<HangListItemModel>>>() {}, ResponseModel::class.java
                )
            }
            .map {
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback.onSuccess(it)
            }, {
                callback.onFailure(it.message ?: "")
            })
    }

    /**
     * 搜索挂单列表
     */
    fun getHangOrders(
        requestModel: HangRequestModel,
        currentPage: Int,
        pageSize: Int
    ): Maybe<List<HangListItemModel>> {
        // Unlike the overload above, all filter fields come from the model, and page size is
        // chosen by the caller.
        val paramsBuilder = JsonParamsUtils.builder().apply {
            addDataModel(requestModel)
            addParam(
                "page",
                PageRequest(current = currentPage, pageSize = pageSize)
            )
        }
        // The same search endpoint is used, but the body is parsed straight into a list of
        // HangListItemModel with no ResponseModel wrapper.
        return OkHttpUtils.postString().url(
            ApiUrlConstant.getWangGuanUrl("webapi/jht/api/hangorder/searchhangorder")
        ).params(paramsBuilder.build()).build().rxJava.let {
            convert(
                it,
                object : RefParamsType<List<HangListItemModel>>() {},
                List::class.java
            )
        }
    }

    /**
     * The total is handed to the callback as a String, and a null hangOrderType is passed through
     * unchanged.
     */
    @JvmStatic
    fun getHangOrderTotal(hangOrderType: String? = null,callback: OkHttpCallback<String>) {
        OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/hangorder/gethangordertotal"))
                .params(
                        JsonParamsUtils.builder()
                                .addDataParam("hangOrderType", hangOrderType)
                                .build()
                )
                .build()
                .execute(callback)
    }

    /**
     * 获取挂单日志
     */
    fun getHangOrderLogs(
        hangId: String,
        hangOrderType: String? = null
    ): Maybe<List<HangListItemModel>> {
        // The log entries are parsed into the same HangListItemModel type used by the search
        // calls.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/hangorder/gethangorderlogs"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("hangId", hangId)
                    .addDataParam("hangOrderType", hangOrderType)
                    .build()
            )
            .build()
            .rxJava
            .let {
                convert(
                    it,
                    object : RefParamsType<List<HangListItemModel>>() {},
                    List::class.java
                )
            }
    }

}
