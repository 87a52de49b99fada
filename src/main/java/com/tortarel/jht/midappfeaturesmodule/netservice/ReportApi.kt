/*
 * Builds and sends this module's report queries as JSON POST requests through OkHttpUtils, each to
 * a gateway path resolved by ApiUrlConstant.getWangGuanUrl. There are two calling styles. Callback
 * methods hand an OkHttpCallback to execute and return nothing, while the Maybe and Observable
 * methods take the rxJava form of the call, convert the body on the computation scheduler through
 * the shared converter factory, and route failures through ParseDataUtils.handleError. Most
 * methods send the request model plus a separate "page" object built from its pageIndex and
 * pageSize. getReport maps a ReportTypeEnum to one endpoint, and getHomeReportCombine joins two
 * home requests into one result.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.rxjava.myRetryWhen
import com.tortarel.jht.basemodule.utils.rxjava.other2Main
import com.tortarel.jht.midappfeaturesmodule.model.request.BookReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.HomeReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.InoutReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PageRequest
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.request.SupplierOrCategoryReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.WaterFlowResultModel
import com.tortarel.jht.midappfeaturesmodule.model.response.BookReportResultModel
import com.tortarel.jht.midappfeaturesmodule.model.response.BusinessReportModel
import com.tortarel.jht.midappfeaturesmodule.model.response.HomeReportResultModel
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutReportModel
import com.tortarel.jht.midappfeaturesmodule.model.response.RechargeWithdrawalDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportResultModel
import com.tortarel.jht.midappfeaturesmodule.model.response.report.GoodPayRecordPModel
import com.tortarel.jht.midappfeaturesmodule.model.response.report.LoadBasicVersionQuickEntryReportModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Request

/**
 * Holds no fields of its own, so every call builds a fresh request; the only state that outlives a
 * call is what some methods write into the request models that callers pass in.
 */
object ReportApi {

    /** 首页报表-根据流程权限判断是否显示金额 */
    @JvmStatic
    fun getHomeReport(
        request: HomeReportRequestModel,
        callback: OkHttpCallback<HomeReportResultModel?>
    ) {
        // Sends the whole model as the data part with no separate page object; the callback's type
        // allows it to receive a null result.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/report/gethomeanalysisreport"))
            .params(JsonParamsUtils.builder().addDataModel(request).build()).build().execute(callback)
    }

    /**
     *
     * @param type              报表类型
     * @param request           请求参数
     * @param callback          回调
     */
    @JvmStatic
    fun getReport(
        type: ReportTypeEnum,
        request: Any,
        callback: OkHttpCallback<ReportResultModel>
    ) {
        // Routes by report type. The five branches that cast request to ReportRequestModel throw
        // ClassCastException when another type is passed. SUPPLIER_ITEM and CATEGORY_ITEM hand
        // request on untyped, because their targets accept either
        // SupplierOrCategoryReportRequestModel or ReportRequestModel. getItemDetailReport has no
        // branch here.
        when (type) {
            ReportTypeEnum.GOODS -> getItemAnalysisReport(
                request as ReportRequestModel,
                callback
            )
            ReportTypeEnum.DRP -> getDrpReport(
                request as ReportRequestModel,
                callback
            )
            ReportTypeEnum.SELLER -> getSellerReport(
                request as ReportRequestModel,
                callback
            )
            ReportTypeEnum.SUPPLIER -> getSupplierAnalysis(
                request as ReportRequestModel,
                callback
            )
            ReportTypeEnum.SUPPLIER_ITEM -> getSupplierItemAnalysis(
                request,
                callback
            )
            ReportTypeEnum.CATEGORY -> getCategoryAnalysis(
                request as ReportRequestModel,
                callback
            )
            ReportTypeEnum.CATEGORY_ITEM -> getCategoryItemAnalysis(
                request,
                callback
            )
        }
    }

