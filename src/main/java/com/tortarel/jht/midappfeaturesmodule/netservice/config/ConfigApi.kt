/*
 * Builds the reactive chains that load what the home screen needs after login, and saves customer
 * required-field settings. getLoginData runs five requests through Observable.zip, which waits for
 * one item from each and passes them in argument order to LoginDataCombiner. The two config
 * requests share one pattern: post JSON, map the response on the computation scheduler, and turn
 * failures into parsed errors through a handler that reads the same request holder the mapper
 * fills. Each source has its own myRetryWhen, and the zipped result is wrapped in myRetryWhen
 * again.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.utils.StatUtils
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.rxjava.myRetryWhen
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.AppMenuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref
import okhttp3.Request
import timber.log.Timber

object ConfigApi {

    /**
     * 进入首页前加载配置，主要加载:
     * 1. 处理登陆数据存储
     * 2. 是否允许登陆
     * 3. 加载店铺列表
     * 4. 加载仓库列表
     * 5. 角色权限
     */
    @JvmStatic
    fun getLoginData(): Observable<UserConfigModel> {
        // In test-login mode CustomerApi.testLoginResetUserInfo runs first, before the user id and
        // names are read for StatUtils and for the warehouse request below.
        if (LocalTagManager.getIsTestLogin()) {
            CustomerApi.testLoginResetUserInfo()
        }
        StatUtils.instance.login(
            UserInfoManager.getUId(),
            UserInfoManager.getUName(),
            UserInfoManager.getUCoId(),
            UserInfoManager.getUCoName()
        )
        Timber.tag("123===").e("开始请求")
        // Source order must match the parameter order of LoginDataCombiner: t1 is the basic config
        // and t2 the business config. zip emits only when every source has emitted, and any source
        // error fails the whole chain. Work is subscribed on io and delivered on the Android main
        // thread.
        return (Observable.zip<UserConfigModel, UserConfigModel, List<ShopModel>, List<WareHouseEntity>, List<AppMenuModel>, UserConfigModel>(
            loadConfig(),
            getAppBusConfig(),
            UserApi.loadBindShops(),
            WarehouseApi.getWarehouses(UserInfoManager.getUId()),
            getRoleMenu(),
            LoginDataCombiner
        )).myRetryWhen()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 加载配置信息
     */
    private fun loadConfig(): Observable<UserConfigModel> {
        // 由响应转换记录请求，供错误处理使用
        val request = Ref.ObjectRef<Request>()
        // One holder is shared by the mapper and the error handler. A fresh holder per call keeps
        // separate calls from sharing it. LoadConfigCheck runs after onErrorResumeNext, so its
        // ServerException is not passed through ParseDataUtils.handleError.
        return (
            OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/getapploginconfig"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map(LoadConfigResponseMapper(request, 0, LoadConfigParamsType()))
                .onErrorResumeNext(LoadConfigErrorHandler(request))
                .map(LoadConfigCheck)
                .toObservable()
        ).myRetryWhen()
    }

    /**
     * 加载业务配置
     */
    private fun getAppBusConfig(): Observable<UserConfigModel> {
        // Same chain as loadConfig but without a check step, so no login rule is applied to the
        // business config.
        val request = Ref.ObjectRef<Request>()
        return (
            OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/getappbusconfig"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .map(AppBusConfigResponseMapper(request, 0, AppBusConfigParamsType()))
                .onErrorResumeNext(AppBusConfigErrorHandler(request))
                .toObservable()
        ).myRetryWhen()
    }

    /**
     * 获取角色菜单
     */
    private fun getRoleMenu(): Observable<List<AppMenuModel>> {
        // The menu request is retried on its own first. Only a successful list reaches
        // RoleMenuFilter, which also stores it.
        return (
            MenuApi.getUserAppMenu("0")
                .toObservable()
        ).myRetryWhen()
            .map(RoleMenuFilter)
    }


    /**
     * 保存必填字段设置
     */
    fun saveCusRequiredFields(map: Map<String, Boolean>): Maybe<Any> {
        // Unlike the login chain, this has no myRetryWhen and does not switch back to the main
        // thread, so callers choose where to observe. The map becomes the data model of the JSON
        // body.
        val request = Ref.ObjectRef<Request>()
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/setting/savecusrequiredfields"))
            .params(
                JsonParamsUtils.builder()
                    .addDataModel(map)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .map(SaveCusRequiredFieldsResponseMapper(request, 0, SaveCusRequiredFieldsParamsType()))
            .onErrorResumeNext(SaveCusRequiredFieldsErrorHandler(request))
    }
}
