/*
 * Wraps the print-related gateway endpoints. Each call posts a JSON body built by JsonParamsUtils
 * to a path resolved through ApiUrlConstant.getWangGuanUrl. The callback-style methods run the
 * request and hand the parsed result to an OkHttpCallback. The reactive methods take the request's
 * rxJava stream, convert the response body on the computation scheduler through the shared
 * converter factory, and route any failure through ParseDataUtils.handleError. The public zipping
 * methods combine several private reactive calls into one result and deliver it on the Android
 * main thread.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice

import com.alibaba.fastjson.JSONObject
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.rxjava.myRetryWhen
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager
import com.tortarel.jht.midappfeaturesmodule.model.request.PrintConfigRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.CloudTemplateModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PrintSettingResponseModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel
import com.tortarel.jht.midappfeaturesmodule.model.response.print.GetPdfModel
import com.tortarel.jht.midappfeaturesmodule.model.response.print.TableOptionsModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Request

/**
 * A stateless singleton. The only mutable value is the currentRequest variable that each reactive
 * method creates locally, so separate calls share no request state.
 */
object PrintApi {


    /**
     * 打印任务接口
     * 供应商付款单和市场单走云打印提交接口
     */
    @JvmStatic
    fun print(request: JSONObject, callback: OkHttpCallback<JSONObject>) {
        // True only when the request has a "type" key whose string value equals the tag of
        // SUPPLIER_PAY or FAIR_ORDER. Any other type, or no type at all, gives false.
        val type =
            request.containsKey("type") &&
                    (request.getString("type")==PrintTypeEnum.SUPPLIER_PAY.tag
                            ||request.getString("type")==PrintTypeEnum.FAIR_ORDER.tag)
        // Chooses between the two submit endpoints. For example, {"type": SUPPLIER_PAY.tag} goes
        // to submitcloundprint, while a request with no "type" key, or with any other tag, goes to
        // submitPrintTask.
        val url = if (request.containsKey("type") && type) {
            "/webapi/jht/api/print/submitcloundprint"
        } else {
            "/webapi/jht/api/print/submitPrintTask"
        }

        // The whole incoming JSONObject becomes the data model, so every key the caller put in it
        // is sent, including "type".
        OkHttpUtils.postString().url(
            ApiUrlConstant.getWangGuanUrl(
                url
            )
        ).params(
            JsonParamsUtils.builder().addDataModel(request).build()
        ).build().execute(callback)
    }







