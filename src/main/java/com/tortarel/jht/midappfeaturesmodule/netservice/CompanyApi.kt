/*
 * Wraps the company-level setting endpoints of the gateway. Each one is a POST built by
 * OkHttpUtils, with a JSON body from JsonParamsUtils. The getters send an empty body, and the
 * setters put their argument into the data part. No method returns a value, so the outcome reaches
 * the caller only through the supplied OkHttpCallback.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice

import com.alibaba.fastjson.JSONObject
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.midappfeaturesmodule.model.response.set.FixOrderLimitModel

import kotlin.jvm.JvmStatic

/**
 * 公司管理相关接口
 */
object CompanyApi {

    /** 读取是否校验退货商品数量 */
    @JvmStatic
    fun getVerifyReturnSkuQty(callback: OkHttpCallback<String?>) {
        // Sends an empty parameter body. The callback's type means the reply is delivered as a
        // nullable string.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/company/getverifyreturnskuqty"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }


    /** 设置是否校验退货商品数量 */
    @JvmStatic
    fun setVerifyReturnSkuQty(request: Boolean, callback: OkHttpCallback<String?>) {
        // The boolean itself is the data payload, not a named field.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/company/setverifyreturnskuqty"))
            .params(JsonParamsUtils.builder().addDataModel(request).build())
            .build()
            .execute(callback)
    }

    /** 读取选单操作限制设置 */
    @JvmStatic
    fun getModifyOrderSetting(callback: OkHttpCallback<FixOrderLimitModel?>) {
        // Follows the same empty-body pattern, but the callback is typed so the reply is delivered
        // as a FixOrderLimitModel.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/company/getmodifyordersetting"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }

    /** 选单操作限制设置 */
    @JvmStatic
    fun setModifyOrderSetting(request: JSONObject, callback: OkHttpCallback<String?>) {
        // Sends the caller's JSON object as the data payload, so the caller decides its field
        // layout.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/company/setmodifyordersetting"))
            .params(JsonParamsUtils.builder().addDataModel(request).build())
            .build()
            .execute(callback)
    }

    /** 读取单据采购单价类型 */
    @JvmStatic
    fun getPurchaseInPriceType(callback: OkHttpCallback<String?>) {
        // Sends an empty body. The current price type comes back as a nullable string.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/company/getpurchaseinpricetype"))
            .params(JsonParamsUtils.builder().build())
            .build()
            .execute(callback)
    }

    /** 设置单据采购单价类型 */
    @JvmStatic
    fun setPurchaseInPriceType(data: String, callback: OkHttpCallback<String?>) {
        // The price-type string is passed whole as the data payload.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/company/setpurchaseinpricetype"))
            .params(JsonParamsUtils.builder().addDataModel(data).build())
            .build()
            .execute(callback)
    }

    /**设置启用状态*/
    @JvmStatic
    fun setEnable(settingKey:String,value:Boolean, callback: OkHttpCallback<String?>) {
        // Unlike the other setters, this one names its fields: the key goes under settingKey and
        // the flag under defaultValue. That lets one endpoint switch several settings.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/company/setenable"))
            .params(JsonParamsUtils.builder()
                .addDataParam("settingKey",settingKey)
                .addDataParam("defaultValue",value)
                .build())
            .build()
            .execute(callback)
    }

}
