/*
 * Wraps the gateway's fee and account endpoints as RxJava Maybe calls. Each method posts a JSON
 * body built with JsonParamsUtils to a path resolved by ApiUrlConstant.getWangGuanUrl, moves to
 * the computation scheduler, and has the shared OkHttpUtils converter factory turn the response
 * into the requested type. Any error is replaced by whatever ParseDataUtils.handleError builds
 * from the throwable and the captured request. That request is recorded inside map, so it is null
 * when the failure comes before a response is received. Each call builds its own pipeline and
 * local variable, so calls share no state.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.fee

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.fee.FeeResponseModel
import com.tortarel.jht.midappfeaturesmodule.model.response.fee.SubjectModel
import com.tortarel.jht.midappfeaturesmodule.model.response.fee.SummaryPageModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Request

/**
 * A stateless singleton: the only mutable value in each method is its own local request, captured
 * by that call's lambdas.
 */
object FeeApi {

    /**
     * Always sends dateType as fee_date next to the caller's date range and status list; current
     * is passed to addPageParam to pick the page.
     */
    fun getSummaryPage(feeType: String, statuss: List<String>, beginDate: String, endDate: String, current: Int): Maybe<ResponseModel<SummaryPageModel>> {
        // request of the received response, handed to the error handler
        var request: Request? = null
        return OkHttpUtils.postString().url("${ApiUrlConstant.getWangGuanUrl("webapi/jht/api/fee/getsummarypage")}")
                .params(JsonParamsUtils.builder()
                        .addDataParam("feeType", feeType)
                        .addDataParam("dateType", "fee_date")
                        .addDataParam("statuss", statuss)
                        .addDataParam("beginDate", beginDate)
                        .addDataParam("endDate", endDate)
                        .addPageParam(current)
                        .build()).build().rxJava.observeOn(Schedulers.computation()).map<ResponseModel<SummaryPageModel>> { response ->
                    request = response.request
                    // The anonymous RefParamsType subclass keeps the full generic type
                    // ResponseModel<SummaryPageModel> available at runtime, which the raw
                    // ResponseModel class in the last argument cannot carry.
                    return@map OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ResponseModel<SummaryPageModel>>(0, object : RefParamsType<ResponseModel<SummaryPageModel>>() {}, response.request, response, ResponseModel::class.java)
                }.onErrorResumeNext(Function { throwable -> return@Function Maybe.error(ParseDataUtils.handleError(throwable, request)) })
    }


    /**
     * Requests accounts with disabled set to false and always asks for page 1. No further page can
     * be requested through this method.
     */
    fun getPageAccounts(): Maybe<ArrayList<SubjectModel>> {
        var request: Request? = null
        return OkHttpUtils.postString().url("${ApiUrlConstant.getWangGuanUrl("webapi/jht/api/fee/getpageaccounts")}")
                .params(JsonParamsUtils.builder()
                        .addDataParam("disabled", false)
                        .addPageParam(1)
                        .build()).build().rxJava.observeOn(Schedulers.computation()).map<ArrayList<SubjectModel>> { response ->
                    request = response.request
                    // Here the generic type is ArrayList<SubjectModel>, and the raw class passed
                    // alongside it is java.util.ArrayList.
                    return@map OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ArrayList<SubjectModel>>(0, object : RefParamsType<ArrayList<SubjectModel>>() {}, response.request, response, java.util.ArrayList::class.java)

                }.onErrorResumeNext(Function { throwable -> return@Function Maybe.error(ParseDataUtils.handleError(throwable, request)) })

    }


