/*
 * Calls three gateway menu endpoints by POST. The two Maybe methods move to the computation
 * scheduler and turn the OkHttp response into model lists through the shared converter factory.
 * The save method reports only through its callback. In each Maybe pipeline, the map step saves
 * the response's request in a local variable so the error handler can pass it to
 * ParseDataUtils.handleError.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import androidx.core.util.Pair

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.AppMenuModel
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.MenuGroupModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

import okhttp3.Request

object MenuApi {

    /**
     * 获取用户自有应用
     *
     * @param userId 用户id
     */
    @JvmStatic
    fun getUserAppMenu(userId: String): Maybe<List<AppMenuModel>> {
        // Stays null if the call fails before any response reaches map, so handleError then gets a
        // null request.
        var request: Request? = null
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/menu/getuserappmenu"))
            .params(JsonParamsUtils.builder()
                .addParam("data", userId)
                .build()).build().rxJava
            .observeOn(Schedulers.computation()).map { response ->
                val localRequest = response.request
                // Stored before conversion so a converter exception still has its request when the
                // error handler runs.
                request = localRequest
                // The anonymous RefParamsType subclass keeps the full generic type
                // List<AppMenuModel> at runtime, which List::class.java alone cannot express.
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter<List<AppMenuModel>>(0, object : RefParamsType<List<AppMenuModel>>() {}, localRequest, response, List::class.java)
            }.onErrorResumeNext(Function {
                // Every upstream error, network or conversion, is replaced by what handleError
                // builds.
                return@Function Maybe.error(ParseDataUtils.handleError(it, request))
            })
    }

    /**
     * 提交用户菜单配置（勾选的取消和新增的菜单）
     * @param userId 用户id
     * @param list 勾选的取消和新增的菜单
     */
    @JvmStatic
    fun saveUserMenu(userId: String, list: Pair<List<String>, List<String>>, callback: OkHttpCallback<String>) {
        // list.first is sent as open and list.second as close, so callers must order the pair that
        // way.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/menu/saveusermenupower"))
            .params(JsonParamsUtils.builder()
                .addDataParam("uId", userId)
                .addDataParam("open", list.first)
                .addDataParam("close", list.second)
                .build()).build().execute(callback)
    }

    /**
     * 加载版本菜单
     */
    @JvmStatic
    fun loadVersionMenu(): Maybe<ArrayList<MenuGroupModel>> {
        var request: Request? = null
        // Sends an empty params body; the rest follows getUserAppMenu, targeting
        // ArrayList<MenuGroupModel>.
        return OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/menu/loadversionmenu"))
            .params(JsonParamsUtils.builder()
                .build()).build().rxJava
            .observeOn(Schedulers.computation()).map { response ->
                val localRequest = response.request
                request = localRequest
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter<ArrayList<MenuGroupModel>>(0, object : RefParamsType<ArrayList<MenuGroupModel>>() {}, localRequest, response, ArrayList::class.java)
            }.onErrorResumeNext(Function {
                return@Function Maybe.error(ParseDataUtils.handleError(it, request))
            })
    }
}