    /**
     * 获取用户打印机及配置
     */
    @JvmStatic
    fun loadUserPrinterAndConfig(
        type: String,
        callback: OkHttpCallback<ArrayList<PrinterModel>>
    ) {
        // This is the same endpoint that loadUserBluePrinterAndConfig uses, but here only "type"
        // is sent, with no printerType filter.
        val url = "/webapi/jht/api/print/loaduserprinterandconfig"
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl(url))
            .params(JsonParamsUtils.builder().addDataParam("type", type).build()).build()
            .execute(callback)
    }

    /**
     *    移动端保存紧急打印的展示规则（自定义打印设置）
     */
    @JvmStatic
    fun saveFastPrintConfig(
        request: PrintSettingResponseModel,
        callback: OkHttpCallback<String>
    ) {
        // This callback variant posts to the same endpoint as the private reactive
        // saveFastPrintConfig overload further down.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/print/savefastprintconfig"))
            .params(JsonParamsUtils.builder().addDataModel(request).build()).build()
            .execute(callback)
    }

    /**
     *移动端紧急打印-保存紧急打印设置-选择打印机设置
     */
    @JvmStatic
    fun saveFastPrintConfigAndSelectPrinterAndSettings(request:PrintSettingResponseModel, selectRequest: JSONObject):Observable<JSONObject>{
        // zip emits only after both requests have produced a value. The save result is thrown away
        // and only the printer-selection JSONObject is passed on. If either stream fails, the
        // combined stream fails. zip itself puts no order on the two requests. myRetryWhen is
        // applied here and also inside each inner stream, and observeOn makes subscribers receive
        // the result on the main thread.
        return Observable.zip(
            saveFastPrintConfig(request),
            selectPrinterAndSettings(selectRequest),
            BiFunction<Any, JSONObject, JSONObject> { _, jsonObject ->
                jsonObject
            }).myRetryWhen().observeOn(AndroidSchedulers.mainThread())
    }

    /**
     *移动端紧急打印-保存紧急打印设置
     */
    private fun saveFastPrintConfig(
        request: PrintSettingResponseModel,
    ): Observable<Any> {
        // The response is decoded as Any, because the zip in
        // saveFastPrintConfigAndSelectPrinterAndSettings ignores this value and only waits for it
        // to arrive.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/print/savefastprintconfig"))
            .params(JsonParamsUtils.builder().addDataModel(request).build()).build()
            .rxJava.let { rx ->
                val type: IRefParamsType =
                    object : RefParamsType<Any>() {}
                // The variable is captured by both lambdas so the error handler can report which
                // request failed. It stays null if the failure happens before the map step runs.
                var currentRequest: Request? = null
                // Moves body conversion off the thread that delivers the response.
                rx.observeOn(Schedulers.computation()).map {
                    // Records the request from the response before conversion, so that a
                    // conversion failure can still be tied to its request.
                    currentRequest = it.request
                    // The anonymous RefParamsType subclass carries the generic target type to the
                    // converter, alongside the raw class argument.
                    val convert =
                        OkHttpUtils.getInstance().getConverterFactory().responseBodyConverter(
                            0,
                            type,
                            currentRequest,
                            it,
                            Any::class.java,
                        )
                    // An exception thrown by the converter or by this cast travels down to
                    // onErrorResumeNext, so parse failures are reported the same way as network
                    // failures.
                    return@map convert as Any
                }.onErrorResumeNext {
                    // The original error is replaced by whatever ParseDataUtils.handleError builds
                    // from it and the captured request.
                    return@onErrorResumeNext Maybe.error(
                        ParseDataUtils.handleError(
                            it,
                            currentRequest
                        )
                    )
                }.map { result ->
                    result
                }.toObservable().myRetryWhen()
            }
    }

    /**
     *移动端紧急打印-选择打印机设置
     */
    private fun selectPrinterAndSettings(
        request: JSONObject,
    ): Observable<JSONObject> {
        // Follows the same convert-then-handle-error pattern as the reactive saveFastPrintConfig.
        // The difference is that the body is decoded as a JSONObject, which becomes the value
        // emitted by the zip above. A public callback overload further down posts to this same
        // endpoint.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/print/selectprinterandsettings"))
            .params(JsonParamsUtils.builder().addDataModel(request).build()).build()
            .rxJava.let { rx ->
                val type: IRefParamsType =
                    object : RefParamsType<JSONObject>() {}
                var currentRequest: Request? = null
                rx.observeOn(Schedulers.computation()).map {
                    // Captures the request for the error handler, as in the save stream.
                    currentRequest = it.request
                    val convert =
                        OkHttpUtils.getInstance().getConverterFactory().responseBodyConverter(
                            0,
                            type,
                            currentRequest,
                            it,
                            JSONObject::class.java,
                        )
                    // If the converter returns something that is not a JSONObject, the cast
                    // throws. That error is then routed through handleError.
                    return@map convert as JSONObject
                }.onErrorResumeNext {
                    return@onErrorResumeNext Maybe.error(
                        ParseDataUtils.handleError(
                            it,
                            currentRequest
                        )
                    )
                }.map { result ->
                    result
                }.toObservable().myRetryWhen()
            }
    }

    /**
     *  获取简单格式普通打印设置
     */
    @JvmStatic
    fun loadPrinterConfig(
        request: PrintConfigRequestModel,
        callback: OkHttpCallback<PrintSettingResponseModel>
    ) {
        // Posts the whole PrintConfigRequestModel and delivers the decoded
        // PrintSettingResponseModel to the callback.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/print/loadprinterconfig"))
            .params(JsonParamsUtils.builder().addDataModel(request).build()).build()
            .execute(callback)
    }

    /**
     *  获取紧急打印显示规则
     */
    @JvmStatic
    fun loadFastPrintConfig(
        request: PrintConfigRequestModel,
        callback: OkHttpCallback<PrintSettingResponseModel>
    ) {
        // Uses the same request and response models as loadPrinterConfig, but a different
        // endpoint.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/print/loadfastprintconfig"))
            .params(JsonParamsUtils.builder().addDataModel(request).build()).build()
            .execute(callback)
    }

    /**
     * Same endpoint as loadUserPrinterAndConfig, but adds a fixed printerType string that limits
     * the result to one kind of printer.
     */
    @JvmStatic
    fun loadUserBluePrinterAndConfig(
        type: String,
        callback: OkHttpCallback<ArrayList<PrinterModel>>
    ) {
        val url = "/webapi/jht/api/print/loaduserprinterandconfig"
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl(url))
            .params(
                JsonParamsUtils.builder().addDataParam("type", type)
                    .addDataParam("printerType", "蓝牙打印机").build()
            ).build()
            .execute(callback)
    }

    /**
     *  保存普通打印显示规则
     */
    @JvmStatic
    fun savePrinterConfig(
        request: JSONObject,
        callback: OkHttpCallback<Any>
    ) {
        // Sends the caller's JSONObject unchanged as the data model. The response is typed as Any,
        // so the callback gets no structured result.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/print/saveprinterconfig"))
            .params(JsonParamsUtils.builder().addDataModel(request).build()).build()
            .execute(callback)
    }

    /**
     *   为1.移动端普通打印选择打印机设置
     *     2.为移动端紧急打印-保存紧急打印设置-选择打印机设置
     */
    @JvmStatic
    fun selectPrinterAndSettings(
        request: JSONObject,
        callback: OkHttpCallback<JSONObject>
    ) {
        // This callback variant shares its endpoint with the private reactive
        // selectPrinterAndSettings used by the zip.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/print/selectprinterandsettings"))
            .params(JsonParamsUtils.builder().addDataModel(request).build()).build()
            .execute(callback)
    }

    /**
     *  拉取打印机厂商、信鸽厂家、打印指令接口
     */
    @JvmStatic
    fun loadPrinterFactoryAndDeviceList(
        callback: OkHttpCallback<Any>
    ) {
        // Takes no caller input. The body always carries the same fixed parameter.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/print/loadprinterfactoryanddevicelist"))
            .params(
                JsonParamsUtils.builder().addDataParam("isInstruct ", "指令").build()
            ).build()
            .execute(callback)
    }

    /**
     *  获取打印PDF图片
     *  @param type 单据类型,可空。当id必填时这个参数必填
     *  @param subType 单据子类型,可空
     *  @param ids 单据内码
     *  @param isOss 是否保留oss
     *  @return GetPdfModel
     */
    @JvmStatic
    @JvmOverloads
    fun getPrintImg(
        type: String = "",
        subType: String = "",
        ids: ArrayList<String>?,
        isOss: Boolean = false
    ): Maybe<GetPdfModel> {
        // The ids are joined with commas, so ["a","b"] is sent as id "a,b", and null ids produce a
        // null id value. zipfileSizeM is always 8. Unlike the zip helpers, the returned Maybe has
        // no retry and no switch to the main thread, so results arrive on the computation
        // scheduler.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/print/getprintimg"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("type", type)
                    .addDataParam("id", ids?.joinToString(","))
                    .addDataParam("subType", subType)
                    .addDataParam("isOss", isOss)
                    .addDataParam("zipfileSizeM", 8)
                    .build()
            ).build()
            .rxJava.let { rx ->
                val type: IRefParamsType =
                    object : RefParamsType<GetPdfModel>() {}
                // Holds the request for handleError, exactly as in the other reactive calls.
                var currentRequest: Request? = null
                rx.observeOn(Schedulers.computation()).map {
                    currentRequest = it.request
                    val convert =
                        OkHttpUtils.getInstance().getConverterFactory().responseBodyConverter(
                            0,
                            type,
                            currentRequest,
                            it,
                            GetPdfModel::class.java,
                        )
                    // A converter result that is not a GetPdfModel fails the cast. That failure
                    // then goes through the error branch.
                    return@map convert as GetPdfModel
                }.onErrorResumeNext {
                    return@onErrorResumeNext Maybe.error(
                        ParseDataUtils.handleError(
                            it,
                            currentRequest
                        )
                    )
                }
            }
    }

    /**
     *  获取打印PDF图片
     *  @param type 单据类型,可空。当id必填时这个参数必填
     *  @param subType 单据子类型,可空
     *  @param id 单据内码
     *  @param isOss 是否保留oss
     *  @return GetPdfModel
     */
    @JvmStatic
    @JvmOverloads
    fun getPrintImg(
        type: String = "",
        subType: String = "",
        id: String?,
        isOss: Boolean = false
    ): Maybe<GetPdfModel> {

        // A null or empty id becomes a null list, which the list overload sends as a null id.
        // Otherwise the single id is wrapped, so "42" is sent as "42".
        return getPrintImg(
            type, subType,
            if (!id.isNullOrEmpty()) arrayListOf(id) else null, isOss
        )

    }

    /**
     *  更新打印任务状态
     *  @param autoId 单据内码
     *  @param printStatus 打印状态
     */
    @JvmStatic
    fun updatePrintTaskAndStatus(
        autoId: String = "",
        printStatus: String = "",
        callback: OkHttpCallback<String>
    ) {
        // Both fields default to empty strings, so omitting them sends empty values instead of
        // leaving the keys out.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/print/updateprinttaskandstatus"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("autoId", autoId)
                    .addDataParam("printStatus", printStatus).build()
            ).build()
            .execute(callback)
    }


    /**
     *  删除云打印
     *  @param sn sn
     */
    @JvmStatic
    fun delUserCloudPrinter(
        sn: String = "",
        callback: OkHttpCallback<String>
    ) {
        // sn defaults to an empty string, which is sent as-is when the caller omits it.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/print/delusercloudprinter"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("sn", sn)
                    .build()
            ).build()
            .execute(callback)
    }

    /**
     *  绑定云打印
     *  @param sn sn
     *  @param name 打印机名称
     *  @param onlyVerify true 验证是否支持 false 真正绑定打印机
     */
    @JvmStatic
    fun bindCloudPrinter(
        sn: String = "",
        name: String = "",
        onlyVerify: Boolean,
        callback: OkHttpCallback<HashMap<String, String>>
    ) {
        // All three fields are always sent. The callback receives the response decoded as a map of
        // string to string.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/print/bindcloudprinter"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("sn", sn)
                    .addDataParam("name", name)
                    .addDataParam("onlyVerify", onlyVerify)
                    .build()
            ).build()
            .execute(callback)
    }

    /**
     *  获取排序
     *  @param templateType 模板类型
     */
    @JvmStatic
    fun getPrintSortType(
        templateType: String = "",
        callback: OkHttpCallback<ArrayList<String>?>
    ) {
        // The template type string itself is passed as the data model, not as a named parameter.
        // The private loadPrintSortType posts to the same endpoint.
        OkHttpUtils.postString().url(
            ApiUrlConstant.getWangGuanUrl(
                "webapi/jht/api/print/getprintsorttype"
            )
        )
            .params(JsonParamsUtils.builder().addDataModel(templateType).build())
            .build().execute(callback)
    }
    /**
     *  获取排序
     *  @param templateType 模板类型
     *  @return ArrayList<String>
     */
    private fun loadPrintSortType(
       templateType: String
    ): Observable<ArrayList<String>> {

        // Reactive twin of getPrintSortType, used only by getPrintSetData. The stream ends with
        // toObservable and myRetryWhen so it can take part in the zip.
        return OkHttpUtils.postString().url(
            ApiUrlConstant.getWangGuanUrl(
                "webapi/jht/api/print/getprintsorttype"
            )
        )
            .params(JsonParamsUtils.builder().addDataModel(templateType).build())
            .build().rxJava.let { rx ->
            val type: IRefParamsType =
                object : RefParamsType<ArrayList<String>>() {}
            // Captured for the error handler, and null when no response was ever mapped.
            var currentRequest: Request? = null
            // Only the raw ArrayList class is passed as the class argument, so element types come
            // from the RefParamsType and are not checked by the cast below.
            rx.observeOn(Schedulers.computation()).map {
                currentRequest = it.request
                val convert =
                    OkHttpUtils.getInstance().getConverterFactory().responseBodyConverter(
                        0,
                        type,
                        currentRequest,
                        it,
                        ArrayList::class.java
                    )

                // This cast is unchecked. A list holding non-string elements passes here and only
                // fails when an element is read as a String.
                return@map convert as ArrayList<String>
            }.onErrorResumeNext {

                // The Maybe.error is the value of the lambda, and it replaces the original failure
                // with the one that handleError builds.
                Maybe.error(
                    ParseDataUtils.handleError(
                        it,
                        currentRequest
                    )
                )

            }
        }.toObservable().myRetryWhen()
    }

    /**
     *  获取打印设置  数据展示接口
     *  @param templateType 模板类型
     *  @return ArrayList<String>
     */
    private fun loadPrintDataShow(
        templateType: String
    ): Observable<ArrayList<String>> {
        // Same request body and conversion pattern as loadPrintSortType, but it posts to the
        // data-show endpoint.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/print/loadprintdatashow"))
            .params(JsonParamsUtils.builder().addDataModel(templateType).build())
            .build().rxJava.let { rx ->
                val type: IRefParamsType =
                    object : RefParamsType<ArrayList<String>>() {}
                var currentRequest: Request? = null
                rx.observeOn(Schedulers.computation()).map {
                    // Records the request so the error branch can include it.
                    currentRequest = it.request
                    val convert =
                        OkHttpUtils.getInstance().getConverterFactory().responseBodyConverter(
                            0,
                            type,
                            currentRequest,
                            it,
                            ArrayList::class.java
                        )

                    // This unchecked cast has the same limits as the one in loadPrintSortType.
                    return@map convert as ArrayList<String>
                }.onErrorResumeNext {

                    // Converts any failure through handleError before it reaches the zip in
                    // getPrintSetData.
                    Maybe.error(
                        ParseDataUtils.handleError(
                            it,
                            currentRequest
                        )
                    )

                }
            }.toObservable().myRetryWhen()


    }

    /**
     *  获取详情数据表格的表头
     *  @param templateType 模板类型
     *  @return 列表json展开的数组
     */
    private fun getPrintTableOption(templateType: String = ""):Observable<ArrayList<TableOptionsModel>>{
        // Unlike its siblings, the template type goes under an explicit "data" parameter via
        // addParam instead of addDataModel, so the body has a different shape.
        return OkHttpUtils.postString().url(
            ApiUrlConstant.getWangGuanUrl("webapi/jht/api/print/getprinttableoption"))
            .params(JsonParamsUtils.builder().addParam("data", templateType).build()).build()
            .rxJava.let { rx ->
            val type: IRefParamsType =
                object : RefParamsType<ArrayList<TableOptionsModel>>() {}
            var currentRequest: Request? = null
            rx.observeOn(Schedulers.computation()).map {
                // Captures the request for the error branch, as in the other reactive calls.
                currentRequest = it.request
                val convert =
                    OkHttpUtils.getInstance().getConverterFactory().responseBodyConverter(
                        0,
                        type,
                        currentRequest,
                        it,
                        ArrayList::class.java
                    )

                // The cast does not check element types. If the converter does not produce
                // TableOptionsModel elements, the failure only shows up when an element is used.
                return@map convert as ArrayList<TableOptionsModel>
            }.onErrorResumeNext {

                // Routes any failure through handleError before it reaches the zip.
                Maybe.error(
                    ParseDataUtils.handleError(
                        it,
                        currentRequest
                    )
                )

            }
        }.toObservable().myRetryWhen()
    }
    /**
     *  获取打印设置选项
     *  @param templateType 模板类型
     *  @return 根据情况返回HashMap<String,Any>，每一个值为ArrayList<String>或者ArrayList<TableOptionsModel>
     */
    fun getPrintSetData(templateType: String,isNetTableOption:Boolean):Observable<HashMap<String,Any>>{


       // For a test login, the user info reset is called before the print requests are built. The
       // zip below does not depend on its result.
       if (LocalTagManager.getIsTestLogin()){//测试账号登录需要重新获取用户基本信息
            CustomerApi.testLoginResetUserInfo()
        }


        // zip emits a single map once all three streams have emitted. A failure in any stream
        // fails the whole result, so no partial map is ever delivered. When isNetTableOption is
        // false, an empty list stands in for the table options, so no table-option request is made
        // and that key is never added.
        return Observable.zip(
            loadPrintSortType(templateType),
            loadPrintDataShow(templateType),
            if (isNetTableOption)getPrintTableOption(templateType) else Observable.just(ArrayList()),
            io.reactivex.rxjava3.functions.Function3 { sortList, dataShowList,tableOptionsList ->
                val hashMap = HashMap<String,Any>()
                // Empty lists are left out of the map, so callers must treat a missing key as
                // empty. For example, sort ["a"], data show [] and table [] produce a map
                // containing only "sortList".
                if (sortList.isNotEmpty()){
                    hashMap["sortList"] = sortList
                }
                if (dataShowList.isNotEmpty()){
                    hashMap["dataShowList"] = dataShowList
                }
                
                if (tableOptionsList.isNotEmpty() ){
                    hashMap["tableOptionsList"]=tableOptionsList
                }
                // The values are the lists exactly as decoded, so "tableOptionsList" holds
                // TableOptionsModel items and the other two keys hold strings.
                return@Function3 hashMap
            }).myRetryWhen().observeOn(AndroidSchedulers.mainThread())

    }


    /**
     *  获取打印页面的生成打印纸张大小
     *  @param type 单据类型
     *  @return ArrayList<String>?
     */
    @JvmStatic
    fun loadPrintPaperSizes(
        type: String = "",
        callback: OkHttpCallback<ArrayList<String>?>
    ) {
        // type defaults to an empty string. The paper sizes come back as a nullable list through
        // the callback.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/print/loadprintpapersizes"))
            .params(JsonParamsUtils.builder().addDataParam("type", type).build()).build()
            .execute(callback)
    }

    /**
     *  打印页面获取可用模板
     *  @param type 单据类型
     *  @param paperSize 打印纸张大小
     */
    @JvmStatic
    fun loadPrintTemplates(
        type: String = "",
        paperSize: String = "",
        callback: OkHttpCallback<ArrayList<CloudTemplateModel>?>
    ) {
        // Both the document type and the paper size are sent, so the templates returned depend on
        // the size the caller has already chosen.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/print/loadprinttemplates"))
            .params(
                JsonParamsUtils.builder().addDataParam("type", type)
                    .addDataParam("paperSize", paperSize).build()
            )
            .build().execute(callback)
    }


    /**
     *  打印页面获取打印机和模板信息
     *  @param type 单据类型
     *  @param printerId 打印机内码
     *  @param soId 单据编码
     */
    @JvmStatic
    fun loadPrintBasicsData(
        type: String = "",
        printerId: String = "",
        callback: OkHttpCallback<PrintSettingResponseModel>,
        soId: String? = null
    ) {
        // isCompanyLevel and isShare are always false and printerType is always "cloud". soId
        // defaults to null and comes after the callback, so Kotlin callers who want to set it must
        // place it after the callback or pass it by name.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/print/loadprintbasicsdata"))
            .params(
                JsonParamsUtils.builder().addDataParam("type", type)
                    .addDataParam("isCompanyLevel", false)
                    .addDataParam("isShare", false)
                    .addDataParam("printerId", printerId)
                    .addDataParam("printerType", "cloud")
                    .addDataParam("soId", soId).build()
            )
            .build().execute(callback)
    }

}
