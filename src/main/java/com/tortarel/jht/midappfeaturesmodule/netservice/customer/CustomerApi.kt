/*
 * Sends POST requests for customers, suppliers, customer labels and arrears limits through the
 * OkHttpUtils string-post builder, with payloads assembled by the JsonParamsUtils builder. Most
 * methods turn the call into an RxJava Maybe, move to the computation scheduler and parse the body
 * with the private dataConversion extension, which routes any failure through
 * ParseDataUtils.handleError. Some of them then move delivery to the Android main thread, while
 * the callback variants hand an OkHttpCallback to execute instead. getAllPageCustomers writes the
 * customer list into the local database through DbUtils: a full paged reload when the stored
 * customer timestamp is empty, otherwise an incremental fetch of changed customers zipped with
 * changed fund records. Across calls it shares the isRequestCustomerNet flag and the
 * mRequestCustomerList queue of loading, success and failure callbacks, and each pipeline clears
 * that queue when it completes.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.net.request.RequestCall
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerManager
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils
import com.tortarel.jht.midappfeaturesmodule.model.request.PageRequest
import com.tortarel.jht.midappfeaturesmodule.model.request.SaveCustomerRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.CustomLevelMsg
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.BillTypeModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CusUserStateModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelV2Model
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.VersionRecordModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierPageModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils.Companion.builder
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.Pair
import kotlin.Triple
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * As a Kotlin object this has one instance per process, so isRequestCustomerNet and
 * mRequestCustomerList are shared by every caller of the sync methods.
 */
object CustomerApi {

    /**
     * 将响应解析为指定类型，出错时转换为统一的异常
     */
    private inline fun <reified T> Maybe<Response>.dataConversion(): Maybe<T> {
        // The anonymous RefParamsType subclass keeps the full generic type of T, such as
        // ArrayList<BillTypeModel>, available to the converter; T::class.java, passed alongside
        // it, carries only the erased class.
        val type = object : RefParamsType<T>() {}
        // Kept outside the lambda so the error branch can hand handleError the request behind a
        // failing response; if the failure happens before any response reaches map, it is still
        // null.
        var request: Request? = null
        return map { response ->
            request = response.request
            // A conversion exception thrown here happens inside map, so it also reaches
            // onErrorResumeNext below and is converted by handleError like a network error.
            OkHttpUtils.getInstance().converterFactory
                .responseBodyConverter(0, type, request, response, T::class.java) as T
        }.onErrorResumeNext { e -> Maybe.error<T>(ParseDataUtils.handleError(e, request)) }
    }

    /**
     * 获取用户状态
     */
    fun getCustomerState(): Maybe<CusUserStateModel> {
        // Sends an empty data payload and leaves emissions on the computation scheduler, so
        // subscribers must switch threads themselves before touching views.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/getcususerstate"))
            .params(builder().build()).build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<CusUserStateModel>()
    }

