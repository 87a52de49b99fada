/*
 * Wraps the store's goods-handover gateway endpoints as reactive calls, one method per endpoint.
 * Every method follows the same path: it builds a POST with a JSON body from the JsonParamsUtils
 * builder, sends it to a URL from ApiUrlConstant.getWangGuanUrl, and takes the Maybe<Response>
 * that getRxJava returns. It then moves to the computation scheduler, converts the body through
 * the shared converterFactory into the type held by a RefParamsType token, and maps any failure
 * through ParseDataUtils.handleError together with the request that was recorded. The earlier
 * methods turn the Maybe into an Observable, and the later ones return the Maybe itself. No state
 * is shared between methods, and each call builds its own pipeline and local request holder.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.handover

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverCustomerSignTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderByModel
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverBatchDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverBatchListModel
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverCustomerSignPackageModel
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverCustomerSignatureClearAccountModel
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverScanModel
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverSetModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Request
import okhttp3.Response

object HandoverApi {
    // 获取当前门店交接单基础设置
    @JvmStatic
    fun getGoodsHandSetting(): Observable<HandoverSetModel> {
        // The builder gets no data fields here, so the body carries only what JsonParamsUtils
        // itself puts in.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/getgoodshandsetting"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .getRxJava()
        // The empty anonymous subclass records the type argument in its superclass signature, so
        // the converter can read the full type at runtime despite erasure. The same pattern
        // repeats in every method.
        val p: IRefParamsType = object : RefParamsType<HandoverSetModel>() {}
        // This stays null until map runs. If the call fails before any response arrives,
        // handleError receives null. It is a local captured by both lambdas, so each call has its
        // own holder.
        var request: Request? = null
        // observeOn(computation) keeps body parsing off the thread that delivers the response.
        // Results and errors also reach the subscriber on a computation thread, so callers that
        // touch UI must switch threads themselves.
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                // An exception thrown during conversion goes to onErrorResumeNext below, which by
                // then can pass the request that was set on the line above.
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, HandoverSetModel::class.java)
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
            .toObservable()
    }

    //保存 交接单基础设置
    @JvmStatic
    fun setGoodsHandSetting(requestModel: HandoverSetModel): Observable<Any> {
        // addDataModel puts the whole settings model into the request data, instead of adding
        // named fields one by one as the other methods do.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/setgoodshandsetting"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataModel(requestModel)
                    .build()
            )
            .build()
            .getRxJava()
        // Any is used as the result type, so subscribers only learn whether the save worked, not
        // any typed payload.
        val p: IRefParamsType = object : RefParamsType<Any>() {}
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, Any::class.java)
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
            .toObservable()
    }

    //查询门店网购物流
    @JvmStatic
    fun getJhtLogistics(): Observable<List<String>> {
        // This is the same empty-data request as getGoodsHandSetting, sent to the logistics lookup
        // endpoint.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/getjhtlogistics"))
            .params(
                JsonParamsUtils
                    .builder()
                    .build()
            ).build()
            .getRxJava()
        // The token carries List<String>, while the converter below gets only the raw List class.
        // The element type therefore comes from p.
        val p: IRefParamsType = object : RefParamsType<List<String>>() {}
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                // Because of erasure, the cast checks only that the result is a List. The String
                // element type is not checked at this point.
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, List::class.java) as List<String>
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
            .toObservable()
    }

    //添加门店网购物流
    @JvmStatic
    fun saveJhtLogistics(lcName: String): Observable<Any> {
        // The single field lcName is the only input. delJhtLogistics below sends the same key to
        // the delete endpoint.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/savejhtlogistics"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataParam("lcName", lcName)
                    .build()
            ).build()
            .getRxJava()
        // The untyped result means success is signalled by onSuccess and failure by the mapped
        // error.
        val p: IRefParamsType = object : RefParamsType<Any>() {}
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, Any::class.java)
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
            .toObservable()
    }

    //删除门店网购物流
    @JvmStatic
    fun delJhtLogistics(lcName: String): Observable<Any> {
        // This mirrors saveJhtLogistics with the delete URL, so a name saved there can be removed
        // here by passing the same lcName.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/deljhtlogistics"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataParam("lcName", lcName)
                    .build()
            ).build()
            .getRxJava()
        // Same untyped result handling as the other write calls.
        val p: IRefParamsType = object : RefParamsType<Any>() {}
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, Any::class.java)
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
            .toObservable()
    }

    /**
     * Every argument defaults to an empty string, so callers pass only the identifiers they have,
     * for example scanGoodsHand(lId = x). A parameter is nullable, so an explicit null is
     * forwarded to addDataParam unchanged.
     */
    @JvmStatic
    fun scanGoodsHand(
        lcName: String? = "",
        lId: String? = "", batchNo: String? = "",
        type: String? = "",
        ghId: String? = ""
    ): Observable<HandoverScanModel> {
        // All five keys are added on every call, including those left at their empty default.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/scangoodshand"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataParam("lcName", lcName)
                    .addDataParam("lId", lId)
                    .addDataParam("batchNo", batchNo)
                    .addDataParam("type", type)
                    .addDataParam("ghId", ghId)
                    .build()
            ).build()
            .getRxJava()
        // A scan response is parsed into HandoverScanModel. goodsHandByStallBatch also returns
        // this type.
        val p: IRefParamsType = object : RefParamsType<HandoverScanModel>() {}
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, HandoverScanModel::class.java)
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
            .toObservable()
    }

    /**
     * The signature order is (type, ghiId), while the keys are added as ghiId then type.
     * Positional callers, including Java ones, must pass type first.
     */
    @JvmStatic
    fun delGoodsHandItem(type: String, ghiId: String): Observable<Any> {
        // Only the item id and type are sent. No batch or handover id goes with them.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/delgoodshanditem"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataParam("ghiId", ghiId)
                    .addDataParam("type", type)
                    .build()
            ).build()
            .getRxJava()
        // The untyped result reports only success or failure of the delete.
        val p: IRefParamsType = object : RefParamsType<Any>() {}
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, Any::class.java)
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
            .toObservable()
    }

    /**
     * The date range is sent as strings, in whatever format the caller supplies.
     */
    @JvmStatic
    fun getGoodsHandList(
        beginDate: String,
        endDate: String,
        currentIndex: Int
    ): Observable<ResponseModel<List<HandoverBatchListModel>>> {
        // addPageParam gets only the page index here, so the builder's default page size applies.
        // The unsettled-list methods below pass 5 and 10 explicitly.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/getgoodshandlist"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataParam("beginDate", beginDate)
                    .addDataParam("endDate", endDate)
                    .addPageParam(currentIndex)
                    .build()
            ).build()
            .getRxJava()
        // The token keeps the ResponseModel wrapper around the list, instead of unwrapping it to
        // the bare list.
        val p: IRefParamsType = object :
            RefParamsType<ResponseModel<List<HandoverBatchListModel>>>() {}
        // Same request holder as in the other methods, used only for error mapping.
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                // The converter gets the raw ResponseModel class plus the full type in p. The cast
                // restores the generic type for callers and is unchecked.
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, ResponseModel::class.java)
                        as ResponseModel<List<HandoverBatchListModel>>
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
            .toObservable()
    }

    /**
     * batchNo is nullable with no default, while ghId defaults to an empty string. A caller may
     * identify the handover by either one.
     */
    @JvmStatic
    fun getGoodsHandItems(
        batchNo: String?,
        ghId: String? = ""
    ): Observable<HandoverBatchDetailModel> {
        // Both keys are always added, even when one is empty.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/getgoodshanditems"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataParam("batchNo", batchNo)
                    .addDataParam("ghId", ghId)
                    .build()
            ).build()
            .getRxJava()
        // The detail response is parsed into a single HandoverBatchDetailModel, not a list.
        val p: IRefParamsType = object : RefParamsType<HandoverBatchDetailModel>() {}
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, HandoverBatchDetailModel::class.java)
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
            .toObservable()
    }

    /**
     * 交接单发送取货提醒短信
     */
    @JvmStatic
    fun sendPickUpMsg(batchNo: String? = "", ghId: String? = ""): Observable<Any> {
        // This takes the same batchNo/ghId pair as getGoodsHandItems, both defaulting to empty
        // strings.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/sendpickupmsg"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataParam("batchNo", batchNo)
                    .addDataParam("ghId", ghId)
                    .build()
            ).build()
            .getRxJava()
        // The untyped result reports only whether the send request succeeded.
        val p: IRefParamsType = object : RefParamsType<Any>() {}
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, Any::class.java)
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
            .toObservable()
    }

    @JvmStatic
    @JvmOverloads
    fun setCustomerStatus(
        lIds: ArrayList<String>? = arrayListOf(),
        type: HandoverCustomerSignTypeEnum, customerSignFrom: String? = null
    ): Maybe<Any> {
        // The builder is kept in a variable so an optional field can be added before build is
        // called. type.id is sent under the key customerStatus.
        val utils = JsonParamsUtils
            .builder()
            .addDataParam("lIds", lIds)
            .addDataParam("customerStatus", type.id)
            .apply {
                // customerSignFrom is left out entirely when it is null or empty, so the request
                // never holds an empty value for that key. For example, "" omits the key, while
                // "app" adds it.
                if (!customerSignFrom.isNullOrEmpty()) {
                    addDataParam("customerSignFrom", customerSignFrom)
                }
            }
        // utils.build() runs only after the conditional field above has been decided.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/setcustomerstatus"))
            .params(
                utils.build()
            ).build()
            .getRxJava()
        // The untyped result reports only success or failure of the status change.
        val p: IRefParamsType = object : RefParamsType<Any>() {}
        var request: Request? = null
        // This one has no toObservable, so subscribers get a Maybe that ends with one value or an
        // error.
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, Any::class.java)
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
    }

    /**
     * 保存交接单备注
     */
    fun saveGoodsHandRemark(ghId: String, remark: String): Maybe<Any> {
        // Both arguments are non-null Strings and are sent as ghId and remark. This method has no
        // @JvmStatic.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/savegoodshandremark"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataParam("ghId", ghId)
                    .addDataParam("remark", remark)
                    .build()
            )
            .build()
            .getRxJava()
        // Same untyped result and error mapping as the other write calls.
        val p: IRefParamsType = object : RefParamsType<Any>() {}
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, Any::class.java)
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
    }

    /**
     * 未清订单列表
     */
    fun getUnsettleOrderList(
        cusId: String, oId: String, excludeLabels: Boolean,
        sortType: String, currentIndex: Int
    ): Maybe<ResponseModel<List<HandoverCustomerSignatureClearAccountModel>>> {
        // excludeLabels changes the type of the field sent: true sends a two-element list of label
        // strings, false sends an empty string. payStatus and statuss are fixed lists on every
        // call, and the page size is 5. The orderBy column depends on
        // CustomerClearModelManager.getClearModel(): true gives OrderByModel("io_date", sortType)
        // and false gives OrderByModel("order_date", sortType).
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/getunsettleorderlist"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("oId", oId)
                    .addDataParam(
                        "excludeLabels",
                        if (excludeLabels) arrayListOf("欠款签收", "月结签收") else ""
                    )
                    .addDataParam("payStatus", arrayListOf("WaitPay", "ReturnPay"))
                    .addDataParam("statuss", arrayListOf("PartSent", "Sent"))
                    .addPageParam(currentIndex, 5)
                    .addDataParam(
                        "orderBy", OrderByModel(
                            if (CustomerClearModelManager.getClearModel())
                                "io_date" else "order_date", sortType
                        )
                    )
                    .build()
            ).build()
            .getRxJava()
        // The wrapper type is kept so callers receive the ResponseModel around the list.
        val p: IRefParamsType = object :
            RefParamsType<ResponseModel<List<HandoverCustomerSignatureClearAccountModel>>>() {}
        // Same request holder, used only for mapping errors.
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                // This is an unchecked cast from the raw ResponseModel result to the generic type
                // held in p.
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, ResponseModel::class.java)
                        as ResponseModel<List<HandoverCustomerSignatureClearAccountModel>>
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
    }

    /**
     * 未清 出入库列表
     */
    fun getUnsettleInoutList(
        cusId: String, lId: String, excludeLabels: Boolean,
        sortType: String, currentIndex: Int
    ): Maybe<ResponseModel<List<HandoverCustomerSignatureClearAccountModel>>> {
        // This follows the same layout as getUnsettleOrderList, with three differences: it sends
        // lId instead of oId, its fixed payStatus values are PayAr and PayAp, and the page size is
        // 10. excludeLabels and orderBy are chosen the same way.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/getunsettleinoutlist"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("lId", lId)
                    .addDataParam(
                        "excludeLabels",
                        if (excludeLabels) arrayListOf("欠款签收", "月结签收") else ""
                    )
                    .addDataParam("payStatus", arrayListOf("PayAr", "PayAp"))
                    .addDataParam("statuss", arrayListOf("PartSent", "Sent"))
                    .addPageParam(currentIndex, 10)
                    .addDataParam(
                        "orderBy", OrderByModel(
                            if (CustomerClearModelManager.getClearModel())
                                "io_date" else "order_date", sortType
                        )
                    )
                    .build()
            ).build()
            .getRxJava()
        // Same wrapped result type as getUnsettleOrderList.
        val p: IRefParamsType = object :
            RefParamsType<ResponseModel<List<HandoverCustomerSignatureClearAccountModel>>>() {}
        // Same request holder, used only for mapping errors.
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                // This is an unchecked cast to the same wrapped list type as in
                // getUnsettleOrderList.
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, ResponseModel::class.java)
                        as ResponseModel<List<HandoverCustomerSignatureClearAccountModel>>
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
    }

    /**
     * Only ghId is sent. The response is parsed into the same HandoverScanModel that scanGoodsHand
     * returns.
     */
    fun goodsHandByStallBatch(ghId: String): Maybe<HandoverScanModel> {
        // There is no @JvmStatic, so Java reaches this through HandoverApi.INSTANCE.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/goodshandbystallbatch"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataParam("ghId", ghId)
                    .build()
            ).build()
            .getRxJava()
        // The token matches the scan result type.
        val p: IRefParamsType = object : RefParamsType<HandoverScanModel>() {}
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, HandoverScanModel::class.java)
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
    }

    /**
     * startData and endData are sent under the keys beginDate and endDate. Paging uses the default
     * page size, as in getGoodsHandList.
     */
    fun getUnCustomerSignList(
        cusId: String, startData: String, endData: String,
        currentIndex: Int
    ): Maybe<ResponseModel<HandoverCustomerSignPackageModel>> {
        // cusId limits the list to one customer.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/getuncustomersignlist"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("beginDate", startData)
                    .addDataParam("endDate", endData)
                    .addPageParam(currentIndex)
                    .build()
            ).build()
            .getRxJava()
        // The wrapper holds a single HandoverCustomerSignPackageModel, not a list.
        val p: IRefParamsType = object :
            RefParamsType<ResponseModel<HandoverCustomerSignPackageModel>>() {}
        // Same request holder, used only for mapping errors.
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                // This is an unchecked cast to the wrapped package type.
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, ResponseModel::class.java)
                        as ResponseModel<HandoverCustomerSignPackageModel>
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
    }

    /**
     * This signs by ioIds and sends status.id under the key status. setCustomerStatus instead
     * sends lIds under the key customerStatus.
     */
    fun setPackageSignature(
        ioIds: ArrayList<String>,
        status: HandoverCustomerSignTypeEnum
    ): Maybe<Any> {
        // ioIds is non-null, but an empty list is still sent as given.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/goodshand/customerhand"))
            .params(
                JsonParamsUtils
                    .builder()
                    .addDataParam("ioIds", ioIds)
                    .addDataParam("status", status.id)
                    .build()
            ).build()
            .getRxJava()
        // The untyped result reports only success or failure.
        val p: IRefParamsType = object : RefParamsType<Any>() {}
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                // A conversion failure here reaches handleError with the request already set.
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, p, request, response, Any::class.java)
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(ParseDataUtils.handleError(throwable, request))
            }
    }
}
