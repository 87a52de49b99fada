/*
 * Wraps the gateway's settlement endpoints (statements, clearing and clearing records, for
 * customers and suppliers) as one-shot HTTP POSTs with JSON bodies. Each method builds its body
 * with JsonParamsUtils and resolves the path through ApiUrlConstant.getWangGuanUrl. It then either
 * hands the call to an OkHttpCallback or returns an RxJava Maybe or Observable. The Rx methods
 * share one shape: the response is observed on the computation scheduler and converted by the
 * OkHttpUtils converter factory with a type token. Any failure is replaced by the error that
 * ParseDataUtils.handleError builds from the throwable and from the request captured so far. No
 * state is kept between calls, and two list queries build their parameters and fetch through
 * separate function objects.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.rxjava.other2Main
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelSelectPopModel
import com.tortarel.jht.midappfeaturesmodule.model.request.ClearAccountRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PageRequest
import com.tortarel.jht.midappfeaturesmodule.model.request.SortByModel
import com.tortarel.jht.midappfeaturesmodule.model.response.GenerateAccountStatementModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PushSettleBillModel
import com.tortarel.jht.midappfeaturesmodule.model.response.SettleBillModel
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.CustomerClearAccountPayModel
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SettleRecordDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SettleRecordListModel
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SupplierSettleListModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AccountStatementListModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementDrpPlusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementOrderDimensionIIdDataModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementOrderDimensionModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementSendDimensionModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.SettleBillIIdIIdsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.settle.InoutSettleDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierSettleBillModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierStatementListModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import okhttp3.Request
import okhttp3.Response

object SettlementApi {

        /**
         * 确认对账单
         */
        @JvmStatic
        fun confirmSettleBill(requestModel: ClearAccountRequestModel): Observable<CustomerClearAccountPayModel> {
                // An empty anonymous subclass records CustomerClearAccountPayModel as its generic
                // superclass argument. The converter receives this type token alongside the plain
                // class literal passed in map.
                val refParamsType = object : RefParamsType<CustomerClearAccountPayModel>() {

                }
                // Set inside map once a response arrives, so the error handler can pass the
                // originating request to handleError. If the call fails before any response
                // exists, it is still null when the handler runs. It is a local of this call, so
                // concurrent calls never share it.
                var request: Request? = null
                // addDataModel serializes the whole request model as the data part of the body.
                // rxJava gives a Maybe of the single response, and observeOn moves the conversion
                // onto a computation thread. toObservable at the end turns the at-most-one result
                // into an Observable that emits once and then completes, or signals the error.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/confirmsettlebill"))
                        .params(JsonParamsUtils.builder().addDataModel(requestModel).build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // Parses the body into the model. If the converter returns another
                                // type, the as-cast throws ClassCastException. Like any exception
                                // thrown in map, it then reaches onErrorResumeNext and is passed
                                // through handleError.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, CustomerClearAccountPayModel::class.java) as CustomerClearAccountPayModel
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<CustomerClearAccountPayModel>(ParseDataUtils.handleError(throwable, request))
                        }
                        .toObservable()
        }

        /**
         * 确认清账（按订单或按出入库）
         */
        @JvmStatic
        fun clearDrpAccount(isOrderClear: Boolean, request: ClearAccountRequestModel): Observable<CustomerClearAccountPayModel> {
                // Same token as in confirmSettleBill; both clearing modes below parse to
                // CustomerClearAccountPayModel.
                val refParamsType = object : RefParamsType<CustomerClearAccountPayModel>() {

                }
                // Named httpRequest because the parameter request already holds the
                // ClearAccountRequestModel. It serves the same purpose as request in
                // confirmSettleBill: handing the captured request to handleError.
                var httpRequest: Request? = null
                // isOrderClear picks the endpoint: true posts to confirmordersettle, false to
                // confirminoutsettle. The request model is sent as the same body in both cases.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/settlement/" + if (isOrderClear) "confirmordersettle" else "confirminoutsettle"))
                        .params(JsonParamsUtils.builder().addDataModel(request).build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                httpRequest = response.request
                                // Conversion and cast behave as in confirmSettleBill, so a type
                                // mismatch also ends up in handleError together with httpRequest.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, httpRequest, response, CustomerClearAccountPayModel::class.java) as CustomerClearAccountPayModel
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<CustomerClearAccountPayModel>(ParseDataUtils.handleError(throwable, httpRequest))
                        }
                        .toObservable()
        }

        /**
         * 查询出入库清账列表
         */
        fun getInOutSettles(current: Int, cusId: String, beginDate: String, endDate: String,
                            payStatus: ArrayList<String>, shopList: ArrayList<String>): Observable<ResponseModel<CustomerClearAccountListModel>> {
                // The builder is created before the fixed parameters because the date range and
                // the first-page flag are added conditionally. The paging, customer and filter
                // keys are appended to this same builder in the params call below.
                val builder = JsonParamsUtils.builder()
                // Dates travel only as a pair, and only when beginDate is non-empty. An empty
                // beginDate therefore drops endDate too, even when endDate has a value.
                if (beginDate.isNotEmpty()) {
                        builder.addDataParam("beginDate", beginDate)
                                .addDataParam("endDate", endDate)
                }
                // isLoadDrpPlusOrder is sent only with the first page. With current = 1 the body
                // carries it as true; for current = 2 or later the key is absent.
                if (current == 1) {
                        builder.addDataParam("isLoadDrpPlusOrder", true)
                }
                // The token keeps the full ResponseModel<CustomerClearAccountListModel>, while the
                // class literal used in map is raw ResponseModel. The cast after conversion is
                // therefore unchecked: only ResponseModel itself is verified at runtime, and a
                // wrong payload type shows up only when its contents are read.
                val refParamsType = object : RefParamsType<ResponseModel<CustomerClearAccountListModel>>() {

                }
                // Written in map and read in onErrorResumeNext; it stays null when no response was
                // received.
                var request: Request? = null
                // Pages hold 500 rows. Here the pay-status filter is sent under the key
                // payArStatuss, whereas getDrpPlusOrderSettleList and getOrderSettleList use
                // payStatus. The status and shop ArrayLists are handed to the builder as given.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getinoutsettles"))
                        .params(builder
                                .addPageParam(current, 500)
                                .addDataParam("cusId", cusId)
                                .addDataParam("payArStatuss", payStatus)
                                .addDataParam("shopIds", shopList)
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // Returns the parsed page. A conversion failure is thrown here and
                                // reaches handleError together with the captured request.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, ResponseModel::class.java) as ResponseModel<CustomerClearAccountListModel>
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<ResponseModel<CustomerClearAccountListModel>>(ParseDataUtils.handleError(throwable, request))
                        }
                        .toObservable()
        }

        /**
         * 查询供货厂商对账单列表
         */
        fun getSupplierSettleBillList(current: Int, supplierName: String, selectDateType: String,
                                      beginDate: String, endDate: String): Observable<ResponseModel<List<SupplierStatementListModel>>> {
                // A one-item Observable starts the chain, so parameter building and fetching each
                // run once per subscription. Because the map step comes after observeOn,
                // SupplierSettleBillParamsBuilder runs on a computation thread with every filter
                // argument and the page. other2Main follows it, and SupplierSettleBillListFetcher
                // then produces the ResponseModel list in flatMap.
                return Observable.just("")
                        .observeOn(Schedulers.computation())
                        .map(SupplierSettleBillParamsBuilder<Any, Any>(supplierName, selectDateType, beginDate, endDate, current))
                        .other2Main()
                        .flatMap(SupplierSettleBillListFetcher)
        }

        /**
         * 供货厂商对账单详情
         * @param settleBillId 对账单id
         */
        fun getSupplierSettleBillDetails(current: Int, settleBillId: String, callback: OkHttpCallback<ResponseModel<SupplierSettleBillModel>>) {
                // Callback style: nothing is returned, and the result or the failure reaches the
                // caller only through callback. addPageParam gets only the page number, so the
                // page size is the builder's default rather than the 500 rows of the list queries.
                OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getsuppliersettlebill"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("settleBillId", settleBillId)
                                .addPageParam(current)
                                .build())
                        .build()
                        .execute(callback)
        }

        /**
         * 生成供货厂家对账单
         */
        fun generateSupplierSettleBill(supplierId: String, beginDate: String, endDate: String): Maybe<GenerateAccountStatementModel> {
                // Token for the statement-generation result, which is returned bare rather than
                // wrapped in ResponseModel.
                val refParamsType = object : RefParamsType<GenerateAccountStatementModel>() {

                }
                // Captured in map for handleError; it stays null if the call fails before a
                // response.
                var request: Request? = null
                // Returns the Maybe directly, without toObservable, so a subscriber gets at most
                // one GenerateAccountStatementModel. supplierId and both dates are always sent,
                // whether or not they are empty.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/generatesuppliersettlebill"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("supplierId", supplierId)
                                .addDataParam("beginDate", beginDate)
                                .addDataParam("endDate", endDate)
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // Parses to GenerateAccountStatementModel. A failing cast is
                                // handled like a network error.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, GenerateAccountStatementModel::class.java) as GenerateAccountStatementModel
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<GenerateAccountStatementModel>(ParseDataUtils.handleError(throwable, request))
                        }
        }

        /**
         * 出入库清账详情
         */
        fun getInoutSettleDetail(ioId: String): Maybe<List<InoutSettleDetailModel>> {
                // Token for List<InoutSettleDetailModel>. The class literal used in map is raw
                // List, so the cast only checks that a List came back; element types are not
                // verified until items are read.
                val refParamsType = object : RefParamsType<List<InoutSettleDetailModel>>() {

                }
                // Captured request used by the error handler below; it is null if the failure came
                // before any response.
                var request: Request? = null
                // Looks up the detail of a single in/out record by ioId. No paging is sent, so the
                // full list arrives in one response.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getinoutsettledetail"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("ioId", ioId)
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // Unchecked cast to the element type; only the List itself is
                                // checked at runtime.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, List::class.java) as List<InoutSettleDetailModel>
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<List<InoutSettleDetailModel>>(ParseDataUtils.handleError(throwable, request))
                        }
        }

        /**
         * 获取分销plus订单明细清账
         */
        fun getDrpPlusOrderSettleList(current: Int, cusId: String, beginDate: String, endDate: String,
                                      payStatus: ArrayList<String>, shopList: ArrayList<String>): Observable<ResponseModel<CustomerClearAccountListModel>> {
                // Same date rule as getInOutSettles: both dates are sent only when beginDate is
                // non-empty.
                val builder = JsonParamsUtils.builder()
                // An empty beginDate drops endDate as well, so the query is then not limited by
                // date.
                if (beginDate.isNotEmpty()) {
                        builder.addDataParam("beginDate", beginDate)
                                .addDataParam("endDate", endDate)
                }
                // Same generic token shape as getInOutSettles; the raw ResponseModel class literal
                // accompanies it.
                val refParamsType = object : RefParamsType<ResponseModel<CustomerClearAccountListModel>>() {

                }
                // Set in map and read in onErrorResumeNext; it stays null when the failure
                // precedes a response.
                var request: Request? = null
                // Unlike getInOutSettles, no isLoadDrpPlusOrder flag is added, and the pay-status
                // filter key is payStatus. Pages again hold 500 rows.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getdrpplusordersettlelist"))
                        .params(builder
                                .addPageParam(current, 500)
                                .addDataParam("cusId", cusId)
                                .addDataParam("payStatus", payStatus)
                                .addDataParam("shopIds", shopList)
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // Unchecked cast as in getInOutSettles; only ResponseModel is
                                // verified.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, ResponseModel::class.java) as ResponseModel<CustomerClearAccountListModel>
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<ResponseModel<CustomerClearAccountListModel>>(ParseDataUtils.handleError(throwable, request))
                        }
                        .toObservable()
        }

        /**
         * 按订单维度查看清账单
         */
        fun getOrderSettleList(current: Int, cusId: String, beginDate: String, endDate: String,
                               payStatus: ArrayList<String>, status: ArrayList<String>, shopList: ArrayList<String>): Observable<ResponseModel<CustomerClearAccountListModel>> {
                // Builder created first so the optional date pair and the expanded status list can
                // be prepared before the fixed keys are appended.
                val builder = JsonParamsUtils.builder()
                // Dates are sent only when beginDate is non-empty, and then always together with
                // endDate.
                if (beginDate.isNotEmpty()) {
                        builder.addDataParam("beginDate", beginDate)
                                .addDataParam("endDate", endDate)
                }
                // Expands the status filter: when it contains Delivering, PartSent is appended to
                // the caller's own list. For example, ["Delivering"] becomes ["Delivering",
                // "PartSent"], and a second call with that same list appends another PartSent. A
                // list without Delivering is left untouched.
                if (status.contains("Delivering")) {
                        status.add("PartSent")
                }
                // Token for the paged order-dimension clearing list.
                val refParamsType = object : RefParamsType<ResponseModel<CustomerClearAccountListModel>>() {

                }
                // Captured for handleError; it stays null if no response arrives.
                var request: Request? = null
                // Sends both the pay-status filter and the order-status filter, the latter after
                // the expansion above, with 500-row pages.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getordersettlelist"))
                        .params(builder
                                .addPageParam(current, 500)
                                .addDataParam("cusId", cusId)
                                .addDataParam("payStatus", payStatus)
                                .addDataParam("status", status)
                                .addDataParam("shopIds", shopList)
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // Unchecked generic cast; only ResponseModel is checked at
                                // runtime.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, ResponseModel::class.java) as ResponseModel<CustomerClearAccountListModel>
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<ResponseModel<CustomerClearAccountListModel>>(ParseDataUtils.handleError(throwable, request))
                        }
                        .toObservable()
        }

        /**
         * 查询对账单列表
         */
        fun getSettleBills(clearModel: Boolean?, current: Int, cusName: String, selectDateType: String,
                           beginDate: String, endDate: String, filterList: ArrayList<TopModelSelectPopModel>): Observable<ResponseModel<List<AccountStatementListModel>>> {
                // Same one-item start as getSupplierSettleBillList. On a computation thread,
                // SettlementApiGetSettleBillsParamsBuilder receives the customer name, clearModel
                // (which may be null), the date type, both dates, the filter selections and the
                // page. After other2Main, SettlementApiGetSettleBillsFetcher produces the list
                // response in flatMap.
                return Observable.just("")
                        .observeOn(Schedulers.computation())
                        .map(SettlementApiGetSettleBillsParamsBuilder(cusName, clearModel, selectDateType, beginDate, endDate, filterList, current))
                        .other2Main()
                        .flatMap(SettlementApiGetSettleBillsFetcher)
        }

        /**
         * 获取对账单款式明细
         */
        fun getSettleBillIIdDetails(iId: String, settleBillId: String): Maybe<List<SettleBillIIdIIdsModel>> {
                // Token for the per-item detail lines; the raw List class literal accompanies it.
                val refParamsType = object : RefParamsType<List<SettleBillIIdIIdsModel>>() {

                }
                // Captured in map for the error handler; it is null on failures before a response.
                var request: Request? = null
                // Fetches the detail lines of one settle bill for a single iId. Both ids are
                // always sent, and there is no paging.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getsettlebilliiddetails"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("settleBillId", settleBillId)
                                .addDataParam("iId", iId)
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // Only the outer List is checked by this cast; the element type is
                                // not.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, List::class.java) as List<SettleBillIIdIIdsModel>
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<List<SettleBillIIdIIdsModel>>(ParseDataUtils.handleError(throwable, request))
                        }
        }

        /**
         * 推送对账单
         */
        fun pushSettleBill(settleBillId: String): Maybe<PushSettleBillModel> {
                // Token for the push result model.
                val refParamsType = object : RefParamsType<PushSettleBillModel>() {

                }
                // Captured request for handleError; it stays null if the push fails before a
                // response.
                var request: Request? = null
                // isApp is sent as true on every push, together with the bill id. The result is a
                // Maybe of at most one PushSettleBillModel.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/pushsettlebill"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("isApp", true)
                                .addDataParam("settleBillId", settleBillId)
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // A converter result of another type fails the cast and is routed
                                // to handleError.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, PushSettleBillModel::class.java) as PushSettleBillModel
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<PushSettleBillModel>(ParseDataUtils.handleError(throwable, request))
                        }
        }

        /**
         * 取消对账单
         */
        fun cancelSettleBill(settleBillId: String): Maybe<Any> {
                // Typed as Any, so neither the token nor the class literal describes a model
                // shape. Whatever the converter returns is emitted without a cast.
                val refParamsType = object : RefParamsType<Any>() {
                }
                // Captured in map; the error handler receives null if no response was seen.
                var request: Request? = null
                // The body carries only settleBillId.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/cancelsettlebill"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("settleBillId", settleBillId)
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // RxJava rejects a null returned from map. A null conversion
                                // result therefore surfaces as an error through handleError, never
                                // as an empty Maybe.
                                val model: Any
                                // No cast is applied because the declared type is Any. Callers
                                // receive the raw converted value and must not assume its shape.
                                model = OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, refParamsType, request, response, Any::class.java)
                                // The lambda's last expression is the value map emits.
                                model
                        }
                        .onErrorResumeNext { throwable: Throwable? -> Maybe.error<Any>(ParseDataUtils.handleError(throwable, request)) }
        }

        /**
         * 分销plus对账单款式明细
         */
        fun getInoutCheckDrpPlusIidDetails(iId: String, settleBillId: String): Maybe<List<SettleBillIIdIIdsModel>> {
                // Token for the drp-plus detail lines, which have the same element model as
                // getSettleBillIIdDetails.
                val refParamsType = object : RefParamsType<List<SettleBillIIdIIdsModel>>() {

                }
                // Captured for handleError; it stays null on failures before a response.
                var request: Request? = null
                // Same body as getSettleBillIIdDetails (bill id plus iId, no paging), posted to
                // the drp-plus variant endpoint.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getinoutcheckdrpplusiiddetails"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("settleBillId", settleBillId)
                                .addDataParam("iId", iId)
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // Unchecked element type; only List is verified at runtime.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, List::class.java) as List<SettleBillIIdIIdsModel>
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<List<SettleBillIIdIIdsModel>>(ParseDataUtils.handleError(throwable, request))
                        }
        }

        /**
         * 分销plus对账单按款式汇总
         */
        fun getInoutCheckDrpPlusIidGroup(current: Int, cusId: String, settleBillId: String): Maybe<ResponseModel<CustomerAccountStatementOrderDimensionIIdDataModel>> {
                // Token for the paged item-grouped summary.
                val refParamsType = object : RefParamsType<ResponseModel<CustomerAccountStatementOrderDimensionIIdDataModel>>() {

                }
                // Captured in map and read by the error handler.
                var request: Request? = null
                // Only the page number is passed, so the page size is the builder default. cusId
                // and settleBillId select the bill.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getinoutcheckdrpplusiidgroup"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("cusId", cusId)
                                .addDataParam("settleBillId", settleBillId)
                                .addPageParam(current)
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // Unchecked cast: only ResponseModel is checked when it runs.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, ResponseModel::class.java) as ResponseModel<CustomerAccountStatementOrderDimensionIIdDataModel>
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<ResponseModel<CustomerAccountStatementOrderDimensionIIdDataModel>>(ParseDataUtils.handleError(throwable, request))
                        }
        }

        /**
         * 分销plus对账单按订单汇总
         */
        fun getInoutCheckDrpPlusOrdersGroup(current: Int, cusId: String, settleBillId: String, callback: OkHttpCallback<ResponseModel<ArrayList<CustomerAccountStatementDrpPlusModel>>>) {
                // Callback style: the order-grouped drp-plus summary arrives through callback as a
                // ResponseModel of an ArrayList, paged with the builder's default size.
                OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getinoutcheckdrpplusordersgroup"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("cusId", cusId)
                                .addDataParam("settleBillId", settleBillId)
                                .addPageParam(current)
                                .build())
                        .build()
                        .execute(callback)
        }

        /**
         * 对账单出入库按款式汇总
         */
        fun getInoutCheckIidGroup(current: Int, cusId: String, settleBillId: String): Maybe<ResponseModel<CustomerAccountStatementOrderDimensionIIdDataModel>> {
                // Same token as getInoutCheckDrpPlusIidGroup; the two differ only in endpoint.
                val refParamsType = object : RefParamsType<ResponseModel<CustomerAccountStatementOrderDimensionIIdDataModel>>() {

                }
                // Captured for handleError; it stays null if no response came back.
                var request: Request? = null
                // Body and paging match getInoutCheckDrpPlusIidGroup: cusId, settleBillId and the
                // page number with the default size.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getinoutcheckiidgroup"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("cusId", cusId)
                                .addDataParam("settleBillId", settleBillId)
                                .addPageParam(current)
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // Unchecked generic cast; only ResponseModel is verified.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, ResponseModel::class.java) as ResponseModel<CustomerAccountStatementOrderDimensionIIdDataModel>
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<ResponseModel<CustomerAccountStatementOrderDimensionIIdDataModel>>(ParseDataUtils.handleError(throwable, request))
                        }
        }

        /**
         * 对账单出入库明细
         */
        fun getInOutCheck(current: Int, cusId: String, settleBillId: String, callback: OkHttpCallback<ResponseModel<CustomerAccountStatementSendDimensionModel>>) {
                // Builder created first so the first-page flag can be added before the fixed keys.
                val builder = JsonParamsUtils.builder()
                // As in getInOutSettles, isLoadDrpPlusOrder is true on page 1 only; from current =
                // 2 onward the key is omitted.
                if (current == 1) {
                        builder.addDataParam("isLoadDrpPlusOrder", true)
                }
                // The result and any failure reach the caller only through callback; nothing is
                // returned.
                OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getinoutcheck"))
                        .params(builder
                                .addDataParam("cusId", cusId)
                                .addDataParam("settleBillId", settleBillId)
                                .addPageParam(current)
                                .build())
                        .build()
                        .execute(callback)
        }

        /**
         * 获取对账单明细
         */
        fun getSettleBillDetails(current: Int, cusId: String, settleBillId: String, searchType: String, callback: OkHttpCallback<ResponseModel<CustomerAccountStatementOrderDimensionModel>>) {
                // searchType is forwarded as given, with no check here. Paging uses the builder's
                // default size, and the result comes back through callback.
                OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getsettlebilldetails"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("cusId", cusId)
                                .addDataParam("settleBillId", settleBillId)
                                .addDataParam("searchType", searchType)
                                .addPageParam(current)
                                .build())
                        .build()
                        .execute(callback)
        }

        /**
         * 获取分享的对账单
         */
        @JvmStatic
        fun getDrpShareSettleBill(cusId: String, settleBillId: String, beginDate: String, endDate: String): Maybe<SettleBillModel> {
                // Token for the shared bill model.
                val refParamsType = object : RefParamsType<SettleBillModel>() {

                }
                // Captured in map for handleError; it is null if the call fails before a response.
                var request: Request? = null
                // Both dates are always sent. After the error handler, GetDrpShareSettleBillMapper
                // transforms the parsed SettleBillModel, so it runs only on success and leaves
                // errors untouched. An exception thrown by that mapper is not passed through
                // handleError, because it occurs after onErrorResumeNext.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/settlement/sharesettlebill"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("cusId", cusId)
                                .addDataParam("settleBillId", settleBillId)
                                .addDataParam("beginDate", beginDate)
                                .addDataParam("endDate", endDate)
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // Declaring and then assigning has the same effect as emitting the
                                // cast result directly.
                                val model: SettleBillModel
                                // A type mismatch fails this cast and is routed through
                                // handleError, before the mapper runs.
                                model = OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, refParamsType, request, response, SettleBillModel::class.java) as SettleBillModel
                                // This value is what map emits to the error handler and mapper
                                // stages.
                                model
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<SettleBillModel>(ParseDataUtils.handleError(throwable, request))
                        }
                        .map(GetDrpShareSettleBillMapper)
        }

        /**
         * 生成对账单
         */
        fun generateSettleBill(cusId: String, beginDate: String, endDate: String, callback: OkHttpCallback<GenerateAccountStatementModel>) {
                // The callback receives GenerateAccountStatementModel directly, not wrapped in
                // ResponseModel. Both dates are always sent.
                OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/generatesettlebillv2"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("cusId", cusId)
                                .addDataParam("beginDate", beginDate)
                                .addDataParam("endDate", endDate)
                                .build())
                        .build()
                        .execute(callback)
        }

        /**
         * 取消清账记录（客户或供货厂家）
         */
        fun cancelSettle(settlementId: String, isCustomer: Boolean, callback: OkHttpCallback<String>) {
                // isCustomer picks cancelsettle for customers and cancelsuppliersettle otherwise.
                // The body is just settlementId, and the outcome is delivered to the String
                // callback.
                OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl(if (isCustomer) "webapi/jht/api/settlement/cancelsettle" else "webapi/jht/api/settlement/cancelsuppliersettle"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("settlementId", settlementId)
                                .build())
                        .build()
                        .execute(callback)
        }

        /**
         *    对账明细查询供货厂家对账单
         */
        fun getSupplierSettleList(cusId: String, beginDate: String, endDate: String, statuss: List<String>, payStatus: List<String>, pageCurrent: Int): Maybe<ResponseModel<SupplierSettleListModel>> {
                // Token for the paged supplier statement list.
                val refParamsType = object : RefParamsType<ResponseModel<SupplierSettleListModel>>() {

                }
                // Captured in map; the error handler gets null if no response arrived.
                var request: Request? = null
                // Unlike the customer list queries, dates are sent unconditionally and a fixed
                // sort (io_date ascending) is always attached. The statuss and payStatus lists go
                // out as given, with 500 rows per page.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/getsuppliersettlelist"))
                        .params(JsonParamsUtils.builder()
                                .addPageParam(pageCurrent, 500)
                                .addDataParam("cusId", cusId)
                                .addDataParam("beginDate", beginDate)
                                .addDataParam("endDate", endDate)
                                .addDataParam("statuss", statuss)
                                .addDataParam("payStatus", payStatus)
                                .addDataParam("sortBy", SortByModel("io_date", "asc"))
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // Unchecked generic cast; only ResponseModel is verified.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, ResponseModel::class.java) as ResponseModel<SupplierSettleListModel>
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<ResponseModel<SupplierSettleListModel>>(ParseDataUtils.handleError(throwable, request))
                        }
        }

        /**
         *    获取清账记录详情（客户或供货厂家）
         */
        fun getSettleRecordDetail(settlementId: String, isCustomer: Boolean): Maybe<SettleRecordDetailModel> {
                // Token for a single clearing record detail; both endpoints parse to the same
                // model.
                val refParamsType = object : RefParamsType<SettleRecordDetailModel>() {

                }
                // Captured for handleError; it stays null if the failure came before a response.
                var request: Request? = null
                // isCustomer selects getsettlerecorddetail or getsuppliersettledetail.
                // appStatusTransform is sent as true in both cases.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl(if (isCustomer) "webapi/jht/api/settlement/getsettlerecorddetail" else "webapi/jht/api/settlement/getsuppliersettledetail"))
                        .params(JsonParamsUtils.builder()
                                .addDataParam("settlementId", settlementId)
                                .addDataParam("appStatusTransform", true)
                                .build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // A conversion result of another type fails here and is passed to
                                // handleError with the captured request.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, SettleRecordDetailModel::class.java) as SettleRecordDetailModel
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<SettleRecordDetailModel>(ParseDataUtils.handleError(throwable, request))
                        }
        }

        /**
         *    查询清账记录列表（客户或供货厂家）
         */
        fun getSettleRecordList(currentPager: Int, cusId: String, isSalesClearing: Boolean, beginDate: String, endDate: String, isCleared: Boolean, isCustomer: Boolean): Maybe<ResponseModel<List<SettleRecordListModel>>> {
                // Token for the paged record list, carried with the raw ResponseModel class
                // literal.
                val refParamsType = object : RefParamsType<ResponseModel<List<SettleRecordListModel>>>() {
                }
                // Captured in map and read by the error handler; it stays null on failures before
                // a response.
                var request: Request? = null
                // Paging goes in as a top-level page entry built from PageRequest with 100 rows,
                // rather than through addPageParam. cusId is sent even for supplier queries.
                val jsonParamsUtils = JsonParamsUtils.builder()
                        .addParam("page", PageRequest(currentPager, 100))
                        .addDataParam("cusId", cusId)
                // settleType exists only for customer queries: isSalesClearing true sends "销售清账"
                // and false sends "出库清账". Supplier queries omit the key and ignore
                // isSalesClearing.
                if (isCustomer) {
                        jsonParamsUtils.addDataParam("settleType", if (isSalesClearing) "销售清账" else "出库清账")
                }
                // The date range always filters on settlement_date. status is "Confirmed" when
                // isCleared is false; when isCleared is true, an empty string is sent instead.
                jsonParamsUtils.addDataParam("timeType", "settlement_date")
                        .addDataParam("beginDate", beginDate)
                        .addDataParam("endDate", endDate)
                        .addDataParam("status", if (isCleared) "" else "Confirmed")
                // The same isCustomer flag selects getsettlerecordlist or
                // getsuppliersettlerecordlist, so one body shape serves both, apart from
                // settleType.
                return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/${if (isCustomer) "getsettlerecordlist" else "getsuppliersettlerecordlist"}"))
                        .params(jsonParamsUtils.build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // Unchecked cast; only ResponseModel is verified at runtime.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, ResponseModel::class.java) as ResponseModel<List<SettleRecordListModel>>
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<ResponseModel<List<SettleRecordListModel>>>(ParseDataUtils.handleError(throwable, request))
                        }
        }

        /**
         *    供货厂家确认清账
         */
        @JvmStatic
        fun supplierConfirmInOut(requestModel: ClearAccountRequestModel): Observable<CustomerClearAccountPayModel> {
                // Token for the supplier clearing confirmation result, the same model the customer
                // confirmations use.
                val refParamsType = object : RefParamsType<CustomerClearAccountPayModel>() {

                }
                // Captured in map for handleError; it is null if no response was received.
                var request: Request? = null
                // Mirrors confirmSettleBill: the whole request model is the data, and the result
                // is an Observable emitting one CustomerClearAccountPayModel. The only difference
                // is that it posts to supplierconfirminout.
                return OkHttpUtils.postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/settlement/supplierconfirminout"))
                        .params(JsonParamsUtils.builder().addDataModel(requestModel).build())
                        .build()
                        .rxJava
                        .observeOn(Schedulers.computation())
                        .map { response: Response ->
                                request = response.request
                                // A failing cast is routed through handleError before toObservable
                                // converts the result.
                                OkHttpUtils.getInstance()
                                        .converterFactory.responseBodyConverter(0, refParamsType, request, response, CustomerClearAccountPayModel::class.java) as CustomerClearAccountPayModel
                        }
                        .onErrorResumeNext { throwable: Throwable ->
                                Maybe.error<CustomerClearAccountPayModel>(ParseDataUtils.handleError(throwable, request))
                        }.toObservable()
        }
}
