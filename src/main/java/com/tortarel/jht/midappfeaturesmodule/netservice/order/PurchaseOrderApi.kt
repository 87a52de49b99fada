/*
 * Wraps the purchase order and purchase return endpoints in one object of static functions, each
 * of which posts a JSON body built by JsonParamsUtils to a gateway URL from
 * ApiUrlConstant.getWangGuanUrl. Callback-style methods hand the built request to execute with an
 * OkHttpCallback that receives the parsed result. The Maybe and Observable methods instead take
 * the raw response through rxJava, move to the computation scheduler, convert the body with the
 * shared converter factory, and send failures through ParseDataUtils.handleError. A few methods
 * only choose between two endpoints, either by a Boolean flag or, in saveInOut, by the request's
 * poId and BillingDataManager state.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.request.BuyOrderRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PageRequest
import com.tortarel.jht.midappfeaturesmodule.model.request.PoRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PurchaseOrderItemModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PurchaseOrderSaveInOutRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PurchaseOrderSearchInOutRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.PurchaseOrderSearchInoutModel
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.CreatePurchaseOidModel
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoResponseModel
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PurchaseOrderLogModel
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PurchaseOrderSaveInOutResponseModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import okhttp3.Request

object PurchaseOrderApi {
    /**
     * 采购退货单取消入库出库单
     */
    @JvmStatic
    fun cancelInOut(
        ioId: String,
        callback: OkHttpCallback<String>
    ) {
        // The id is sent inside the data section under the key ioid, all lower case, and the
        // callback receives the response as a String.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/purchaseorder/cancelinout"))
            .params(JsonParamsUtils.builder().addDataParam("ioid", ioId).build())
            .build()
            .execute(callback)
    }

    /**
     * 采购退货单检索入库出库单
     */
        @JvmStatic
        fun searchInOut(
        request: PurchaseOrderSearchInOutRequestModel,
        currentPage: Int = 1,
        pageSize: Int = 50,
    ): Maybe<ResponseModel<MutableList<PurchaseOrderSearchInoutModel>>> {
        // The anonymous subclass keeps the full generic type, ResponseModel wrapping a list of
        // PurchaseOrderSearchInoutModel, available at runtime so the converter can build the
        // nested list rather than an erased one.
        val paramsType = object : RefParamsType<ResponseModel<MutableList<PurchaseOrderSearchInoutModel>>>() {

        }
        // This is set inside map so the error handler can pass the request to handleError. If the
        // call fails before any response arrives, map never runs and handleError receives null.
        // Each call declares its own variable, so concurrent calls do not share it.
        var httpRequest: Request? = null
        // A page object is added beside the request model; with the defaults that is page 1 of
        // size 50. Nothing here switches back to the main thread, so subscribers run on the
        // computation scheduler and must change threads themselves before touching views.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/purchaseorder/searchinout"))
            .params(
                JsonParamsUtils.builder()
                    .addParam("page", PageRequest(currentPage, pageSize))
                    .addDataModel(request).build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                // This captures the request that produced this response, for use by the
                // onErrorResumeNext block if conversion throws.
                httpRequest = it.request
                // ResponseModel is passed as the raw class, so the caller receives the whole
                // envelope and not only its inner list.
                return@map OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ResponseModel<MutableList<PurchaseOrderSearchInoutModel>>>(
                    0,
                    paramsType,
                    httpRequest,
                    it,
                    ResponseModel::class.java
                )
            }
            .onErrorResumeNext { t ->
                Maybe.error(ParseDataUtils.handleError(t,httpRequest))
            }
    }

    /**
     * 采购退货单查询其他相关出库单
     */
    @JvmStatic
    fun loadInOutDetail(
        orderId: String,
        callback: OkHttpCallback<PurchaseOrderSearchInoutModel>
    ) {
        // The key here is ioId in camel case, unlike the ioid key in cancelInOut, and the server
        // receives the key exactly as written.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/purchaseorder/loadinoutdetail"))
            .params( JsonParamsUtils.builder().addDataParam("ioId", orderId).build())
            .build()
            .execute(callback)
    }

    /**
     * 采购退货单保存出入库单
     */
    @JvmStatic
    fun saveInOut(
        requestMode: PurchaseOrderSaveInOutRequestModel,
        callback: OkHttpCallback<MutableList<PurchaseOrderSaveInOutResponseModel>>
    ) {
        // The endpoint suffix is appended to this shared prefix.
        var url = "webapi/jht/api/purchaseorder/"
        // Traced example: a non-empty poId with isWorkingOrder true gives
        // saveandconfirmmotypepurchaseinout; a non-empty poId with the flag false gives
        // savepurchaseinout; an empty poId gives saveinout.
        url += if (StringUtil.isNotEmpty(requestMode.poId)) {
            // BillingDataManager is read at call time, so its working-order flag must already be
            // set when saveInOut runs.
            if (BillingDataManager.getInstance().isWorkingOrder) "saveandconfirmmotypepurchaseinout" else "savepurchaseinout"
        } else {
            "saveinout"
        }
        // The whole request model becomes the data section, with no paging.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl(url))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(requestMode).build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 获取采购退货单列表
     */
    @JvmStatic
    fun getPurchaseList(
        request: PoRequestModel,
        currentPage: Int = 1,
        pageSize: Int = 50,
        callback: OkHttpCallback<MutableList<PoResponseModel>>
    ) {
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/purchaseorder/getpurchaselist"))
            .params(
                JsonParamsUtils.builder()
                    .addParam("page", PageRequest(currentPage, pageSize))
                    .addDataModel(request).build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 工单提交获取采购工单列表
     */
    @JvmStatic
    fun getMoTypePurchaseList(
        request: PoRequestModel,
        currentPage: Int = 1,
        pageSize: Int = 50,
        callback: OkHttpCallback<MutableList<PoResponseModel>>
    ) {
        // The body has the same shape as in getPurchaseList and only the path differs, which lets
        // getPurchaseOrMoTypeList switch between the two with identical arguments.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/purchaseorder/getmotypepurchaselist"))
            .params(
                JsonParamsUtils.builder()
                    .addParam("page", PageRequest(currentPage, pageSize))
                    .addDataModel(request).build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 获取采购退货单列表和采购工单提交列表
     */
    @JvmStatic
    fun getPurchaseOrMoTypeList(
        request: PoRequestModel,
        currentPage: Int = 1,
        pageSize: Int = 50,
        isPurchaseList: Boolean,
        callback: OkHttpCallback<MutableList<PoResponseModel>>
    ) {
        // When true, the call goes to the purchase list endpoint; when false, to the work-order
        // list. Because isPurchaseList has no default and follows defaulted parameters, Kotlin
        // callers who skip the page arguments must name isPurchaseList and callback.
        if (isPurchaseList) {
            getPurchaseList(request, currentPage, pageSize, callback)
        } else {
            getMoTypePurchaseList(request, currentPage, pageSize, callback)
        }
    }

    /**
     * 采购退货单根据检索条件获取商品明细
     */
    @JvmStatic
    fun getPurchaseItems(
        currentPage: Int = 1,
        pageSize: Int = 50,
        poId: String? = "",
        callback: OkHttpCallback<ArrayList<PoGoodsModel>>
    ) {
        // This is the paged item query. The poId string itself is passed as the data model, not
        // under a named key, and it defaults to an empty string.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/purchaseorder/getpurchaseitems"))
            .params(
                JsonParamsUtils.builder()
                    .addParam("page", PageRequest(currentPage, pageSize))
                    .addDataModel(poId).build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 根据采购列表 和 工单提交 不同入口查询数据
     */
    @JvmStatic
    fun getPurchaseItems(
        poId: String? = "",
        isPurchaseOrder: Boolean,
        callback: OkHttpCallback<ArrayList<PoGoodsModel>>
    ) {
        // This overload shares its name with the paged version, and Kotlin picks it when a Boolean
        // and a callback follow poId. True selects the unpaged purchase items and false the
        // work-order items.
        if (isPurchaseOrder) {
            getPurchaseItemsNoPage(poId, callback)
        } else {
            getMoTypePurchaseItems(poId, callback)
        }
    }

    /**
     * 点击的采购退货单获取商品明细无分页
     */
    @JvmStatic
    fun getPurchaseItemsNoPage(
        poId: String? = "",
        callback: OkHttpCallback<ArrayList<PoGoodsModel>>
    ) {
        // No page object is sent, so the server decides how many items to return. As in the paged
        // version, poId is the bare data model.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/purchaseorder/getpurchaseitemsnopage"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(poId).build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 获取采购工单的商品明细
     */
    @JvmStatic
    fun getMoTypePurchaseItems(poId: String? = "", callback: OkHttpCallback<ArrayList<PoGoodsModel>>) {
        // Unlike the other item queries, poId goes under a poId key. The page is fixed at page 1
        // with size 10000, so one request returns at most the first 10000 rows.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/purchaseorder/getmotypepurchaseitems"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("poId", poId)
                    .addParam("page", PageRequest(1, 10000))
                    .build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 获取出入库单流转
     */
    @JvmStatic
    fun getPurchaseOrderLog(ioId: String): Observable<MutableList<PurchaseOrderLogModel>> {
        // The type token is a plain list with no ResponseModel envelope, matching the MutableList
        // raw class given to the converter below.
        val paramsType = object : RefParamsType<MutableList<PurchaseOrderLogModel>>() {

        }
        var httpRequest: Request? = null
        // The id goes in as a top-level data param via addParam, not addDataParam. This is the
        // only method here that converts to an Observable and then observes on the Android main
        // thread, so its subscribers may update the UI directly.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/purchaseorder/getpurchaseinoutwmslog"))
            .params(JsonParamsUtils.builder() .addParam("data", ioId).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                // This captures the request so that handleError can report which call failed.
                httpRequest = it.request
                return@map OkHttpUtils.getInstance().converterFactory.responseBodyConverter<MutableList<PurchaseOrderLogModel>>(
                    0,
                    paramsType,
                    httpRequest,
                    it,
                    MutableList::class.java
                )
            }
            .onErrorResumeNext { t ->
                Maybe.error(ParseDataUtils.handleError(t,httpRequest))
            }
            .toObservable()
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 采购退货单新建出入库单明细
     */
    @JvmStatic
    fun createPurchaseAndItem(
        purchaseList: java.util.ArrayList<PurchaseOrderItemModel>,
        callback: OkHttpCallback<Any>
    ) {
        // The list goes under purchaseList, and isHaveCostPrice is always sent as true; the
        // callback type is Any, so callers get an untyped result.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/purchaseorder/createpurchaseanditem"))
            .params(JsonParamsUtils.builder().addDataParam("purchaseList", purchaseList)
                .addDataParam("isHaveCostPrice", true)
                .build())
            .build()
            .execute(callback)
    }

    /**
     * 采购退货单根据退货创建出入库单
     */
    @JvmStatic
    fun createPurchaseByOrder(oids: ArrayList<String>): Maybe<CreatePurchaseOidModel> {
        // The type token has no generic parameters, so the converter produces a
        // CreatePurchaseOidModel directly, and the Maybe emits it or an error from handleError.
        val paramsType = object : RefParamsType<CreatePurchaseOidModel>() {

        }
        // This stays null if the failure comes before a response, as in the other Rx methods.
        var httpRequest: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/purchaseorder/createpurchasebyorder"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("oids", oids).build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                httpRequest = it.request
                return@map OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, paramsType, httpRequest, it,
                    CreatePurchaseOidModel::class.java)
            }
            .onErrorResumeNext { t ->
                Maybe.error(ParseDataUtils.handleError(t,httpRequest))
            }
    }

    /**
     * 获取采购退货单详情
     */
    @JvmStatic
    fun getPurchaseDetail(poId: String, callback: OkHttpCallback<PoDetailModel>) {
        // The detail call also sends page 1 with size 10001, so the detail's nested rows are
        // capped by that size. The poId string is the bare data model.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/purchaseorder/getpurchasedetail"))
            .params(
                JsonParamsUtils.builder()
                    .addParam("page", PageRequest(1, 10001))
                    .addDataModel(poId).build())
            .build()
            .execute(callback)
    }

    /**
     * 采购退货单入库单确认收货
     */
    @JvmStatic
    fun confirmPurchaseInout(
        ioIdList: ArrayList<String>,
        callback: OkHttpCallback<Any>
    ) {
        // All ids in the list are confirmed in one request under the ioIdList key, and the
        // callback receives an untyped result.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/purchaseorder/confirmpurchaseinout"))
            .params(JsonParamsUtils.builder().addDataParam("ioIdList", ioIdList).build())
            .build()
            .execute(callback)
    }

    /**
     *新增/修改/复制采购退货单
     */
    @JvmStatic
    fun savePurchase(requestModel: BuyOrderRequestModel): Maybe<PoDetailModel> {
        // The type token gives the converter the PoDetailModel type, which the Maybe emits after
        // saving.
        val paramsType = object : RefParamsType<PoDetailModel>() {

        }
        var httpRequest: Request? = null
        // The same endpoint and the same body shape, the whole BuyOrderRequestModel as data, serve
        // add, edit and copy, so the model's contents decide which of these the server performs.
        // The result stays on the computation scheduler.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/purchaseorder/savepurchase"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(requestModel).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                httpRequest = it.request
                return@map OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, paramsType, httpRequest, it,
                    PoDetailModel::class.java)
            }
            .onErrorResumeNext { t ->
                Maybe.error(ParseDataUtils.handleError(t,httpRequest))
            }
    }

    /**
     * 校验出入库单是否已生成应付账款
     */
    @JvmStatic
    fun checkInoutExistPayable(
        coId: String,
        ioIds: ArrayList<String>,
        callback: OkHttpCallback<JSONObject>
    ) {
        // The path has the fms/api/payable prefix instead of the purchaseorder one used elsewhere.
        // The reply comes back as a fastjson JSONObject, which the caller reads field by field,
        // and both coId and the ioIds list go in the data section.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("fms/api/payable/inoutHasPayable"))
            .params(JsonParamsUtils.builder()
                .addDataParam("coId", coId)
                .addDataParam("ioIds", ioIds)
                .build())
            .build()
            .execute(callback)
    }
}
