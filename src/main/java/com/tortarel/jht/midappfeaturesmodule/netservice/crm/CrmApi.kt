/*
 * Posts the current user's company and name, a phone number, a type label and an optional region
 * to a CRM endpoint, and returns the parsed reply as an RxJava Maybe. The reply is converted on
 * the computation scheduler, and any failure is passed on together with the request recorded
 * during conversion.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.crm

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.midappfeaturesmodule.model.response.crm.CrmLeadPool
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Request
import okhttp3.Response

object CrmApi {

    /**
     * The remark joins the user name and type with one space, so name X and type Y give "X Y".
     */
    fun crmLeadPool(phoneNumber: String, addressModel: AddressModel?, type: String): Maybe<CrmLeadPool> {
        val dataParam = JsonParamsUtils.builder()
            .addDataParam("cusBuyerId", UserInfoManager.getUCoName())
            .addDataParam("coId", UserInfoManager.getUCoId())
            .addDataParam("phone", phoneNumber)
            .addDataParam("remark", UserInfoManager.getUName() + " " + type)
        // With a null address only the four base fields are sent.
        if (addressModel != null) {
            dataParam.addDataParam("state", addressModel.state)
                .addDataParam("city", addressModel.city)
                .addDataParam("district", addressModel.district)
        }
        // Shared between the converter and the error handler so failures can report the request
        var request: Request? = null
        // Each error, whether from the network call or from conversion, is replaced by the error
        // that ParseDataUtils.handleError builds from it and the recorded request.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/crm/addcustomerclue"))
            .params(dataParam.build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, CrmLeadPool> {
                override fun apply(it: Response): CrmLeadPool {
                    // This is set before conversion so that a converter failure can still report
                    // the request. A failure before any response leaves it null.
                    request = it.request
                    OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, object : RefParamsType<CrmLeadPool>() {}, request, it, CrmLeadPool::class.java).let {
                        return it as CrmLeadPool
                    }
                }
            })
            .onErrorResumeNext(Function { Maybe.error(ParseDataUtils.handleError(it, request)) })
    }
}