    /**
     * Sends the whole FeeResponseModel as the data body through addDataModel. The reply is only
     * typed as Any, so callers get no typed fields from it.
     */
    fun saveFee(requestModel: FeeResponseModel): Maybe<Any> {
        var request: Request? = null
        return OkHttpUtils.postString().url("${ApiUrlConstant.getWangGuanUrl("webapi/jht/api/fee/savefee")}")
                .params(JsonParamsUtils.builder()
                        .addDataModel(requestModel)
                        .build()).build().rxJava.observeOn(Schedulers.computation()).map<Any> { response ->
                    request = response.request
                    // Any::class.java is the raw class here because the result type is Any.
                    return@map OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(0, object : RefParamsType<Any>() {}, response.request, response, Any::class.java)
                }.onErrorResumeNext(Function { throwable -> return@Function Maybe.error(ParseDataUtils.handleError(throwable, request)) })

    }

    /**
     * Looks up a single fee by its id and converts the reply straight into a FeeResponseModel.
     */
    fun getFee(feeId: String): Maybe<FeeResponseModel> {
        var request: Request? = null
        return OkHttpUtils.postString().url("${ApiUrlConstant.getWangGuanUrl("webapi/jht/api/fee/getfee")}")
                .params(JsonParamsUtils.builder()
                        .addDataParam("feeId", feeId)
                        .build()).build().rxJava.observeOn(Schedulers.computation()).map<FeeResponseModel> { response ->
                    request = response.request
                    return@map OkHttpUtils.getInstance().converterFactory.responseBodyConverter<FeeResponseModel>(0, object : RefParamsType<FeeResponseModel>() {}, response.request, response, FeeResponseModel::class.java)
                }.onErrorResumeNext(Function { throwable -> return@Function Maybe.error(ParseDataUtils.handleError(throwable, request)) })
    }


    /**
     * Changes a fee's status by choosing a separate endpoint for each target status, and posts
     * only the fee id.
     */
    fun modifyFeeStatus(feeId: String, status: String): Maybe<FeeResponseModel> {
        var task = ""
        // Only these four status strings select an endpoint. For example, "Approved" sets task to
        // modifyapproved, so the post goes to webapi/jht/api/fee/modifyapproved.
        when (status) {
            "Creating" -> task = "modifycreating"
            "Approved" -> task = "modifyapproved"
            "Confirmed" -> task = "modifyconfirmed"
            "Removed" -> task = "modifyremoved"
        }
        var request: Request? = null
        // The endpoint path is chosen at runtime from task, unlike the fixed paths in the other
        // methods.
        return OkHttpUtils.postString().url("${ApiUrlConstant.getWangGuanUrl("webapi/jht/api/fee/$task")}")
                .params(JsonParamsUtils.builder()
                        .addDataParam("feeId", feeId)
                        .build()).build().rxJava.observeOn(Schedulers.computation()).map<FeeResponseModel> { response ->
                    request = response.request
                    return@map OkHttpUtils.getInstance().converterFactory.responseBodyConverter<FeeResponseModel>(0, object : RefParamsType<FeeResponseModel>() {}, response.request, response, FeeResponseModel::class.java)
                }.onErrorResumeNext(Function { throwable -> return@Function Maybe.error(ParseDataUtils.handleError(throwable, request)) })

    }

    @JvmStatic
    fun saveAccount(subjectModel: SubjectModel): Maybe<SubjectModel> {
        var request: Request? = null
        // Posts the whole SubjectModel as the data body, and the reply is converted back into a
        // SubjectModel.
        return OkHttpUtils.postString().url("${ApiUrlConstant.getWangGuanUrl("webapi/jht/api/fee/saveaccount")}")
                .params(JsonParamsUtils.builder()
                        .addDataModel(subjectModel)
                        .build()).build().rxJava.observeOn(Schedulers.computation()).map<SubjectModel> { response ->
                    request = response.request
                    return@map OkHttpUtils.getInstance().converterFactory.responseBodyConverter<SubjectModel>(0, object : RefParamsType<SubjectModel>() {}, response.request, response, SubjectModel::class.java)
                }.onErrorResumeNext(Function { throwable -> return@Function Maybe.error(ParseDataUtils.handleError(throwable, request)) })
    }


}
