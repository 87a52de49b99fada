/*
 * Fetches QR code models from two gateway endpoints as RxJava Maybes, each sent as a POST request.
 * Every call builds its own JSON parameters and a fresh request holder. It then wires a converter
 * and error handler that share that holder, so separate calls never overwrite each other's
 * recorded request. The converter records the response's request and parses QrCodeUrlModel; the
 * error handler reads that request when rewrapping failures.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.wechat

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.midappfeaturesmodule.model.response.QrCodeUrlModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import okhttp3.Request

object WechatApi {

    /**
     * Null cusId or cusName is sent as an empty string. The supplier id and name are read from
     * UserInfoManager each time this is called, and isOriginPic is always sent as false.
     */
    fun getOrderNoticeQrCode(cusId: String? = "", cusName: String? = ""): Maybe<QrCodeUrlModel> {
        val params  = JsonParamsUtils.builder()
            .addDataParam("supplierCoId", UserInfoManager.getUCoId())
            .addDataParam("supplierCoIdName", UserInfoManager.getUCoName())
            .addDataParam("cusId", cusId ?: "")
            .addDataParam("cusName", cusName ?: "")
            .addDataParam("isOriginPic", false)
            .build()
        // Shared so the error handler sees the request recorded by the converter
        val request = Ref.ObjectRef<Request?>()
        // observeOn makes the map and error handling run on the computation scheduler.
        // onErrorResumeNext sits after map, so it catches failures from both the request and the
        // converter.
        return   OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/wechat/getordernoticeqrcode"))
            .params(params)
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map<QrCodeUrlModel>(OrderNoticeQrCodeConverter<QrCodeUrlModel, Any?>(request, 0, OrderNoticeQrCodeParamType()))
            .onErrorResumeNext(OrderNoticeQrCodeErrorHandler<QrCodeUrlModel, Any?>(request))

    }

    /**
     * Sends only cusId, with null becoming an empty string, and uses the cooperation converter and
     * error-handler pair.
     */
    fun getCooperationQrCode(cusId: String? = ""): Maybe<QrCodeUrlModel> {
        val params  = JsonParamsUtils.builder()
            .addDataParam("cusId", cusId ?: "")
            .build()
        // A new holder for each call keeps this request's record apart from any other call in
        // flight.
        val request = Ref.ObjectRef<Request?>()
        return   OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/wechat/getcooperationqrcode"))
            .params(params)
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map<QrCodeUrlModel>(CooperationQrCodeConverter<QrCodeUrlModel, Any?>(request, 0, CooperationQrCodeParamType()))
            .onErrorResumeNext(CooperationQrCodeErrorHandler<QrCodeUrlModel, Any?>(request))

    }
}
