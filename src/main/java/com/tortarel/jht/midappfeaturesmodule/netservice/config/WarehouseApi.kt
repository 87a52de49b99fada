/*
 * Wraps the gateway's warehouse endpoints as static calls. getWarehouses, getDiaoBaoWarehouses,
 * getPanDianWarehouses and bindWareHouse all follow one chain. Each posts a JSON body from
 * JsonParamsUtils and switches to the computation scheduler. The shared converter factory then
 * turns the Response into the type captured by an anonymous RefParamsType. Any error passes
 * through ParseDataUtils.handleError along with the Request saved during conversion. getWarehouses
 * also caches the current user's list in WarehouseManager, while the other three methods hand the
 * request to execute, which reports the result to the caller's OkHttpCallback.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.alibaba.fastjson.JSONObject
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

object WarehouseApi {
    /**
     * 获取用户仓库
     */
    @JvmStatic
    fun getWarehouses(uid: String): Observable<List<WareHouseEntity>> {
        // 请求在转换时记录，出错时交给错误处理
        var request: Request? = null
        // request stays null if the call fails before a Response reaches the first map, so
        // handleError can receive a null request.
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/warehouse/getwarehouses"))
            .params(JsonParamsUtils.builder()
                .addDataParam("userId", uid).build())
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(
                object : Function<Response, List<WareHouseEntity>> {
                    // Anything thrown from apply becomes an onError signal, which the
                    // onErrorResumeNext below then catches.
                    @Throws(ResponseException::class, ServerException::class, IOException::class)
                    override fun apply(it: Response): List<WareHouseEntity> {
                        // Saved before converting, so the request is still available to the error
                        // handler when the conversion step throws.
                        request = it.request
                        // Declared as an anonymous subclass so that List<WareHouseEntity> is kept
                        // in its generic superclass signature, which the converter gets in
                        // addition to the raw MutableList class.
                        val paramsType: IRefParamsType =
                            object : RefParamsType<List<WareHouseEntity>>() {}
                        return OkHttpUtils.getInstance().converterFactory.
                        responseBodyConverter(0, paramsType, it.request, it,
                            MutableList::class.java) as List<WareHouseEntity>
                    }
                })
            .onErrorResumeNext(object :
                Function<Throwable,
                        MaybeSource<out  List<WareHouseEntity>>> {
                // Replaces every upstream error, whether from the network or from conversion, with
                // the error built by handleError, so subscribers never see the raw throwable.
                override fun apply(it: Throwable): MaybeSource<out  List<WareHouseEntity>> {
                    return Maybe.error(ParseDataUtils.handleError(it, request))
                }
            })
            .map(object : Function<List<WareHouseEntity>, List<WareHouseEntity>> {
                override fun apply(it: List<WareHouseEntity>): List<WareHouseEntity> {
                    // Only the logged-in user's non-empty list is cached. If uid is "A" while the
                    // current user is "B", or if the list is empty, the list passes through and
                    // WarehouseManager is not touched.
                    if (uid == UserInfoManager.getUId() && !it.isNullOrEmpty()) {
                        // 当前用户的仓库数据就保存下
                        WarehouseManager.updateWareHouseList(it)
                    }
                    // The same list is returned whether or not it was cached, so the cache step
                    // never changes what subscribers receive.
                    return it
                }
            })
            .toObservable()
    }

    /**
     * 获取验证码
     */
    @JvmStatic
    fun getWmsMobileCode(mobile: String, callback: OkHttpCallback<String?>) {
        // Callback-based rather than Rx, so the result and any failure reach the caller only
        // through callback and no errors pass through handleError here.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/warehouse/sendmobilecode"))
            .params(JsonParamsUtils.builder().addDataParam("mobile", mobile).build())
            .build()
            .execute(callback)
    }

    /**
     * 开通仓储
     */
    @JvmStatic
    fun openMultipleWarehouse(wareHouse: WareHouseEntity, callback: OkHttpCallback<String?>) {
        // Sends the account fields (name, mobile, password, VerificationCode) together with the
        // contact and address fields. No coId is sent, unlike modifyMultipleWarehouse.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/warehouse/openmultiplewarehouse"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("name", wareHouse.wmsCoName)
                    .addDataParam("mobile", wareHouse.mobile)
                    .addDataParam("password", wareHouse.password)
                    .addDataParam("VerificationCode", wareHouse.VerificationCode)
                    .addDataParam("warehousePerson", wareHouse.warehousePerson)
                    .addDataParam("warehousePhone", wareHouse.warehousePhone)
                    .addDataParam("warehouseState", wareHouse.warehouseState)
                    .addDataParam("warehouseCity", wareHouse.warehouseCity)
                    .addDataParam("warehouseDistrict", wareHouse.warehouseDistrict)
                    .addDataParam("warehouseAddress", wareHouse.warehouseAddress).build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 修改开仓信息
     */
    @JvmStatic
    fun modifyMultipleWarehouse(wareHouse: WareHouseEntity, callback: OkHttpCallback<String?>) {
        // coId selects the record to change. mobile, password and VerificationCode are not sent,
        // so this call cannot update them.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/warehouse/modifymultiplewarehouse"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("coId", wareHouse.wmsCoId)
                    .addDataParam("name", wareHouse.wmsCoName)
                    .addDataParam("warehousePerson", wareHouse.warehousePerson)
                    .addDataParam("warehousePhone", wareHouse.warehousePhone)
                    .addDataParam("warehouseState", wareHouse.warehouseState)
                    .addDataParam("warehouseCity", wareHouse.warehouseCity)
                    .addDataParam("warehouseDistrict", wareHouse.warehouseDistrict)
                    .addDataParam("warehouseAddress", wareHouse.warehouseAddress).build()
            )
            .build()
            .execute(callback)
    }

    /**
     * 获取调拨仓库列表
     */
    fun getDiaoBaoWarehouses(): Maybe<ArrayList<WareHouseEntity>> {
        // Same conversion and error chain as getWarehouses, but with no caching. The Maybe is
        // returned directly, so at most one list or one error arrives.
        var request: Request? = null
        // isOwner is sent as the string "false" inside a map passed to addDataModel, not as a
        // boolean through addDataParam.
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/allocate/getwarehouses"))
                .params(
                        JsonParamsUtils.builder().addDataModel(hashMapOf("isOwner" to "false")).build()
                )
                .build()
                .getRxJava()
                .observeOn(Schedulers.computation())
                .map(object : Function<Response, ArrayList<WareHouseEntity>> {
                    // Declared checked exceptions surface as onError and are handled by the
                    // onErrorResumeNext below.
                    @Throws(ResponseException::class, ServerException::class, IOException::class)
                    override fun apply(it: Response): ArrayList<WareHouseEntity> {
                        // Stored for handleError; stays null when the request fails before any
                        // Response arrives.
                        request = it.request
                        val type: IRefParamsType =
                            object : RefParamsType<ArrayList<WareHouseEntity>>() {}
                        // The anonymous RefParamsType keeps ArrayList<WareHouseEntity> for the
                        // converter, and ArrayList::class.java is passed as the raw class.
                        return OkHttpUtils.getInstance().converterFactory
                            .responseBodyConverter(0, type, it.request, it, ArrayList::class.java) as ArrayList<WareHouseEntity>
                    }
                })
                .onErrorResumeNext(object : Function<Throwable, MaybeSource<out ArrayList<WareHouseEntity>>> {
                    override fun apply(it: Throwable): MaybeSource<out ArrayList<WareHouseEntity>> {
                        // Every error leaves the chain as the one produced by handleError, built
                        // with the request saved above.
                        return Maybe.error(ParseDataUtils.handleError(it, request))
                    }
                })
    }

    /**
     * 获取盘点仓库
     */
    fun getPanDianWarehouses(): Maybe<ArrayList<WareHouseEntity>> {
        // The request is built when this method is called, so the user id is read from
        // UserInfoManager at that moment, not when the Maybe is subscribed.
        var request: Request? = null
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/warehouse/getmainwmswarehouses"))
                .params(
                        JsonParamsUtils.builder().addDataParam(
                                "userId", UserInfoManager.getUId()
                        ).build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map(object : Function<Response, ArrayList<WareHouseEntity>> {
                    // Checked exceptions thrown while converting become onError for the handler
                    // below.
                    @Throws(ResponseException::class, ServerException::class, IOException::class)
                    override fun apply(it: Response): ArrayList<WareHouseEntity> {
                        // Kept so the error branch can pass the originating request to
                        // handleError.
                        request = it.request
                        val type: IRefParamsType =
                            object : RefParamsType<ArrayList<WareHouseEntity>>() {}
                        // The result is cast to ArrayList<WareHouseEntity>, with the element type
                        // taken from the RefParamsType subclass above.
                        return OkHttpUtils.getInstance().converterFactory
                            .responseBodyConverter(0, type, it.request, it, ArrayList::class.java) as ArrayList<WareHouseEntity>
                    }
                })
                .onErrorResumeNext(object : Function<Throwable, MaybeSource<out ArrayList<WareHouseEntity>>> {
                    // Like the other Rx methods here, every failure is rewrapped through
                    // handleError, and no list is cached.
                    override fun apply(it: Throwable): MaybeSource<out ArrayList<WareHouseEntity>> {
                        return Maybe.error(ParseDataUtils.handleError(it, request))
                    }
                })
    }

    /**
     * Passes the whole JSONObject to addDataModel, so the caller decides which fields are sent.
     * The response is converted to Any, so subscribers get an untyped value.
     */
    @JvmStatic
    fun bindWareHouse(json: JSONObject): Maybe<Any> {
        // Null until a Response reaches map. Failures earlier in the chain reach handleError with
        // a null request.
        var request: Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/warehouse/bindwarehouse")).params(JsonParamsUtils.builder().addDataModel(json).build()).build().rxJava.observeOn(Schedulers.computation()).map(object : Function<Response, Any> {
            @Throws(ResponseException::class, ServerException::class, IOException::class)
            override fun apply(it: Response): Any {
                // Captured so the error handler below can report which request failed.
                request = it.request
                // The type argument is Any?, so the converter receives no concrete model type
                // beyond Any::class.java.
                val paramsType: IRefParamsType = object : RefParamsType<Any?>() {}
                return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(0, paramsType,
                        it.request, it, Any::class.java) as Any
            }
        }).onErrorResumeNext(object : Function<Throwable, MaybeSource<out Any>> {
            override fun apply(it: Throwable): MaybeSource<out Any> {
                // Same error mapping as the other Rx calls, so bind failures look the same as list
                // failures to subscribers.
                return Maybe.error(ParseDataUtils.handleError(it, request))
            }
        })
    }
}
