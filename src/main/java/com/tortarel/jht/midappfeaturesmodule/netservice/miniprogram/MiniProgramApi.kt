/*
 * Wraps the gateway's mini-program and customer endpoints as RxJava Maybe calls, one per method.
 * Each method builds a JSON POST through OkHttpUtils with JsonParamsUtils parameters and takes the
 * resulting Maybe of the raw Response. It then converts the body on the computation scheduler
 * through the shared converter factory and rewrites any error with ParseDataUtils.handleError. The
 * only state is a local in each call that holds the request of the response being converted, so
 * the error handler can be given it. Only confirmApply hands results back on the Android main
 * thread.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.miniprogram

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerCooperationStatusEnum
import com.tortarel.jht.midappfeaturesmodule.model.request.SaveCustomerRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.QrCodeUrlModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.PurchaserApplyModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Request
import okhttp3.Response

object MiniProgramApi {
    /**
     * 查询合作码信息
     *
     * @param cusId 客户ID
     * @return 合作码信息
     */
    fun getMpCooperationQrCode(
        cusId: String
    ): Maybe<QrCodeUrlModel> {
        // getWangGuanUrl joins the endpoint path to the gateway base, and cusId is the single data
        // parameter in the JSON body.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/miniprogram/getmpcooperationqrcode"))
            .params(JsonParamsUtils.builder().addDataParam("cusId", cusId).build())
            .build()
            .rxJava
        // The anonymous subclass records QrCodeUrlModel in its generic superclass, which the JVM
        // keeps at runtime. The converter gets it along with the plain class.
        val paramsType: IRefParamsType =
            object : RefParamsType<QrCodeUrlModel>() {}
        // request of the last response, passed to the error handler
        var request: Request? = null
        // The body is converted after observeOn, so parsing runs on a computation thread, and
        // subscribers are called on that thread too.
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                // request is set before conversion, so a parse failure reaches handleError with
                // it. A failure before any response arrives leaves it null.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    paramsType, request,
                    response, QrCodeUrlModel::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(throwable, request)
                )
            }
    }

    /** * 查询待处理的申请总数 */
    @JvmStatic
    fun getWaitConfirmApplyCount(): Maybe<String> {
        // No data parameters are added; the builder's output is still sent as the body.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/miniprogram/getwaitconfirmapplycount"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
        // The count comes back as a String, not a number, and String is the class given to the
        // converter.
        val paramsType: IRefParamsType =
            object : RefParamsType<String>() {}
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    paramsType,
                    request,
                    response,
                    String::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(throwable, request)
                )
            }
    }

    /** * 查询待处理的申请 */
    fun getWaitConfirmApplys(): Maybe<ArrayList<PurchaserApplyModel>> {
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/miniprogram/getwaitconfirmapplys"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .rxJava
        val paramsType: IRefParamsType =
            object : RefParamsType<ArrayList<PurchaserApplyModel>>() {}
        var request: Request? = null
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                // ArrayList::class.java is raw, so the element type PurchaserApplyModel reaches
                // the converter only through paramsType. The explicit type argument sets the
                // Maybe's item type.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ArrayList<PurchaserApplyModel>>(
                    0,
                    paramsType, request,
                    response, ArrayList::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(throwable, request)
                )
            }
    }

    /**
     * 修改合作码申请状态
     *
     * @param id     申请ID
     * @param status 状态值
     */
    fun updateApplyStatus(
        id: String,
        status: String
    ): Maybe<Any> {
        // status is sent exactly as the caller passes it, with no check against known values here.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/miniprogram/updateapplystatus"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("id", id)
                    .addDataParam("status", status)
                    .build()
            )
            .build()
            .rxJava
        val paramsType: IRefParamsType =
            object : RefParamsType<Any>() {}
        var request: Request? = null
        // The body is converted to Any, so callers get no typed payload; what they can act on is
        // success or the mapped error.
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    paramsType, request,
                    response, Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(throwable, request)
                )
            }
    }

    /**
     * 确认并保留申请
     *
     * @param requestModel 客户信息
     */
    fun confirmApply(
        requestModel: SaveCustomerRequest
    ): Maybe<Any> {
        // The whole requestModel is added as the data part through addDataModel, instead of as
        // single named parameters.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/miniprogram/confirmapply"))
            .params(JsonParamsUtils.builder().addDataModel(requestModel).build())
            .build()
            .rxJava
        val paramsType: IRefParamsType =
            object : RefParamsType<Any>() {}
        var request: Request? = null
        // Unlike the other methods, this chain ends by switching to the Android main thread, so
        // both the converted result and the mapped error are delivered there.
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    paramsType, request,
                    response, Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(throwable, request)
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** * 修改客户与商家合作状态 */
    fun modifyCustomerCooperationStatus(
        cusId: String,
        type: CustomerCooperationStatusEnum
    ): Maybe<Any> {
        // This endpoint sits under the customer path, not miniprogram, and status is taken from
        // the enum's id rather than a free string.
        val rxJava = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/modifycustomestatus"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("status", type.id)
                    .build()
            )
            .build()
            .rxJava
        val paramsType: IRefParamsType =
            object : RefParamsType<Any>() {}
        var request: Request? = null
        // As in most methods here, results arrive on the computation thread, so callers that touch
        // views must switch threads themselves.
        return rxJava
            .observeOn(Schedulers.computation())
            .map { response: Response ->
                request = response.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    paramsType, request,
                    response, Any::class.java
                )
            }
            .onErrorResumeNext { throwable: Throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(throwable, request)
                )
            }
    }
}