    /** 商品分析报表 */
    @JvmStatic
    fun getItemAnalysisReport(
        request: ReportRequestModel,
        callback: OkHttpCallback<ReportResultModel>
    ) {
        // Turns the selected supplier models into a list of their supplierId values and writes it
        // into request.supplierIds before sending. The caller's model is changed in place and
        // keeps the ids afterwards. Example: models with ids "s1" and "s2" give supplierIds ["s1",
        // "s2"], in the same order.
        val supplierModels: ArrayList<SupplierModel>? = request.supplierModels

        if (supplierModels != null && supplierModels.isNotEmpty()) {
            val iIdSuppliers: ArrayList<String> =
                supplierModels.map { it.supplierId }.toCollection(ArrayList())
            // 供应商IDS
            request.supplierIds = iIdSuppliers
        } else {
            // A null or empty selection sets supplierIds to null instead of an empty list, which
            // also drops ids left over from an earlier call on the same reused model.
            request.supplierIds = null // 供应商IDS同样的不传
        }

        // The model supplies the filter fields, and a PageRequest built from its pageIndex and
        // pageSize is added under the key "page"; the paged methods below repeat this pairing.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/report/itemanalysisreport"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam(
                        "page",
                        PageRequest(request.pageIndex, request.pageSize)
                    ).build()
            )
            .build().execute(callback)
    }

    /** 商品明细报表 */
    @JvmStatic
    fun getItemDetailReport(
        request: ReportRequestModel,
        callback: OkHttpCallback<ReportResultModel>
    ) {
        // Same supplier conversion as getItemAnalysisReport, also writing supplierIds; keep the
        // two in step if the id handling changes.
        val supplierModels: ArrayList<SupplierModel>? = request.supplierModels

        if (supplierModels != null && supplierModels.isNotEmpty()) {
            val iIdSuppliers: ArrayList<String> =
                supplierModels.map { it.supplierId }.toCollection(ArrayList())
            // 供应商IDS
            request.supplierIds = iIdSuppliers
        } else {
            request.supplierIds = null // 供应商IDS同样的不传
        }

        // Targets the detail endpoint instead of the analysis one; paging is sent the same way.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/report/itemdetailreport"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam(
                        "page",
                        PageRequest(request.pageIndex, request.pageSize)
                    ).build()
            )
            .build().execute(callback)
    }

    /** DRP 报表 */
    @JvmStatic
    fun getDrpReport(
        request: ReportRequestModel,
        callback: OkHttpCallback<ReportResultModel>
    ) {
        // No supplier conversion happens here, so supplierModels and any supplierIds already on
        // the model are left exactly as the caller set them.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/report/drpreport"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam(
                        "page",
                        PageRequest(request.pageIndex, request.pageSize)
                    ).build()
            )
            .build().execute(callback)
    }


    /** 制单人分析报表 */
    @JvmStatic
    fun getSellerReport(
        request: ReportRequestModel,
        callback: OkHttpCallback<ReportResultModel>
    ) {
        // Same shape as getDrpReport against the creator analysis endpoint; supplier fields are
        // left untouched.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/report/creatoranalysisreport"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam(
                        "page",
                        PageRequest(
                            request.pageIndex,
                            request.pageSize
                        )
                    ).build()
            )
            .build().execute(callback)
    }

    /** 供应商分析报表 */
    @JvmStatic
    fun getSupplierAnalysis(
        request: ReportRequestModel,
        callback: OkHttpCallback<ReportResultModel>
    ) {
        // Unlike the item reports, the converted ids go into iIdSupplierIds, not supplierIds, and
        // supplierIds is left as it was.
        val supplierModels: ArrayList<SupplierModel>? = request.supplierModels

        if (supplierModels != null && supplierModels.isNotEmpty()) {
            val iIdSuppliers: ArrayList<String> =
                supplierModels.map { it.supplierId }.toCollection(ArrayList())
            // 供应商IDS
            request.iIdSupplierIds = iIdSuppliers
        } else {
            // Setting null on a missing or empty selection keeps a reused model from carrying ids
            // from an earlier query.
            request.iIdSupplierIds = null // 供应商IDS同样的不传
        }
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/report/getsupplieranalysis"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam(
                        "page",
                        PageRequest(request.pageIndex, request.pageSize)
                    ).build()
            )
            .build().execute(callback)
    }

    /** 供应商商品分析报表 */
    @JvmStatic
    fun getSupplierItemAnalysis(
        request: Any,
        callback: OkHttpCallback<ReportResultModel>
    ) {
        // The page values come from whichever of the two model types request is. Any other object
        // sends page 0 with size 0, while the object itself is still added as the data model.
        val pageIndex: Int
        val pageSize: Int
        if (request is SupplierOrCategoryReportRequestModel) {
            pageIndex = request.pageIndex
            pageSize = request.pageSize
        } else if (request is ReportRequestModel) {
            pageIndex = request.pageIndex
            pageSize = request.pageSize
        } else {
            pageIndex = 0
            pageSize = 0
        }
        // request reaches addDataModel untyped, so which fields are sent depends on its runtime
        // class; no supplier conversion is done here, unlike getSupplierAnalysis.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/report/getsupplieritemanalysis"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam(
                        "page",
                        PageRequest(pageIndex, pageSize)
                    ).build()
            )
            .build().execute(callback)
    }

    /** 品类分析报表 */
    @JvmStatic
    fun getCategoryAnalysis(
        request: ReportRequestModel,
        callback: OkHttpCallback<ReportResultModel>
    ) {
        // Writes iIdSupplierIds exactly as getSupplierAnalysis does, so the category and supplier
        // analysis reports share the same id field and clearing rule.
        val supplierModels: ArrayList<SupplierModel>? = request.supplierModels

        if (supplierModels != null && supplierModels.isNotEmpty()) {
            val iIdSuppliers: ArrayList<String> =
                supplierModels.map { it.supplierId }.toCollection(ArrayList())
            // 供应商IDS
            request.iIdSupplierIds = iIdSuppliers
        } else {
            request.iIdSupplierIds = null // 供应商IDS同样的不传
        }
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/report/getcategoryanalysis"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam(
                        "page",
                        PageRequest(request.pageIndex, request.pageSize)
                    ).build()
            )
            .build().execute(callback)
    }

    /** 品类商品分析报表 */
    @JvmStatic
    fun getCategoryItemAnalysis(
        request: Any,
        callback: OkHttpCallback<ReportResultModel>
    ) {
        // Same page extraction as getSupplierItemAnalysis. Example: a ReportRequestModel with
        // pageIndex 2 and pageSize 20 yields PageRequest(2, 20), while an unrelated object yields
        // PageRequest(0, 0).
        val pageIndex: Int
        val pageSize: Int
        if (request is SupplierOrCategoryReportRequestModel) {
            pageIndex = request.pageIndex
            pageSize = request.pageSize
        } else if (request is ReportRequestModel) {
            pageIndex = request.pageIndex
            pageSize = request.pageSize
        } else {
            pageIndex = 0
            pageSize = 0
        }
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/report/getcategoryitemanalysis"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam(
                        "page",
                        PageRequest(pageIndex, pageSize)
                    ).build()
            )
            .build().execute(callback)
    }

    /**
     * 商品分析 Or 客户分析
     *
     * @param isProductReport  商品分析true  客户分析false
     */
    @JvmStatic
    fun getSttlReport(
        isProductReport: Boolean,
        request: InoutReportRequestModel,
        callback: OkHttpCallback<InoutReportModel?>
    ) {
        // true selects the product settlement endpoint and false the customer one; both send the
        // same model and page object and parse into the same InoutReportModel.
        val url =
            if (isProductReport) "/webapi/jht/api/report/settlproductreport" else "/webapi/jht/api/report/settlcustomerreport"
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl(url))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam(
                        "page",
                        PageRequest(
                            request.pageIndex,
                            request.pageSize
                        )
                    ).build()
            )
            .build().execute(callback)
    }

    /**
     * 商品分析
     *
     */
    @JvmStatic
    fun getSttlReport(
        request: InoutReportRequestModel
    ): Maybe<InoutReportModel> {
        // The map step sets this so the error handler can pass the request to handleError. It
        // stays null when the failure comes before any response is mapped, such as a connection
        // error, and handleError then receives null.
        var httpRequest: Request? = null//use deal error
        // The anonymous subclass keeps the full generic type of the expected result, which a plain
        // class literal cannot carry at runtime; it goes to the converter together with the class.
        val paramsType = object : RefParamsType<InoutReportModel>() {}
        // Unlike the callback overload, this one always uses the product endpoint. Parsing runs on
        // the computation scheduler and nothing switches back afterwards, so subscribers receive
        // the result there and must move to the main thread themselves before touching views.
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/report/settlproductreport"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .addParam(
                        "page",
                        PageRequest(
                            request.pageIndex,
                            request.pageSize
                        )
                    ).build()
            ).build().rxJava
            .observeOn(Schedulers.computation())
            .map { response ->
                httpRequest = response.request//use deal error
                // Converts the raw response into InoutReportModel through the shared converter
                // factory. Anything it throws, including a null result that RxJava's map rejects,
                // becomes an error that onErrorResumeNext passes through handleError.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, paramsType, httpRequest, response, InoutReportModel::class.java)
            }
            .onErrorResumeNext { throwable -> Maybe.error(ParseDataUtils.handleError(throwable, httpRequest)) }

    }

    /** 经营分析  */
    @JvmStatic
    fun getBusinessAnalysisReport(
        request: ReportRequestModel,
        callback: OkHttpCallback<BusinessReportModel?>
    ) {
        // Sends only the model with no page object, so this report is requested without paging
        // parameters.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/report/getbusinessanalysisreport"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request).build()
            )
            .build().execute(callback)
    }

    /** 资金流水报表 */
    @JvmStatic
    fun getPayReport(
        request: ReportRequestModel,
        callback: OkHttpCallback<WaterFlowResultModel?>
    ) {
        // Paged like the item reports, but parsed into WaterFlowResultModel, which the callback
        // may receive as null.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/report/getpayreport"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request).addParam(
                    "page",
                    PageRequest(request.pageIndex, request.pageSize)
                ).build()
            )
            .build().execute(callback)
    }

    /** 客户分析 导出 */
    @JvmStatic
    fun getSettlCustomerReportExportData(
        request: InoutReportRequestModel,
        callback: OkHttpCallback<ArrayList<InoutGoodsModel?>?>
    ) {
        // Export form of the customer settlement report: it takes the same model as getSttlReport
        // but adds no page object. The callback receives a possibly null list whose rows may also
        // be null.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/report/getsettlcustomerreportexportdata"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request).build()
            )
            .build().execute(callback)
    }

    /**
     * 充值提现明细
     */
    fun getRechargeWithdrawalDetail(payId: String): Maybe<RechargeWithdrawalDetailModel> {
        // Not annotated @JvmStatic, so Java callers must reach it through ReportApi.INSTANCE. Like
        // the Maybe overload of getSttlReport, the chain ends on the computation scheduler without
        // other2Main.
        var httpRequest: Request? = null//use deal error
        val paramsType = object : RefParamsType<RechargeWithdrawalDetailModel>() {}
        // payId is the only data parameter, and no page object is sent.
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/report/getrechargewithdrawaldetail"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("payId", payId)
                    .build()
            ).build().rxJava
            .observeOn(Schedulers.computation())
            .map { response ->
                httpRequest = response.request//use deal error
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0, paramsType, httpRequest,
                    response, RechargeWithdrawalDetailModel::class.java
                )
            }
            .onErrorResumeNext { throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(
                        throwable,
                        httpRequest
                    )
                )
            }
    }

    /**
     * Requests the quick entry report with an empty parameter set. Unlike
     * getRechargeWithdrawalDetail, this chain ends with other2Main, so the threading subscribers
     * see differs between the two.
     */
    @JvmStatic
    fun loadBasicVersionQuickEntryReport(): Maybe<LoadBasicVersionQuickEntryReportModel> {
        var httpRequest: Request? = null//use deal error
        val paramsType = object : RefParamsType<LoadBasicVersionQuickEntryReportModel>() {}
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/report/loadbasicversionquickentryreport"))
            .params(
                JsonParamsUtils.builder()
                    .build()
            ).build().rxJava
            .observeOn(Schedulers.computation())
            .map { response ->
                httpRequest = response.request//use deal error
                // Same conversion and error path as the other Maybe methods, typed to
                // LoadBasicVersionQuickEntryReportModel.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0, paramsType, httpRequest,
                    response, LoadBasicVersionQuickEntryReportModel::class.java
                )
            }
            .onErrorResumeNext { throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(
                        throwable,
                        httpRequest
                    )
                )
            }.other2Main()
    }

    /**
     * Requests one page of purchase history records for a customer and an item, and returns them
     * as a list through a Maybe that ends with other2Main.
     */
    @JvmStatic
    fun getItemBuyHistoryReport(
        cusId: String?,
        iId: String?,
        current: Int,
        pageSize: Int
    ): Maybe<List<GoodPayRecordPModel>> {
        var httpRequest: Request? = null//use deal error
        // Needed because List::class.java loses the element type. paramsType tells the converter
        // the elements are GoodPayRecordPModel, and the explicit type argument on the converter
        // call fixes the declared result type.
        val paramsType = object : RefParamsType<List<GoodPayRecordPModel>>() {}
        // A null cusId or iId is sent as an empty string instead of being left out. Paging goes
        // through addPageParam with current and pageSize rather than a PageRequest under "page".
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/report/getitembuyhistoryreport"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("cusId", cusId ?: "")
                    .addDataParam("iId", iId ?: "")
                    .addPageParam(current, pageSize)
                    .build()
            ).build().rxJava
            .observeOn(Schedulers.computation())
            .map { response ->
                httpRequest = response.request//use deal error
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter<List<GoodPayRecordPModel>>(
                    0, paramsType, httpRequest,
                    response, List::class.java
                )
            }
            .onErrorResumeNext { throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(
                        throwable,
                        httpRequest
                    )
                )
            }.other2Main()
    }

    /**
     * 获取显示统计数据网址
     * @param requestModel 查询筛选参数
     * @param showType 筛选展示的类型
     * @return 返回查询数据
     */
    @JvmStatic
    fun getBookOrderReport(
        requestModel: BookReportRequestModel,
        showType: String
    ): Maybe<BookReportResultModel> {
        // showType picks the endpoint by exact string match. Only "客户分析" selects the customer
        // report; every other value, including an empty or misspelled one, falls through to the
        // item report.
        val url: String
        // Starts as the caller's model and is replaced only when a client-side sort field must be
        // removed. The page object below still reads requestModel, whose paging values the copy
        // shares.
        var modifyRequestModel: BookReportRequestModel = requestModel
        // Example: showType "客户分析" with orderByFld "payAmount" sends the model unchanged, sort
        // field and isAsc included, because the stripping applies only on the item branch.
        if (showType == "客户分析") {//客户
            url = "webapi/jht/api/report/getpagefaircusreport"
        } else {
            url = "webapi/jht/api/report/getpagefairiidreport"
            // Only these two sort fields are removed. Any other orderByFld, or null, is sent
            // together with isAsc as given.
            if (requestModel.orderByFld == "payAmount"
                || requestModel.orderByFld == "paidAmount"
            ) {//前端自定义排序字段，不传给后端
                // A new model leaves the caller's requestModel unchanged, so its orderByFld still
                // drives the sort on the client. Only the body sent to the server loses orderByFld
                // and the sort direction (isAsc). Paging fields and the shops are carried over unchanged.
                modifyRequestModel = BookReportRequestModel(
                    requestModel.iId, requestModel.beginDate, requestModel.endDate, requestModel.cusId,
                    orderByFld = null,
                    isAsc = null,
                    pageIndex = requestModel.pageIndex,
                    pageSize = requestModel.pageSize,
                    shopIds = requestModel.shopIds
                )
            }
        }

        // Same capture-for-error pattern as the other Maybe methods: the request object is known
        // only once a response has been mapped.
        var httpRequest: Request? = null//use deal error
        val paramsType = object : RefParamsType<BookReportResultModel>() {}
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl(url))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(modifyRequestModel)
                    .addParam(
                        "page",
                        PageRequest(requestModel.pageIndex, requestModel.pageSize)
                    )
                    .build()
            ).build().rxJava
            .observeOn(Schedulers.computation())
            .map {
                httpRequest = it.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    paramsType,
                    httpRequest,
                    it,
                    BookReportResultModel::class.java
                )
            }
            .onErrorResumeNext {
                Maybe.error(
                    ParseDataUtils.handleError(
                        it, httpRequest
                    )
                )
            }
            .other2Main()
    }

    /**
     * SKU 维度统计数据
     * @param requestModel 查询筛选参数
     */
    @JvmStatic
    fun getPageFairSkuReport(
        requestModel: BookReportRequestModel
    ): Maybe<BookReportResultModel> {
        // Same pipeline as getBookOrderReport with a fixed SKU endpoint. The model is sent as
        // given, so orderByFld and isAsc reach the server whatever their value.
        val url = "webapi/jht/api/report/getpagefairskureport"
        var httpRequest: Request? = null//use deal error
        val paramsType = object : RefParamsType<BookReportResultModel>() {}
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl(url))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(requestModel)
                    .addParam(
                        "page",
                        PageRequest(requestModel.pageIndex, requestModel.pageSize)
                    )
                    .build()
            ).build().rxJava
            .observeOn(Schedulers.computation())
            .map {
                httpRequest = it.request
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0,
                    paramsType,
                    httpRequest,
                    it,
                    BookReportResultModel::class.java
                )
            }
            .onErrorResumeNext {
                Maybe.error(
                    ParseDataUtils.handleError(
                        it, httpRequest
                    )
                )
            }
            .other2Main()
    }

    /**
     * 首页报表-合并结果
     * @param request 请求参数
     */
    @JvmStatic
    fun getHomeReportCombine(
        request: HomeReportRequestModel,
    ): Observable<HomeReportResultModel> =
        Observable.zip(
            getHomeAnalysis(request),
            getHomeAnalysisPay(request)
        ) { r1, r2 ->
            r1.pay = r2
            // zip waits for one item from each source, so a result is emitted only when both home
            // requests succeed. The trend part is stored into r1.pay, changing the first result,
            // which is then emitted. If either source errors, zip errors; if either completes
            // empty, zip completes without emitting. myRetryWhen wraps the whole zip on top of the
            // one each source applies, and results are delivered on the Android main thread.
            r1
        }.myRetryWhen().observeOn(AndroidSchedulers.mainThread())

    /**
     * 首页上方分析合并
     * @param request 请求参数
     */
    private fun getHomeAnalysis(
        request: HomeReportRequestModel,
    ): Observable<HomeReportResultModel> {
        // Used only by getHomeReportCombine. It turns the Maybe into an Observable so it can be
        // zipped, and applies myRetryWhen to this source alone.
        var httpRequest: Request? = null//use deal error
        val paramsType = object : RefParamsType<HomeReportResultModel>() {}
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/report/gethomeanalysis"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .build()
            ).build().rxJava
            .observeOn(Schedulers.computation())
            .map { response ->
                httpRequest = response.request//use deal error
                // Parsed on the computation scheduler; no main-thread switch is needed here
                // because getHomeReportCombine adds it after zip.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0, paramsType, httpRequest,
                    response, HomeReportResultModel::class.java
                )
            }
            .onErrorResumeNext { throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(
                        throwable,
                        httpRequest
                    )
                )
            }
            .toObservable()
            .myRetryWhen()

    }

    /**
     * 首页走势合并
     * @param request 请求参数
     */
    private fun getHomeAnalysisPay(
        request: HomeReportRequestModel,
    ): Observable<HomeReportResultModel.PayReport> {
        // Fetches the trend part that getHomeReportCombine attaches as pay on the home result,
        // sending the same request model as getHomeAnalysis.
        var httpRequest: Request? = null//use deal error
        val paramsType = object : RefParamsType<HomeReportResultModel.PayReport>() {}
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/report/gethomeanalysispay"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(request)
                    .build()
            ).build().rxJava
            .observeOn(Schedulers.computation())
            .map { response ->
                httpRequest = response.request//use deal error
                // Converts into the nested PayReport type. Errors pass through handleError before
                // myRetryWhen receives them, because onErrorResumeNext comes first in the chain.
                OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                    0, paramsType, httpRequest,
                    response, HomeReportResultModel.PayReport::class.java
                )
            }
            .onErrorResumeNext { throwable ->
                Maybe.error(
                    ParseDataUtils.handleError(
                        throwable,
                        httpRequest
                    )
                )
            }.toObservable()
            .myRetryWhen()
    }

}
