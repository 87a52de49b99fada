/*
 * Wraps the gateway endpoints for a customer's receiver (delivery) addresses, plus one customer
 * mobile lookup. The Rx methods all follow one pattern: build a JSON POST through OkHttpUtils,
 * move to the computation scheduler, convert the Response body with the shared converter factory
 * and a RefParamsType descriptor, and route any error through ParseDataUtils.handleError together
 * with the captured request. The address list is fetched page by page, appending each page to one
 * ArrayList that the recursive chain shares, and that list is emitted once paging stops.
 * parseReceiverAddress and getCustomerMobile instead hand their callback straight to execute and
 * return nothing.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.rxjava.other2Main
import com.tortarel.jht.midappfeaturesmodule.model.request.PageRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.IntellectAddressModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.JvmStatic
import okhttp3.Request
import okhttp3.Response

object CustomerReceiverApi {
    /**
     * 解析收货地址
     * @param address
     * @param callback
     */
    @JvmStatic
    fun parseReceiverAddress(
        address: String,
        callback: OkHttpCallback<IntellectAddressModel>
    ) {
        // The free-text address goes into the data params; the callback receives the parsed
        // IntellectAddressModel or the failure.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerreceiver/parsereceiveraddress"))
            .params(JsonParamsUtils.builder()
                .addDataParam("address", address)
                .build())
            .build()
            .execute(callback)
    }

    /**
     * 启用收货地址，enabled 为 false 时删除
     * @param id
     * @param enabled
     */
    @JvmStatic
    @JvmOverloads
    fun enabled(id: String, enabled: Boolean = false): Maybe<Any> {
        // With the default enabled = false the call becomes a delete, so enabled(id) alone removes
        // the address. In the true branch the sent "enabled" value is therefore always true.
        return if (enabled) {
            // The anonymous subclass is passed to the converter as the target type descriptor for
            // the response body.
            val p = object : RefParamsType<Any>() {}
            // This stays null until a Response reaches map, so a failure before any response
            // arrives is reported to handleError with a null request.
            var request: Request? = null
            OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerreceiver/enabled"))
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("id", id)
                        .addDataParam("enabled", enabled)
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map(object : Function<Response, Any> {
                    override fun apply(o: Response): Any {
                        // The request is stored before conversion, so a conversion failure is
                        // reported with the request attached.
                        request = o.request
                        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                            0, p, request,
                            o, Any::class.java
                        )
                    }
                }).onErrorResumeNext(object : Function<Throwable, MaybeSource<Any>> {
                    override fun apply(it: Throwable): MaybeSource<Any> {
                        // Every upstream throwable, from the network or from conversion, is
                        // replaced by whatever handleError builds from it, and it still ends the
                        // Maybe as an error.
                        return Maybe.error(ParseDataUtils.handleError(it, request))
                    }
                })
        } else {
            return delete(id)
        }

    }

    /**
     * 删除收货地址
     * @param id
     */
    private fun delete(id: String): Maybe<Any> {
        // This uses the same pipeline as the enabled branch, but only the id is sent, to the
        // delete endpoint.
        val p = object : RefParamsType<Any>() {}
        var request: Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerreceiver/delete"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("id", id)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, Any> {
                override fun apply(o: Response): Any {
                    request = o.request
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                        0, p, request,
                        o, Any::class.java
                    )
                }
            }).onErrorResumeNext(object : Function<Throwable, MaybeSource<Any>> {
                override fun apply(it: Throwable): MaybeSource<Any> {
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            })
    }

    /**
     * 获取收货地址
     * @param id
     */
    @JvmStatic
    fun getReceiverAddress(id: String): Maybe<AddressModel> {
        // The descriptor and the class passed at conversion are both AddressModel, so the body is
        // converted into a single address.
        val p = object : RefParamsType<AddressModel>() {}
        var request: Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerreceiver/getreceiveraddress"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("id", id)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, AddressModel> {
                override fun apply(o: Response): AddressModel {
                    request = o.request
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter<AddressModel>(
                        0, p, request,
                        o, AddressModel::class.java
                    )
                }
            }).onErrorResumeNext(object : Function<Throwable, MaybeSource<AddressModel>> {
                override fun apply(it: Throwable): MaybeSource<AddressModel> {
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            })

    }

    /**
     * 获取全部收货地址
     * @param cusId
     */
    @JvmStatic
    fun getReceiverAddressList(cusId: String): Observable<ArrayList<AddressModel>> {
        // A new list is created for each call and mutated by every recursive page step. The final
        // map ignores the last response and emits this list.
        val list = ArrayList<AddressModel>()
        // Paging always starts from page 1.
        return getReceiverAddressList(cusId, 1)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // Switching to the main thread before flatMap means every addAll on the shared
                // list runs on the main thread, one page after another.
                getSubReceiverAddressList(cusId, list, it)
            }
            .map {
                // The list is emitted once, after the recursion has returned its terminal
                // placeholder response.
                list
            }
            .other2Main()
    }

    /**
     * 收集当前页数据，还有下一页时继续请求
     * @param cusId
     * @param list
     * @param response
     * @return
     */
    internal fun getSubReceiverAddressList(
        cusId: String,
        list: ArrayList<AddressModel>,
        response: ResponseModel<List<AddressModel>>
    ): Observable<ResponseModel<List<AddressModel>>> {
        // A missing page descriptor stops paging with an empty placeholder. Pages already
        // collected stay in the list, so if page 1 added 1000 items and page 2 has no page info,
        // the caller still gets those 1000.
        val page = response.page
        if (page == null) {
            return Observable.just(ResponseModel<List<AddressModel>>(0, 0, null, null, null, null))
        }
        val documents = response.data
        // Missing data also ends paging with the same placeholder rather than an error.
        if (documents == null) {
            return Observable.just(ResponseModel<List<AddressModel>>(0, 0, null, null, null, null))
        }
        list.addAll(documents)
        // hasNextPages decides from the page info and this page's items whether to continue. For
        // example, current = 1 requests page 2, whose response re-enters this method with the same
        // list.
        return if (page.hasNextPages(documents)) {
            getReceiverAddressList(cusId, page.current + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    getSubReceiverAddressList(cusId, list, it)
                }
        } else {
            // This placeholder only signals the end. The caller discards its contents and emits
            // the accumulated list instead.
            Observable.just(ResponseModel<List<AddressModel>>(0, 0, null, null, null, null))
        }
    }

    /**
     * 获取收货地址列表
     */
    private fun getReceiverAddressList(
        cusId: String,
        pageIndex: Int = 1
    ): Observable<ResponseModel<List<AddressModel>>> {
        // The descriptor carries the full generic type, while only the raw ResponseModel class is
        // passed at conversion.
        val p = object : RefParamsType<ResponseModel<List<AddressModel>>>() {}
        var request: Request? = null
        // Only enabled addresses are requested, in pages of 1000 starting at pageIndex.
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerreceiver/getreceiveraddresslist"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("cusId", cusId)
                    .addDataParam("enabled", true)
                    .addParam("page", PageRequest(pageIndex, 1000))
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, ResponseModel<List<AddressModel>>> {
                override fun apply(o: Response): ResponseModel<List<AddressModel>> {
                    request = o.request
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter<ResponseModel<List<AddressModel>>>(
                        0, p, request,
                        o, ResponseModel::class.java
                    )
                }
            }).onErrorResumeNext(object : Function<Throwable, MaybeSource<ResponseModel<List<AddressModel>>>> {
                override fun apply(it: Throwable): MaybeSource<ResponseModel<List<AddressModel>>> {
                    // After toObservable, an empty Maybe becomes an Observable that completes
                    // without items, so the flatMap chain emits nothing and no list reaches the
                    // caller.
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            }).toObservable()
    }

    /**
     * The whole AddressModel is sent as the data payload through addDataModel, and the untyped
     * result is converted as Any.
     */
    @JvmStatic
    fun save(addressModel: AddressModel): Maybe<Any> {
        val p = object : RefParamsType<Any>() {}
        var request: Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customerreceiver/save"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(addressModel)
                    .build()
            ).build().rxJava
            .observeOn(Schedulers.computation())
            .map(object : Function<Response, Any> {
                override fun apply(o: Response): Any {
                    request = o.request
                    return OkHttpUtils.getInstance().converterFactory.responseBodyConverter<Any>(
                        0, p, request,
                        o, Any::class.java
                    )
                }
            }).onErrorResumeNext(object : Function<Throwable, MaybeSource<Any>> {
                override fun apply(it: Throwable): MaybeSource<Any> {
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            })
    }

    /**
     * The customer id is sent to the mobile lookup endpoint, and the callback receives the result
     * as a string-to-string map or the failure.
     */
    @JvmStatic
    fun getCustomerMobile(cusId: String, callback: OkHttpCallback<HashMap<String, String>>) {
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/getcustomermobile"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("cusId", cusId)
                    .build()
            )
            .build()
            .execute(callback)
    }
}
