/*
 * Wraps the allocation (transfer) order endpoints of the gateway as RxJava Maybe streams. Each
 * method builds a JSON POST through OkHttpUtils and JsonParamsUtils, moves downstream work onto
 * the computation scheduler, and turns the response body into a model with the shared converter
 * factory. Failures before and during conversion go through ParseDataUtils.handleError together
 * with the request captured from the response. A few methods add a later map that reads a
 * ResponseModel or a Boolean and throws ServerException with code -99999. Several methods send the
 * company id as "0" when it matches the logged-in company from UserInfoManager.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.transfer

import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.request.CreateAllocateRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliverIntentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DrpSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.transfer.SearchAllocateOutModel
import com.tortarel.jht.midappfeaturesmodule.model.response.transfer.TransferDetailModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.JvmStatic
import okhttp3.Request

object TransferApi {

    /**
     * 直接保存待出库调拨
     * （就是直接去保存 创建在编辑，不需要区分。实体编码和名称，有就传，没有就不传）
     */
    @JvmStatic
    fun createAllocateOut(createAllocateRequestModel: CreateAllocateRequestModel): Maybe<Any> {
        // Mutates the caller's model in place before sending it: if OutCoId is "A" and the
        // logged-in company is "A", wmsCoId becomes "0"; if OutCoId is "B", wmsCoId becomes "B".
        if (createAllocateRequestModel.OutCoId == UserInfoManager.getUCoId())
            createAllocateRequestModel.wmsCoId = "0"
        else
            createAllocateRequestModel.wmsCoId = createAllocateRequestModel.OutCoId
        // Set inside the first map so the error handler can pass the request to handleError; it
        // stays null when the failure comes before a response reaches that map.
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/allocate/saveallocate"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(createAllocateRequestModel)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                // Records the request carried by the response; this is the value handleError later
                // receives.
                request = it.request
                // The result is whatever the converter yields for the Any type, so callers get an
                // untyped value.
                OkHttpUtils
                    .getInstance()
                    .converterFactory
                    .responseBodyConverter(
                        0,
                        object : RefParamsType<Any>() {},
                        request,
                        it,
                        Any::class.java
                    )
            }.onErrorResumeNext {
                // Swaps the raw throwable for the one handleError builds from it and the captured
                // request.
                Maybe.error(ParseDataUtils.handleError(it, request))
            }
    }

    /**
     * 修改商品明细
     */
    @JvmStatic
    fun updateAllocateOutItems(createAllocateRequestModel: CreateAllocateRequestModel): Maybe<Any> {
        // Same company rule as createAllocateOut: "0" when OutCoId is the current company, else
        // OutCoId; only the endpoint differs.
        if (createAllocateRequestModel.OutCoId == UserInfoManager.getUCoId())
            createAllocateRequestModel.wmsCoId = "0"
        else
            createAllocateRequestModel.wmsCoId = createAllocateRequestModel.OutCoId
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "erp/webapi/WmsApi/Allocate/UpdateAllocateOutItems"
                )
            )
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(createAllocateRequestModel)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                request = it.request
                OkHttpUtils.getInstance()
                    .converterFactory
                    .responseBodyConverter(
                        0,
                        object : RefParamsType<Any>() {},
                        request,
                        it,
                        Any::class.java
                    )
            }.onErrorResumeNext {
                Maybe.error(ParseDataUtils.handleError(it, request))
            }
    }

    /**
     * 作废调拨单
     */
    @JvmStatic
    fun cancelAllocateOut(ioId: String, wmsCoId: String): Maybe<Any> {
        // wmsCoId is normalized inline here: the current company's id is sent as "0", any other id
        // as given, with the order id under the key "IoId".
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("erp/webapi/WmsApi/Allocate/CancelAllocateOut"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam(
                        "wmsCoId",
                        if (wmsCoId == UserInfoManager.getUCoId()) "0" else wmsCoId
                    )
                    .addDataParam("IoId", ioId)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                request = it.request
                // Converts into ResponseModel rather than Any so the next map can inspect msg and
                // data.
                OkHttpUtils.getInstance()
                    .converterFactory
                    .responseBodyConverter(
                        0,
                        object : RefParamsType<ResponseModel<Any>>() {},
                        request,
                        it,
                        ResponseModel::class.java
                    )
            }.onErrorResumeNext {
                Maybe.error(ParseDataUtils.handleError(it, request))
            }.map {
                // This map runs after onErrorResumeNext, so the ServerException it throws reaches
                // subscribers directly, not through handleError. A non-empty msg counts as
                // failure; otherwise data is emitted, or "" when the model or its data is null,
                // since a Maybe cannot emit null.
                val data = it as? ResponseModel<*>
                if (!data?.msg.isNullOrEmpty()) {
                    throw ServerException(-99999, data?.msg ?: "")
                } else data?.data ?: ""
            }
    }

    /**
     * 确认调拨出库
     */
    @JvmStatic
    fun confirmAllocateOut(ioId: String, wmsCoId: String): Maybe<Any> {
        // Confirms the outbound transfer; the converted body is emitted as is, with no msg check
        // like the one in cancelAllocateOut.
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("erp/webapi/WmsApi/Allocate/ConfirmAllocateOut"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam(
                        "wmsCoId",
                        if (wmsCoId == UserInfoManager.getUCoId()) "0" else wmsCoId
                    )
                    .addDataParam("IoId", ioId)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                request = it.request
                // Untyped conversion, so any message field in the body is left for the caller to
                // read.
                OkHttpUtils.getInstance()
                    .converterFactory
                    .responseBodyConverter(
                        0,
                        object : RefParamsType<Any>() {},
                        request,
                        it,
                        Any::class.java
                    )
            }.onErrorResumeNext {
                Maybe.error(ParseDataUtils.handleError(it, request))
            }
    }

    /**
     * 入库回传
     */
    @JvmStatic
    fun confirmAllocateIn(ioId: String, wmsCoId: String): Maybe<Any> {
        // Same request shape as confirmAllocateOut (normalized wmsCoId plus IoId), aimed at the
        // inbound confirmation endpoint.
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("erp/webapi/WmsApi/Allocate/ConfirmAllocateIn"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam(
                        "wmsCoId",
                        if (wmsCoId == UserInfoManager.getUCoId()) "0" else wmsCoId
                    )
                    .addDataParam("IoId", ioId)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                request = it.request
                // Converts the body to Any; the caller gets whatever the converter yields, with no
                // extra checks.
                OkHttpUtils.getInstance()
                    .converterFactory
                    .responseBodyConverter(
                        0,
                        object : RefParamsType<Any>() {},
                        request,
                        it,
                        Any::class.java
                    )
            }.onErrorResumeNext {
                Maybe.error(ParseDataUtils.handleError(it, request))
            }
    }

    /**
     * 数量是否一致检查
     */
    @JvmStatic
    fun checkSkuStock(ioId: String, wmsCoId: String, isForce: Boolean): Maybe<Any> {
        // isForce is sent as a boolean JSON value beside the normalized wmsCoId and IoId.
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("erp/webapi/WmsApi/Allocate/CheckSkuStock"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam(
                        "wmsCoId",
                        if (wmsCoId == UserInfoManager.getUCoId()) "0" else wmsCoId
                    )
                    .addDataParam("IoId", ioId)
                    .addDataParam("isForce", isForce)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                request = it.request
                // Converted into ResponseModel so the quantity check result and any message can be
                // read below.
                OkHttpUtils.getInstance()
                    .converterFactory
                    .responseBodyConverter(
                        0,
                        object : RefParamsType<ResponseModel<Any>>() {},
                        request,
                        it,
                        ResponseModel::class.java
                    )
            }.onErrorResumeNext {
                Maybe.error(ParseDataUtils.handleError(it, request))
            }.map {
                // Same rule as cancelAllocateOut: a non-empty msg becomes ServerException -99999,
                // outside handleError; otherwise data, or "" when absent.
                val data = it as? ResponseModel<*>
                if (!data?.msg.isNullOrEmpty())
                    throw ServerException(-99999, data?.msg ?: "")
                else data?.data ?: ""
            }
    }


    /**
     * 作用
     * （1）创建出库调拨的页面
     * （2）验货收货界面
     * (3）出库调拨 列表搜索
     * 共用一个接口，可能入库的也要用，目前没有用。
     * @params currentSize 开始条数
     * @params beginDate
     * @params endDate
     * @params warehouses 发货仓库 当前企业的仓库id
     * @params linkWarehouses 收货企业 其他企业的仓库id
     * @params types
     * @params statuss
     */
    @JvmStatic
    fun searchAllocateOut(
        currentSize: Int, beginDate: String, endDate: String, types: List<String>,
        statuss: List<String>,
        warehouses: List<WareHouseEntity>?,
        linkWarehouses: List<WareHouseEntity>?,
        searchKey: String
    ): Maybe<ResponseModel<java.util.ArrayList<SearchAllocateOutModel>>> {
        // Serves several screens with one search, so filters that a screen does not use still
        // travel as the values it passes in.
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/allocate/searchallocateout"))
            .params(
                JsonParamsUtils.addPageParam(JsonParamsUtils.builder(), currentSize)
                    .addDataParam("beginDate", beginDate)
                    .addDataParam("endDate", endDate)
                    .addDataParam("types", types)
                    .addDataParam("statuss", statuss)
                    .addDataParam("warehouses", warehouses)
                    .addDataParam("linkWarehouses", linkWarehouses)
                    .addDataParam("searchKey", searchKey)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                request = it.request
                // The explicit type argument makes the converter return the typed ResponseModel
                // list, matching the declared return type without a cast.
                OkHttpUtils.getInstance()
                    .converterFactory
                    .responseBodyConverter<ResponseModel<java.util.ArrayList<SearchAllocateOutModel>>>(
                        0,
                        object :
                            RefParamsType<ResponseModel<java.util.ArrayList<SearchAllocateOutModel>>>() {},
                        request,
                        it,
                        ResponseModel::class.java
                    )
            }.onErrorResumeNext {
                Maybe.error(ParseDataUtils.handleError(it, request))
            }
    }

    /**
     * 获取调拨单详情
     */
    @JvmStatic
    fun loadAllocateOut(ioId: String): Maybe<TransferDetailModel> {
        // Uses the lower-case key "ioId", unlike the "IoId" key of the WmsApi calls above.
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/allocate/loadallocateout"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("ioId", ioId)
                    .build()
            ).build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                request = it.request
                // Converts straight into TransferDetailModel; there is no ResponseModel wrapper to
                // check here.
                OkHttpUtils.getInstance()
                    .converterFactory
                    .responseBodyConverter(
                        0,
                        object : RefParamsType<TransferDetailModel>() {},
                        request,
                        it,
                        TransferDetailModel::class.java
                    )
            }.onErrorResumeNext {
                Maybe.error(ParseDataUtils.handleError(it, request))
            }
    }

    /**
     * 确定的仓库是否是自己拥有操作权限的，
     * 不是抛异常
     * hintStr 为空时使用默认提示语
     */
    @JvmStatic
    fun isOwnerWarehouses(
        wmsCoId: String,
        warehouseName: String?,
        hintStr: String? = null
    ): Maybe<Any> {
        // wmsCoId is sent exactly as given; unlike the allocate calls above, the current company
        // is not replaced with "0".
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/allocate/isownerwarehouses"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("wmsCoId", wmsCoId)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                request = it.request
                // The converter yields an untyped value; the map below decides whether it means
                // permission.
                OkHttpUtils.getInstance()
                    .converterFactory
                    .responseBodyConverter(
                        0,
                        object : RefParamsType<Any>() {},
                        request, it, Any::class.java
                    )
            }.onErrorResumeNext {
                Maybe.error(ParseDataUtils.handleError(it, request))
            }
            .map {
                // Only a Boolean true passes through; false or any other value type throws
                // ServerException. hintStr wins when non-empty, otherwise the default text names
                // warehouseName, and a null name is interpolated by Kotlin as "null".
                if (it as? Boolean == true) it
                else {
                    throw ServerException(
                        -99999,
                        if (!hintStr.isNullOrEmpty()) hintStr
                        else "暂无「${warehouseName}」的权限，无法操作"
                    )
                }
            }
    }

    /**
     * 保存备注
     */
    @JvmStatic
    fun saveRemark(
        ioId: String,
        remark: String? = ""
    ): Maybe<Any> {
        // Both null and the default empty remark end up sent as "".
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/allocate/saveremark"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("ioId", ioId)
                    .addDataParam("remark", remark ?: "")
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                request = it.request
                OkHttpUtils.getInstance()
                    .converterFactory
                    .responseBodyConverter(
                        0,
                        object : RefParamsType<Any>() {},
                        request, it, Any::class.java
                    )
            }.onErrorResumeNext {
                Maybe.error(ParseDataUtils.handleError(it, request))
            }

    }

    /**
     * 出库调拨单开始拣货
     */
    @JvmStatic
    fun startPickAllocateOut(
        ioId: String,
        sortType: String
    ): Maybe<Any> {
        // Starting a pick returns either a plain string, passed through, or an order body reshaped
        // into a DeliverIntentModel.
        var request: Request? = null
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/allocate/startpickallocateout"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("ioId", ioId)
                    .addDataParam("sortType", sortType)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map {
                request = it.request
                OkHttpUtils.getInstance()
                    .converterFactory
                    .responseBodyConverter(
                        0,
                        object : RefParamsType<Any>() {},
                        request,
                        it,
                        Any::class.java
                    )
            }.onErrorResumeNext {
                Maybe.error(ParseDataUtils.handleError(it, request))
            }.map {
                // A String result is emitted untouched and skips the reshaping below.
                if (it is String)
                    return@map it
                // Re-serializes the converted object to JSON so it can be read again as
                // DrpSkusModel; every quoted "items" in the text is renamed to "skus" so the line
                // list lands in the skus field.
                var json = GsonFactory.getSingletonGson().toJson(it)
                json = json.replace(
                    "\"items\"", "\"skus\""
                )
                val deliverModel =
                    GsonFactory.getSingletonGson().fromJson(json, DrpSkusModel::class.java)
                // The order id is copied from the request argument, not read from the response.
                deliverModel.orderId = ioId
                deliverModel.skus.forEach {
                    // A zero rQty (as parseInt reads it) falls back to qty: rQty "0" with qty "5"
                    // becomes rQty "5".
                    if (0 == it.rQty.parseInt()) {
                        it.rQty = it.qty
                    }

                    // checkedQty starts equal to the final rQty, so in the example above it
                    // becomes 5.
                    it.checkedQty = StringUtil.toInt(it.rQty)
                }
                // Builds the warehouse from the model's own wmsCoId and wmsCoName, then pairs it
                // with the model in the DeliverIntentModel that is emitted.
                val warehouseEntity = WareHouseEntity()
                warehouseEntity.wmsCoId = deliverModel.wmsCoId
                warehouseEntity.wmsCoName = deliverModel.wmsCoName
                return@map DeliverIntentModel(deliverModel, warehouseEntity)
            }
    }


}