    /**
     * 保存/修改客户信息
     */
    @JvmStatic
    fun customerSave(requestModel: SaveCustomerRequest): Maybe<String> {
        // The whole SaveCustomerRequest becomes the data payload, and the server's answer is
        // parsed as a plain String.
        val localInst = OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/save"))
            .params(builder().addDataModel(requestModel).build())
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<String>()
        // Unlike getCustomerState, delivery moves to the main thread, so subscribers can update UI
        // directly.
        return localInst.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取客户的单据类型开关
     */
    @JvmStatic
    fun getCustomerBillSettings(cusId: String): Maybe<ArrayList<BillTypeModel>> {
        // The single id is wrapped in a one-element list under the cusIds key, so the request uses
        // the list form of the parameter even for one customer.
        val localInst = OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/getcustomerebillsettings"))
            .params(builder().addDataParam("cusIds", arrayListOf(cusId)).build())
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<ArrayList<BillTypeModel>>()
        return localInst.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 修改票据类型开关
     */
    fun batchSetCustomerBillType(requestModel: BillTypeModel): Maybe<Any> {
        // The body is parsed as Any, so callers only learn success or failure, and they receive it
        // on the main thread.
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/batchsetcustomerebilltype"))
            .params(builder().addDataModel(requestModel).build())
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<Any>()
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * 客户改名
     */
    @JvmStatic
    fun modifyCustomerNames(cusId: String, cusName: String, alias: String): Maybe<Any> {
        // The three values go under separate keys in one request. The result is parsed as Any and
        // delivered on the main thread.
        val localInst = OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/modifycustomernames"))
            .params(
                builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("cusName", cusName)
                    .addDataParam("alias", alias)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<Any>()
        return localInst.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 客户改号
     */
    @JvmStatic
    fun modifyCustomerMobile(cusId: String, mobile: String): Maybe<Any> {
        // Sends only the id and the new mobile, with the same Any result and main-thread delivery
        // as modifyCustomerNames.
        val localInst = OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/modifycustomermobile"))
            .params(
                builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("mobile", mobile)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<Any>()
        return localInst.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 设置客户字段信息， 公共方法 公共接口
     */
    @JvmStatic
    fun modifyCustomerField(
        cusId: String,
        modifyField: String,
        remark: String? = null,
        lcId: String? = null,
        labels: ArrayList<String>? = null
    ): Maybe<Any> {
        // modifyField names the field being changed. remark, lcId and labels default to null and
        // are handed to addDataParam whatever their value, so whether null keys appear in the
        // payload depends on that builder.
        val localInst = OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/modifycustomerbyfield"))
            .params(
                builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("modifyField", modifyField)
                    .addDataParam("remark", remark)
                    .addDataParam("lcId", lcId)
                    .addDataParam("labels", labels)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<Any>()
        return localInst.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 修改坐席
     */
    @JvmStatic
    fun modifyCustomerOwner(cusId: String, ownerId: String, ownerName: String): Maybe<Any> {
        // Posts to the customerownerhistory/save path rather than a customer path, sending both
        // the owner id and the owner name.
        val localInst = OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerownerhistory/save"))
            .params(
                builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("ownerId", ownerId)
                    .addDataParam("ownerName", ownerName)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<Any>()
        return localInst.observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 获取全部客户数据并同步到本地数据库
     */
    @JvmStatic
    @JvmOverloads
    fun getAllPageCustomers(
        isOnlyNet: Boolean = false,
        onLoading: ()-> Unit = {},
        onSuccess: ()-> Unit = {},
        onFailure: (String)-> Unit = {}): Observable<CustomerModel> {

        Timber.tag("123===").d("更新客户列表数据============")
        Timber.tag("123===").d("更新客户列表数据============")
        Timber.tag("123===").d("更新客户列表数据============")

        // The callbacks are queued before the busy check below, so even a call that is turned away
        // leaves its triple in the shared list until a running pipeline clears it.
        val triple = Triple(onLoading, onSuccess, onFailure)
        mRequestCustomerList.add(triple)

        // 如果是只通过api重新获取列表,并且已经再通过接口网络请求了,直接返回失败
        if (isOnlyNet && isRequestCustomerNet) {
            // When a network-only sync is already running, triple.first (onLoading) is invoked on
            // the main thread after one second. The caller gets a ServerException with code 0 at
            // once, and the sync already running is left alone.
            Completable.complete().delay(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                triple.first.invoke()
            }
            return Observable.error(ServerException(0, "正在同步采购商"))
        }
        // Only calls with isOnlyNet true check this flag, so a call with isOnlyNet false starts
        // another sync even while one is in progress.
        isRequestCustomerNet = true
        // Passes 0 to CustomerManager.updateDbCount before any request for this sync is sent.
        CustomerManager.updateDbCount(0)

        // ts为空时全量拉取，否则增量拉取
        return if (UserInfoManager.getCustomerTs().isNullOrEmpty()) {
            // These flags are local to this call, so each sync starts with both false. isUpdateDb
            // lets clean2Sanke run only for the first page that reaches map. isUpdateGuest, once
            // set, stops the 散客 check for later pages.
            val isUpdateDb = AtomicBoolean(false)
            val isUpdateGuest = AtomicBoolean(false)
            // The first call learns the page count; the other pages are then requested and merged
            // in after it.
            getPageCustomersOb()
                // the first page's response, then the other pages'
                .flatMap(MergeCustomerPages)
                .observeOn(Schedulers.io())
                .map {
                    // 第一条数据应该是大数据，先删除列表数据清表
                    if (!isUpdateDb.get()) {
                        // Calling get and then compareAndSet is not one atomic step, but map
                        // handles one item at a time within a single subscription, so clean2Sanke
                        // still runs once.
                        isUpdateDb.compareAndSet(false, true)
                        // Uses element 0 of the first page's datas. A null data fails the `!!` and
                        // an empty list fails the index, and either exception travels on to the
                        // error handlers.
                        CustomerManager.clean2Sanke(it.data!!.datas[0])
                    }
                    // Only the CustomerModel payload continues downstream; the ResponseModel
                    // wrapper and its paging info are dropped.
                    it.data!!
                }
                // 全刷新
                .collectInto(arrayListOf<CustomerModel>()) { t1, t2 ->
                    Timber.tag("123===").d("更新客户列表数据============保存新数据到数据库")
                    val db = DbUtils.getInstance().db
                    // Each page is written in its own transaction as it arrives. An insert
                    // exception is caught and only logged, so the stream keeps going without that
                    // page's rows in the database.
                    db.runInTransaction {
                        try {
                            DbUtils.getInstance().customerDao.insertOrReplaceAll(t2.datas)
                        } catch (e: Exception) {
                            Timber.tag("123===").d("更新客户列表数据============批量插入失败")
                        }
                    }
                    // 重复散客数据处理
                    if (!isUpdateGuest.get()) {
                        // first() throws NoSuchElementException on an empty page, which ends the
                        // pipeline with an error.
                        val first = t2.datas.first()
                        // The check compares showNameStr() with the literal 散客. It runs for each
                        // page until a page starts with that row, and after a match later pages
                        // are not checked.
                        if (first.showNameStr() == "散客") {
                            isUpdateGuest.compareAndSet(false, true)
                            // 首条为散客时记录散客模型，并从本批数据中移除
                            val result: ArrayList<DistributorModel> = arrayListOf()
                            // A 散客 DrpModel is built from this row's cusId only when
                            // BillingDataManager has none, so a model already stored is kept.
                            if (BillingDataManager.getInstance().getSankeModel() == null) {
                                val drpModel = DrpModel(first.cusId, "散客", "散客", "", "SANKE", "SK")
                                BillingDataManager.getInstance().setSankeModel(drpModel)
                            }
                            // The page is copied into a new list, index 0 is dropped, and t2.datas
                            // is replaced. The 散客 row therefore reaches the database above but not
                            // the collected result; for example, a 5000-row page collects 4999
                            // rows.
                            result.addAll(t2.datas)
                            result.removeAt(0)
                            t2.datas = result
                        }
                    }
                    // The accumulator gains one CustomerModel per page, in arrival order, and
                    // collectInto emits it once after the last page.
                    t1.add(t2)
                }
                .observeOn(Schedulers.computation())
                .toObservable()
                // 全刷新
                .flatMap(UpdateCustomerCache)
                // A failure reaches every waiting caller with its (first) message, and the callers
                // are dropped.
                .onErrorResumeNext(UnwrapCustomerListError)
                .doOnError(ClearCustomerRequestListOnError)
                .doOnComplete {
                    // Queued callbacks are discarded when the pipeline completes.
                    mRequestCustomerList.clear()
                }
                .observeOn(AndroidSchedulers.mainThread())
        } else {
            // This branch fetches customers changed since getCustomerTs and fund records changed
            // since getCustomerFunTs, and zipWith pairs them into MergeDistributorLists. Each side
            // is a single-item stream, so the zip emits at most once, and a failure of either
            // request fails the pair.
            OkHttpUtils
                .postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/getincreasedcustomerlist"))
                .params(builder().addDataParam("ts", UserInfoManager.getCustomerTs()).build()).build().rxJava
                .observeOn(Schedulers.computation())
                .dataConversion<ArrayList<DistributorModel>>()
                .toObservable()
                .zipWith(
                    OkHttpUtils
                        .postString()
                        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerfund/getincreasedfundlist"))
                        .params(builder().addDataParam("ts", UserInfoManager.getCustomerFunTs()).build()).build().rxJava
                        .observeOn(Schedulers.computation())
                        .dataConversion<ArrayList<DistributorModel>>()
                        .toObservable(),
                    MergeDistributorLists)
                .observeOn(Schedulers.io())
                // 更新现在distributor表
                .flatMap(SaveMergedCustomers)
                .onErrorResumeNext(NotifyCustomerListError)
                .doOnError(ClearCustomerRequestListOnFailure)
                .doOnComplete {
                    // Completion clears every queued callback, including those of calls that were
                    // turned away while this sync ran.
                    mRequestCustomerList.clear()
                }
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Only the isOnlyNet branch of getAllPageCustomers reads this flag. It is an internal var, so
     * other code in the module can also change it.
     */
    internal var isRequestCustomerNet = false
    // Copy-on-write: callers add on the main thread while the sync pipeline iterates it on io threads.
    internal val mRequestCustomerList: MutableList<Triple<()-> Unit, ()-> Unit, (String)-> Unit>> = CopyOnWriteArrayList()

    /**
     * By default this asks for page 1 with 5000 rows and sends an empty JSONObject as the data
     * model, so no filter fields are posted. The request carries the tag allCustomerList.
     */
    internal fun getPageCustomersOb(currentPage: Int = 1, pageSize: Int = 5000): Observable<ResponseModel<CustomerModel>> {
        return OkHttpUtils
            .postString()
            .tag("allCustomerList")
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/getpagecustomers"))
            .params(
                builder().addParam("page", PageRequest(currentPage, pageSize)).addDataModel(JSONObject())
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<ResponseModel<CustomerModel>>()
            .toObservable()
    }

    // 根据条件分页查询采购商
    fun getPageCustomersBySalesManOb(request: CustomerRequestModel, current: Int = 1, pageSize: Int = 5000): Observable<ResponseModel<CustomerModel>> {
        // Uses the same endpoint as getPageCustomersOb, but the CustomerRequestModel is the data
        // payload and the request carries a different tag.
        return OkHttpUtils
            .postString()
            .tag("allCustomerListBySalesMan")
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/getpagecustomers"))
            .params(
                builder().addParam("page", PageRequest(current, pageSize)).addDataModel(request)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<ResponseModel<CustomerModel>>()
            .toObservable()
    }

    // 根据条件查询全部分页的采购商并汇总
    @JvmStatic
    fun getAllPageCustomersBySalesMan(request: CustomerRequestModel): Observable<Pair<CustomerModel, ArrayList<DistributorModel>>>{
        // Page 1 is fetched first to learn page.pages. If its data is null, the stream fails at
        // once with IllegalStateException.
        return getPageCustomersBySalesManOb(request, 1, 5000)
            .flatMap { firstResponse ->
                val data = firstResponse.data
                    ?: return@flatMap Observable.error<Pair<CustomerModel, ArrayList<DistributorModel>>>(IllegalStateException("客户接口未返回汇总数据"))
                // A missing page object counts as one page. For example, pages = 3 queues the
                // first response plus requests for pages 2 and 3, while 1 or 0 leaves the
                // 2..totalPages range empty. A negative count would make the ArrayList capacity
                // throw.
                val totalPages = firstResponse.page?.pages ?: 1
                val observables = ArrayList<Observable<ResponseModel<CustomerModel>>>(totalPages).apply {
                    add(Observable.just(firstResponse))
                    for (page in 2..totalPages) {
                        add(getPageCustomersBySalesManOb(request, page, 5000))
                    }
                }
                // concat subscribes to the page requests one after another, so pages are fetched
                // in sequence and kept in page order, and any failed page fails the whole result.
                Observable.concat(observables)
                    .collectInto(ArrayList<ResponseModel<CustomerModel>>()) { acc, response ->
                        acc.add(response)
                    }
                    .map { responses ->
                        var lastCusId: String? = null
                        // Only back-to-back repeats are removed: a row is skipped when its cusId
                        // equals the last kept id. For example, ids A, B, B, C give A, B, C, but
                        // A, B, A keeps all three. Because lastCusId starts as null, a first row
                        // with a null cusId is skipped.
                        val aggregated = ArrayList<DistributorModel>()
                        responses.forEach { response ->
                            val customerData = response.data ?: return@forEach
                            customerData.datas?.let { list ->
                                list.forEach { customer ->
                                    if (customer.cusId != lastCusId) {
                                        lastCusId = customer.cusId
                                        aggregated.add(customer)
                                    }
                                }
                            }
                        }
                        // The result pairs the first page's summary object with the merged rows
                        // from every page; the summary objects of later pages are not used.
                        data to aggregated
                    }
                    .toObservable()
        }
    }

    // 通过固定id获取简单的可以bind的客户列表
    @JvmStatic
    fun getSimpleCustomerList(userId: String, searchStr: String?, isReturnBind: Boolean?, currentPage: Int): Observable<ResponseModel<List<DistributorModel>>>{
        // Asks for page currentPage with 5000 rows. searchStr and isReturnBind may be null and are
        // passed to the builder as given.
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/getsimplecustomerlist"))
            .params(
                builder()
                    .addDataParam("uId", userId)
                    .addDataParam("isReturnBind", isReturnBind)
                    .addDataParam("cusNameAlias", searchStr)
                    .addPageParam(currentPage, 5000)
                    .build())
            .build()
            .rxJava.observeOn(Schedulers.computation())
            .dataConversion<ResponseModel<List<DistributorModel>>>()
            .toObservable()
    }


    /**
     * 供应商
     */
    @JvmStatic
    @JvmOverloads
    fun getPageSuppliers(current: Int = 1): Observable<ResponseModel<SupplierPageModel>> {
        // Sends supplierId "0" with loadLastDealInfo true and a 5000-row page. Nothing here loops
        // over pages, so callers request later pages by passing current.
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/supplier/getpagesuppliers"))
            .params(
                builder()
                    .addDataParam("supplierId", "0")
                    .addDataParam("loadLastDealInfo", true)
                    .addPageParam(current, 5000)
                    .build())
            .build()
            .rxJava.observeOn(Schedulers.computation())
            .dataConversion<ResponseModel<SupplierPageModel>>()
            .toObservable()
    }

    /**
     * 获取供应商详情
     */
    @JvmStatic
    @JvmOverloads
    fun getSupplierDetail(supplierId: String = "0"): Maybe<SupplierModel> {
        // With the default argument this requests supplierId "0", with the last-deal info flag
        // set.
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/supplier/getsupplierdetail"))
            .params(
                builder()
                    .addDataParam("supplierId", supplierId)
                    .addDataParam("loadLastDealInfo", true)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<SupplierModel>()
    }

    /**
     * 单个客户的基本信息
     */
    fun getDrpDetail(cusId: String? = "0"): Maybe<DistributorModel> {
        // Shares its request with the callback overload through getDrpDetailOb. This form parses
        // on the computation scheduler and leaves any thread switch to the caller.
        return getDrpDetailOb(cusId).rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<DistributorModel>()
    }

    /**
     * In the callback form, execute delivers through OkHttpCallback, so dataConversion and its
     * handleError mapping take no part.
     */
    @JvmStatic
    fun getDrpDetail(cusId: String? = "0", callback: OkHttpCallback<DistributorModel>) {
        getDrpDetailOb(cusId).execute(callback)
    }

    /**
     * Builds the RequestCall without sending it; each caller then chooses rxJava or execute.
     */
    private fun getDrpDetailOb(cusId: String? = "0"): RequestCall {
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/customer/getcustomer"))
            .params(
                builder()
                    .addDataParam("cusId", cusId)
                    .build()
            )
            .build()
    }

    /**
     * 获取分销商的操作日志
     */
    @JvmStatic
    fun getCusLogs(cusId: String? = "0"): Maybe<ArrayList<OrderDetailModel.ActionsBean>> {
        // The response is parsed into a list of OrderDetailModel.ActionsBean, and there is no
        // thread switch after parsing.
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/customer/loadcuslogs"))
            .params(
                builder()
                    .addDataParam("cusId", cusId)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<ArrayList<OrderDetailModel.ActionsBean>>()

    }

    /**
     * 客户等级列表
     */
    @JvmStatic
    fun getCustomerLevels(): Maybe<ArrayList<CustomLevelMsg>> {
        // Sends an empty data payload, and the level list is parsed on the computation scheduler.
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/customerlevel/getcustomerlevels"))
            .params(
                builder()
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<ArrayList<CustomLevelMsg>>()

    }

    /**
     * 保存等级最大欠款
     */
    @JvmStatic
    fun saveMaxAr(request: List<CustomLevelMsg>): Maybe<Any> {
        // The whole list is posted as the data model, not wrapped under a key.
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/customerlevel/savemaxar"))
            .params(
                builder()
                    .addDataModel(request)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<Any>()
    }

    /**
     * 获取等级最大欠款
     */
    @JvmStatic
    fun getMaxAr(
        level: Int,
        callback: OkHttpCallback<HashMap<String, String>>
    ): Unit {
        // level is the only parameter, and the result reaches the callback as a String-to-String
        // map.
        OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/customerlevel/getmaxar"))
            .params(
                builder()
                    .addDataParam("level", level)
                    .build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 设置客户最大欠款
     */
    @JvmStatic
    fun setMaxAr(cusId: String?, maxAr: String?, callback: OkHttpCallback<String>): Unit {
        // Both values are nullable Strings passed as given, so maxAr goes out as text rather than
        // a number.
        OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/customer/setmaxar"))
            .params(
                builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("maxAr", maxAr)
                    .build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 创建供应商
     */
    @JvmStatic
    fun createSupplier(coName: String?, mobile: String?, remark: String?, callback: OkHttpCallback<String>): Unit {
        // coName is sent twice, under alias and under coName, and hasBind is set to true on every
        // call.
        OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/supplier/createsupplier"))
            .params(
                builder()
                    .addDataParam("mobile", mobile)
                    .addDataParam("alias", coName)
                    .addDataParam("remark", remark)
                    .addDataParam("coName", coName)
                    .addDataParam("hasBind", true)
                    .build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 获取基础版变更记录
     */
    @JvmStatic
    fun getContractRecord(callback: OkHttpCallback<ArrayList<VersionRecordModel>>) {
        // The company id is read from UserInfoManager when the call is made rather than taken from
        // an argument.
        OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/getcontractrecord"))
            .params(
                builder()
                .addDataParam("coId", UserInfoManager.getUCoId())
                .build())
            .build()
            .execute(callback)
    }



    /**
     * 清理客户单据信息，结果不做处理
     */
    fun testLoginResetUserInfo() {
        val lognIns = OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/clearncusbillinfo"))
            .params(
                builder()
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<Any>()
        // Subscribes at once with empty handlers, so the result and any error already mapped by
        // dataConversion are ignored, and the returned Disposable is not kept.
        lognIns.subscribe({
        }, {
        })

    }

    /**
     * 获取客户标签
     */
    fun getCustomerLabels(): Maybe<MutableList<CustomerLabelModel>> {
        // Builds one list: the system labels first, each set to isSys = true on the response
        // objects themselves, then the user labels. A null list on either side is skipped.
        return getCustomerLabelsV2()
            .map { customerLabelV2Model ->
                customerLabelV2Model.sysLabels?.forEach {
                    it.isSys = true
                }
                val result: MutableList<CustomerLabelModel> = mutableListOf()
                customerLabelV2Model.sysLabels?.let { labels -> result.addAll(labels) }
                customerLabelV2Model.labels?.let { labels -> result.addAll(labels) }
                result
            }
    }

    /**
     * 获取客户标签
     */
    private fun getCustomerLabelsV2(uId: String = "", isReturnNolabel: Boolean = false, hasSysLabel: Boolean = true, isFilterUserBind: Boolean = false): Maybe<CustomerLabelV2Model> {
        // The defaults ask for system labels with no uId and no filtering by user binding.
        // getCustomerLabels uses all of these defaults, while getUserCustomerLabels passes a uId.
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/getcustomerlabelsv2"))
            .params(
                builder()
                    .addDataParam("uId", uId)
                    .addDataParam("isReturnNolabel", isReturnNolabel)
                    .addDataParam("hasSysLabel", hasSysLabel)
                    .addDataParam("isFilterUserBind", isFilterUserBind)
                    .build()
            )
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<CustomerLabelV2Model>()
    }

    /**
     * 更新客户标签
     * [CustomerLabelModel]
     */
    fun saveCustomerLabel(requestModel: CustomerLabelModel): Maybe<Any> {
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/saveicustomerlabel"))
            .params(builder().addDataModel(requestModel).build())
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<Any>()
    }

    /**
     * 删除客户标签
     */
    fun removeCustomerLabel(requestModel: CustomerLabelModel): Maybe<Any> {
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/removecustomerlabel"))
            .params(builder()
                .addDataParam("id", requestModel.id)
                .build())
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<Any>()
    }

    /**
     * 获取客户标签
     */
    @JvmStatic
    @JvmOverloads
    fun getUserCustomerLabels(uId: String, type: Int = 2): Maybe<ArrayList<CustomerLabelModel>> {
        // type selects the rule: 0 returns every label, 1 returns only the bound system and fixed
        // labels, and any other value, including the default 2, applies the mixed rule below.
        return getCustomerLabelsV2(uId, false, true,false)
            .map {
                val defaultSelectLabels = ArrayList<CustomerLabelModel>()
                val fixLabels = ArrayList<CustomerLabelModel>()

                // The lists are copied, but the label objects are not, so setting isBind further
                // down changes the objects from the response.
                if (!it.sysLabels.isNullOrEmpty()) defaultSelectLabels.addAll(it.sysLabels)
                if (!it.labels.isNullOrEmpty()) fixLabels.addAll(it.labels)

                if (type == 0) {
                    val result: MutableList<CustomerLabelModel> = mutableListOf()
                    result.addAll(defaultSelectLabels)
                    result.addAll(fixLabels)
                    ArrayList(result)
                } else {
                    val result: MutableList<CustomerLabelModel> = mutableListOf()
                    defaultSelectLabels.forEach {
                        // Only isBind == true counts as bound, so a null isBind is treated as
                        // unbound.
                        if (it.isBind != true) return@forEach
                        result.add(it)
                    }

                    if (type == 1) {// 固定标签
                        fixLabels.forEach {
                            if (it.isBind != true) return@forEach
                            result.add(it)
                        }

                    } else {// 混搭
                        val selectedFixLabels: MutableList<CustomerLabelModel> = mutableListOf()
                        fixLabels.forEach {
                            if (it.isBind != true) return@forEach
                            selectedFixLabels.add(it)
                        }

                        // In the mixed rule, when no fixed label is bound: if no system label is
                        // bound either, every system label is marked bound and added, and every
                        // fixed label is then marked bound and appended. For example, system [S1
                        // bound, S2] with fixed [F1, F2] gives [S1, F1, F2], and with nothing
                        // bound the result is [S1, S2, F1, F2], all flagged bound.
                        if (selectedFixLabels.isEmpty()) {// 都没选中
                            if (result.isEmpty()) {
                                defaultSelectLabels.forEach {
                                    it.isBind = true
                                    result.add(it)
                                }
                            }

                            fixLabels.forEach {
                                it.isBind = true
                                result.add(it)
                            }
                        } else {
                            // Otherwise only the bound fixed labels follow the bound system
                            // labels, and unbound labels of both kinds are left out.
                            result.addAll(selectedFixLabels)
                        }
                    }

                    ArrayList(result)
                }
            }
    }

    /**
     * 保存客户标签
     */
    fun saveUserCustomerLabels(uId: String, ids: ArrayList<String>): Maybe<Any> {
        // The ids list is posted as given, with uId naming the user whose labels are saved.
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/saveusercustomerlabels"))
            .params(builder()
                .addDataParam("uId", uId)
                .addDataParam("ids", ids)
                .build())
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<Any>()
    }

    /**
     * 用户未绑定客户
     */
    @JvmStatic
    fun getHideCustomerList(searchStr: String): Maybe<List<DistributorModel>> {
        // searchStr is sent under the key searchText, and the rows are parsed as a plain list with
        // no page wrapper.
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/gethidecustomerlist"))
            .params(builder().addDataParam("searchText", searchStr).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<List<DistributorModel>>()
    }

    /**
     * 扫码添加客户
     */
    @JvmStatic
    fun scanAddCustomer(requestModel: SaveCustomerRequest): Maybe<Any> {
        // Takes the same request model as customerSave but posts to a different path, parses the
        // result as Any and does not switch to the main thread.
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/scanaddcustomer"))
            .params(builder().addDataModel(requestModel).build())
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<Any>()
    }

    /**
     * 保存客户超欠等级
     */
    @JvmStatic
    fun saveCustomerLevel(defaultLevel: String): Maybe<Any> {
        // The default level is sent as a String to the setting path rather than a customer path.
        return OkHttpUtils
            .postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/savecustomerlevel"))
            .params(builder().addDataParam("defaultLevel", defaultLevel).build())
            .build().rxJava
            .observeOn(Schedulers.computation())
            .dataConversion<Any>()
    }
}
