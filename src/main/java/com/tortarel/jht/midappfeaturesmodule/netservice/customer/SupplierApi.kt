/*
 * Supplier endpoints for editing, operation logs, fund balance, recharge or withdrawal, and the
 * detail of one recharge or withdrawal record. Every method follows one pattern: it builds a POST
 * with OkHttpUtils.postString to a gateway URL from ApiUrlConstant.getWangGuanUrl, then packs its
 * argument into JsonParamsUtils. A request object goes in whole through addDataModel, and a single
 * id goes in through addDataParam under a fixed key. The reply is returned as an RxJava Maybe
 * whose element type is chosen by the type argument given to dataConversion. The methods share no
 * state and need no call order.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.dataConversion
import com.tortarel.jht.midappfeaturesmodule.model.request.ChargeRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.SaveSupplierRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.RechargeWithdrawalDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.FundModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.RechargeWithdrawalModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils

import io.reactivex.rxjava3.core.Maybe

import java.util.ArrayList

/**
 * 供应商相关接口
 */
object SupplierApi {

    /**
     * 修改供应商
     */
    @JvmStatic
    fun modifySupplier(request: SaveSupplierRequest): Maybe<Any> {
        // The whole SaveSupplierRequest is sent as data; the result is typed Any, so callers get
        // no specific response model.
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/supplier/modifysupplier"))
                .params(JsonParamsUtils.builder()
                .addDataModel(request)
                .build())
                .build().rxJava
                .dataConversion<Any>()
    }


    /**
     * 获取供应商操作日志
     */
    @JvmStatic
    fun getSupplierLogs(supplierId: String): Maybe<java.util.ArrayList<OrderDetailModel.ActionsBean>> {
        // The supplier id goes under the key "supplierId", and the reply is read as a list of
        // OrderDetailModel.ActionsBean, the same entry type used for order actions.
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/supplier/getsupplierlogs"))
                .params(JsonParamsUtils.builder()
                .addDataParam("supplierId", supplierId)
                .build())
                .build().rxJava
                .dataConversion<java.util.ArrayList<OrderDetailModel.ActionsBean>>()
    }

    /**
     * 获取供应商资金
     */
    @JvmStatic
    fun getSupplierFund(supplierId: String): Maybe<FundModel> {
        // Same "supplierId" key as the log call, but the reply is read as a single FundModel.
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/supplier/getsupplierfund"))
                .params(JsonParamsUtils.builder()
                .addDataParam("supplierId", supplierId)
                .build())
                .build().rxJava
                .dataConversion<FundModel>()
    }

    /**
     * 供应商的充值或提现
     */
    @JvmStatic
    fun supplierRechargeOrWithdrawal(request: ChargeRequestModel): Maybe<RechargeWithdrawalModel> {
        // Both recharge and withdrawal go through this one path with the full ChargeRequestModel
        // as data, and the reply is read as RechargeWithdrawalModel.
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/supplier/rechargewithresult"))
                .params(JsonParamsUtils.builder()
                .addDataModel(request)
                .build())
                .build().rxJava
                .dataConversion<RechargeWithdrawalModel>()
    }

    /**
     * 获取充值或提现单据详情
     */
    @JvmStatic
    fun getRechargeWithDrawalDetail(payId: String): Maybe<RechargeWithdrawalDetailModel> {
        // The record is looked up by the "payId" key, and the reply is read as
        // RechargeWithdrawalDetailModel.
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/supplier/getrechargewithdrawaldetail"))
                .params(JsonParamsUtils.builder()
                .addDataParam("payId", payId)
                .build())
                .build().rxJava
                .dataConversion<RechargeWithdrawalDetailModel>()
    }


}
