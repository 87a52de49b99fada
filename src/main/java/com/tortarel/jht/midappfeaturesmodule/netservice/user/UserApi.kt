/*
 * Wraps user, customer-binding, payment, shop and message endpoints as POST requests built with
 * OkHttpUtils.postString(), each URL built by ApiUrlConstant.getWangGuanUrl and each body by
 * JsonParamsUtils. Methods come in two shapes: reactive ones take the request's rxJava Maybe,
 * switch to the computation scheduler and decode the body through the private convertResponse
 * extension; callback ones pass an OkHttpCallback to execute and return nothing. getMsg also keeps
 * a time watermark in JustSP: it sends the stored time, moves it forward to the newest message
 * time, and stores the messages in the local Room database. The object has no fields, so no state
 * is shared between calls apart from that stored watermark.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import android.text.TextUtils

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.rxjava.myRetryWhen
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentListModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopPModel
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.CollectionSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.msg.MessageResponse
import com.tortarel.jht.midappfeaturesmodule.model.response.set.ShopPayAccountModel
import com.tortarel.jht.midappfeaturesmodule.model.response.user.PayAccountsIncludeShopModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlin.jvm.JvmStatic

import okhttp3.Request
import okhttp3.Response

import timber.log.Timber

object UserApi {

    /**
     * 把响应转换成 T，出错时交给 ParseDataUtils 处理
     */
    private inline fun <reified T> Maybe<Response>.convertResponse(): Maybe<T> {
        // The anonymous subclass is created inside an inline reified function, so its generic
        // superclass records the concrete T with its type arguments, for example
        // ArrayList<PaymentModel>, not just the erased class that T::class.java gives.
        val type: IRefParamsType = object : RefParamsType<T>() {}
        // Both lambdas capture this variable. map stores the request of the response it receives
        // so that onErrorResumeNext can pass it to handleError. If the upstream fails before any
        // response arrives, it is still null at that point.
        var request: Request? = null
        // An exception thrown by the converter inside map becomes an error signal, so parse
        // failures reach the same onErrorResumeNext as network failures.
        return map<T> {
            request = it.request
            OkHttpUtils.getInstance().converterFactory
                .responseBodyConverter(0, type, request, it, T::class.java)
        }.onErrorResumeNext {
            // Every error, from the network or from decoding, is replaced by whatever
            // ParseDataUtils.handleError builds from it and the captured request. Subscribers see
            // that error, never the raw one.
            Maybe.error<T>(ParseDataUtils.handleError(it, request))
        }
    }

    /**
     * 真，绑定客户，假，取消绑定客户
     * */
    @JvmStatic
    fun bindUnbindCustomer(
        isBind: Boolean,
        userId: String,
        cusIds: List<String>
    ): Maybe<Any> {
        // Binding goes through bindCustomer without isBindAll, so that argument keeps its null
        // default.
        return if (isBind) {
            bindCustomer(userId, cusIds)
        } else {
            unbindCustomer(userId, cusIds)
        }
    }

    /**
     * 绑定客户
     * */
    @JvmStatic
    fun bindCustomer(userId: String, cusIds: List<String>? = null, isBindAll: Boolean? = null):
            Maybe<Any> {

        // No @JvmOverloads here, so Java callers see only the full three-argument signature even
        // though the last two parameters have Kotlin defaults.
        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/bindcustomer"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("userId", userId)
                        .addDataParam("cusIds", cusIds)
                        .addDataParam("isBindAll", isBindAll)
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<Any>()
    }

    /**
     * 不管是一个客户，还是多个客户都是这个接口
     * */
    private fun unbindCustomer(userId: String, cusIds: List<String>): Maybe<Any> {
        // Same request shape as bindCustomer but without isBindAll. Because it is private, it is
        // reached only through bindUnbindCustomer with isBind false.
        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/unbindcustomer"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("userId", userId)
                        .addDataParam("cusIds", cusIds)
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<Any>()
    }

    /**
     * Sends an empty data object and decodes a PaymentModel list. The map step below runs only
     * after a successful decode, so it never sees a request or parse error.
     */
    @JvmStatic
    fun getPayment(): Maybe<ArrayList<PaymentModel>> {

        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/getpayment"
                    )
                )
                .params(
                    JsonParamsUtils.builder()

                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<ArrayList<PaymentModel>>()
                // An empty payment list reaches subscribers as an error.
                .map(EmptyPaymentCheck)
    }

    @JvmStatic
    @JvmOverloads
    fun getPayment(
        uId: String,
        includeBalance: Boolean = true,
        includeWS: Boolean = false,
        includeHF: Boolean = false
    ): Maybe<PaymentListModel> {
        return OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/user/getcompanypayment"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("uId", uId)
                    .addDataParam("includeBalance", includeBalance)
                    .addDataParam("includeWS", includeWS)
                    .addDataParam("includeHF", includeHF)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .convertResponse<PaymentListModel>()
    }

    /**
     * Callback style. The outcome reaches only the callback passed to execute, and the body always
     * carries all three fields.
     */
    @JvmStatic
    fun bindPayment(
        uId: String,
        isOnlyUseArrears: Boolean,
        key: ArrayList<String>,
        callback: OkHttpCallback<String>
    ) {
        OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "/webapi/jht/api/user/bindpayment"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("uId", uId)
                        .addDataParam("isOnlyUseArrears", isOnlyUseArrears)
                        .addDataParam("key", key)
                        .build()
                )
                .build()
                .execute(callback)
    }

    @JvmStatic
    @JvmOverloads
    fun getUsers(enabled: Boolean? = null): Maybe<ArrayList<UserModel>> {
        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/getusers"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("enabled", enabled)
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<ArrayList<UserModel>>()
    }

    fun getUsersOb(): io.reactivex.rxjava3.core.Observable<ArrayList<UserModel>> {
        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/getusers"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("enabled", true)
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<ArrayList<UserModel>>()
                .toObservable()
                .myRetryWhen()
    }

    @JvmStatic
    fun saveUser(userModel: UserModel, callback: OkHttpCallback<String>) {
        // The body is built in steps because which fields are sent depends on the model's state.
        val builder = JsonParamsUtils.builder()

        builder.addDataParam("loginId", userModel.loginId)
                .addDataParam("name", userModel.name)
                .addDataParam("mobile", userModel.mobile)

        // The password is added only when it is non-null and non-empty, so saving with a blank
        // password leaves the field out of the request.
        if (!TextUtils.isEmpty(userModel.password)) {
            builder.addDataParam("password", userModel.password)
        }

        // Only an existing user, where isAddUser is false, gets uId, roles, enabled and the
        // visibility flags. A new user sends loginId, name, mobile and the optional password only.
        if (!userModel.isAddUser) {
            // Roles are sent as one comma-joined string. For example ["a","b"] becomes "a,b", and
            // an empty role list becomes an empty string.
            val join = userModel.roles.joinToString(",")
            builder.addDataParam("uId", userModel.id)
                    .addDataParam("roles", join)
                    .addDataParam("enabled", userModel.enabled)


            // For each of these three nullable flags, addDataParam is not called at all when the
            // value is null.
            userModel.isAllow?.let {
                builder.addDataParam("isAllow", userModel.isAllow)
            }
            userModel.isShowSalePrice?.let {
                //是否显示销售金额
                builder.addDataParam("isShowSalePrice", userModel.isShowSalePrice)
            }
            userModel.isShowProductSupplier?.let {
                //是否展示商品供应商
                builder.addDataParam("isShowProductSupplier", userModel.isShowProductSupplier)
            }
            // Unlike the three flags above, these two are added unconditionally for every existing
            // user.
            builder.addDataParam("isShowOwnerOrder", userModel.showOwnerOrder)
            builder.addDataParam("isShowCusMobile", userModel.isShowCusMobile)
        }

        OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/saveuser"
                    )
                )
                .params(
                    builder.build()
                )
                .build()
                .execute(callback)
    }

    /**
     * The id is added with addParam under the key "data", not through addDataParam as the other
     * requests here do.
     */
    @JvmStatic
    fun removeUser(userId: String, coId: String, callback: OkHttpCallback<String>) {
        OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/removeuser"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addParam("data", userId)
                        .build()
                )
                .build()
                .execute(callback)
    }


    /**
     * Decodes a ShopPModel, turns it into List<ShopModel> with LoadBindShopsMapper, and then
     * converts the Maybe to an Observable for callers that expect one.
     */
    @JvmStatic
    fun loadBindShops(): Observable<List<ShopModel>> {
        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/loadbindjhtshops"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<ShopPModel>()
                .map(LoadBindShopsMapper)
                .toObservable()
    }

    fun getShops(): Maybe<ArrayList<ShopModel>> {

        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/getshops"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<ArrayList<ShopModel>>()
    }

    /**
     * Reads the setting that setJhtChooseCusType writes, sending an empty data object.
     */
    @JvmStatic
    fun getJhtChooseCusType(callback: OkHttpCallback<String>) {
        OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/getjhtchoosecustype"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .build()
                )
                .build()
                .execute(callback)
    }

    /**
     * The caller-supplied string is passed whole to addDataModel, so the caller must already have
     * it in the form the data model expects.
     */
    @JvmStatic
    fun setJhtChooseCusType(request: String, callback: OkHttpCallback<String>) {
        OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/setjhtchoosecustype"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataModel(request)
                        .build()
                )
                .build()
                .execute(callback)
    }

    /**
     * Decodes the same list type as getPayment() but without the extra map step, so an empty list
     * arrives here as a normal success.
     */
    @JvmStatic
    fun loadCompanyPayment(): Maybe<ArrayList<PaymentModel>> {

        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "/webapi/jht/api/user/loadcompanypayment"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<ArrayList<PaymentModel>>()

    }

    /**
     * Both arguments are optional and both are always passed to the builder, which lets one call
     * delete a single key, a list of keys, or both.
     */
    fun delPayment(key: String? = null, keys: ArrayList<String>? = null): Maybe<Any> {
        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "/webapi/jht/api/user/delpayment"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("key", key)
                        .addDataParam("keys", keys)
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<Any>()
    }

    /**
     * name and payment are required, while key has a default value.
     */
    fun setPayment(key: String? = "", name: String, payment: String): Maybe<Any> {
        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "/webapi/jht/api/user/setpayment"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("key", key)
                        .addDataParam("name", name)
                        .addDataParam("payment", payment)
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<Any>()
    }

    /**
     * The callback is typed with CollectionSettingModel, so decoding into that model happens on
     * the callback path rather than through convertResponse.
     */
    @JvmStatic
    fun loadPayTypeSetting(
        callback: OkHttpCallback<CollectionSettingModel>
    ) {
        OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/loadpaytypesetting"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .build()
                )
                .build()
                .execute(callback)
    }

    /**
     * Sends the chosen payType as the only data field and reports the result through the callback.
     */
    @JvmStatic
    fun setPayTypeSetting(payType: String, callback: OkHttpCallback<String>) {
        OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/setpaytypesetting"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("payType", payType)
                        .build()
                )
                .build()
                .execute(callback)
    }

    /**
     * Sends the given url string as the only data field; the outcome goes to the callback.
     */
    @JvmStatic
    fun setSupplierPaymentCode(url: String, callback: OkHttpCallback<String>) {
        OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/setsupplierpaymentcode"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("url", url)
                        .build()
                )
                .build()
                .execute(callback)
    }

    /**
     * isSaleAr  true 销售   false 出入库
     */
    fun setPreArValueType(index: String, isSaleAr: Boolean, callback: OkHttpCallback<String>) {
        // isSaleAr selects one of two endpoints. For example false selects setinoutprearvaluetype.
        // index is sent as the whole data model.
        val url = if (isSaleAr) "webapi/jht/api/user/setprearvaluetype" else "webapi/jht/api/user/setinoutprearvaluetype"
        OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(url)
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataModel(index)
                        .build()
                )
                .build()
                .execute(callback)
    }

    /**
     * isSaleAr  true 销售   false 出入库
     */
    fun getPreArValueType(isSaleAr: Boolean, callback: OkHttpCallback<String>) {
        // The read side of setPreArValueType, using the same isSaleAr choice between the two
        // endpoints.
        val url = if (isSaleAr) "webapi/jht/api/user/getprearvaluetype" else "webapi/jht/api/user/getinoutprearvaluetype"
        OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(url)
                )
                .params(
                    JsonParamsUtils.builder()
                        .build()
                )
                .build()
                .execute(callback)
    }

    /**
     * 获取操作日志
     */
    fun getUserLogs(uId: String): Maybe<ArrayList<OrderDetailModel.ActionsBean>> {
        // The log entries are decoded into OrderDetailModel.ActionsBean items.
        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/getuserlogs"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("uId", uId)
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<ArrayList<OrderDetailModel.ActionsBean>>()
    }

    /**
     * 获取店铺收款账户的数据
     */
    fun getShopPayAccounts(): Maybe<ArrayList<ShopPayAccountModel>> {
        // isFilterBind is always sent as true; callers cannot change it.
        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/getshoppayaccounts"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("isFilterBind", true)
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<ArrayList<ShopPayAccountModel>>()
    }

    /**
     * payment  收款方式
     * payeeName 收款人名称,
     * afId  店铺收款账户主键
     */
    fun saveShopPayAccounts(afId: String, shopId: String, payment: String, account: String, payeeName: String, faId: String): Maybe<Any> {
        // All six values are required non-null strings and are sent together. afId and faId are
        // distinct fields.
        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/saveshoppayaccount"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("afId", afId)
                        .addDataParam("payment", payment)
                        .addDataParam("account", account)
                        .addDataParam("payeeName", payeeName)
                        .addDataParam("faId", faId)
                        .addDataParam("shopId", shopId)
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<Any>()
    }

    /**
     * 获取所有的店铺收款账户以及店铺列表
     */
    fun getPayAccountsIncludeShop(): Maybe<List<PayAccountsIncludeShopModel>> {
        // Sends the same fixed isFilterBind=true flag as getShopPayAccounts and decodes a list of
        // PayAccountsIncludeShopModel.
        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/getpayaccountsincludeshop"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("isFilterBind", true)
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<List<PayAccountsIncludeShopModel>>()
    }

    /**
     * 获取消息
     */
    @JvmStatic
    fun getMsg(): Maybe<MessageResponse> {
        // The watermark is read when getMsg() is called, not when the Maybe is subscribed. The
        // same value is sent as beginDate and used below as the starting maximum.
        val msgLastTime = JustSP.getInstance().msgLastTime
        return OkHttpUtils.postString()
            .url(
                ApiUrlConstant.getWangGuanUrl(
                    "webapi/jht/api/user/getmsg"
                )
            )
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("beginDate", msgLastTime)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .convertResponse<MessageResponse>()
            .map {
                // This map runs on the computation scheduler, after convertResponse has decoded
                // the body successfully.
                Timber.tag("updateMessage").d("success")
                // When msg is null, all the bookkeeping is skipped and the response passes through
                // unchanged.
                if (it.msg != null) {
                    try {
                        // A new SimpleDateFormat is created on each emission, so no formatter
                        // instance is shared between threads. The same pattern is used to parse
                        // the watermark, write it back, and build the deletion cutoff.
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                        // A null or empty watermark falls back to a fixed literal, so parsing
                        // always has a starting value.
                        var time: Date = dateFormat.parse(
                            if (msgLastTime.isNullOrEmpty()) {
                                "2019-01-01 00:00:00.999"
                            } else {
                                msgLastTime
                            }
                        )
                        // Each message is tagged with the current user id, and time ends as the
                        // latest of the stored watermark and all message times. For example,
                        // stored 10:00:00.000 with messages at 09:59 and 10:05 gives 10:05.
                        it.msg.forEach { msg ->
                            msg.uid = UserInfoManager.getUId()
                            val date = StringUtil.Str2Date(msg.time)
                            if (date.time > time.time) {
                                time = date
                            }
                        }
                        // The new watermark is written before the insert, so if the insert or
                        // delete below throws, the watermark has already moved forward.
                        JustSP.getInstance().msgLastTime = dateFormat.format(time)

                        //保存本次最新消息
                        DbUtils.getInstance().msgDao.insert(*it.msg.toTypedArray())
                        //删除一个月前的消息
                        val instance = Calendar.getInstance()
                        // The cutoff is computed from the current time, and Calendar.add handles
                        // short months by clamping the day. For example the 31st moved back into a
                        // 30-day month becomes the 30th.
                        instance.time = Date()
                        instance.add(Calendar.MONTH, -1)
                        DbUtils.getInstance().msgDao.deleteByTime(dateFormat.format(instance.time))
                    } catch (e: Exception) {
                        // Any exception from parsing, insert or delete is logged and sent to the
                        // crash reporter, then swallowed, so the subscriber still receives the
                        // response.
                        Timber.tag("123===").e(e)
                        CrashReport.postCatchedException(Throwable("room数据库 消息保存删除数据：", e))
                    }
                }
                // The same MessageResponse is emitted, now carrying the uid set on each message.
                it
            }
    }

    /**
     * 删除店铺账户
     */
    fun delShopPayAccount(afId: String): Maybe<Any> {
        // Deletes one shop payment account by its afId and emits the decoded result as Any.
        return OkHttpUtils.postString()
                .url(
                    ApiUrlConstant.getWangGuanUrl(
                        "webapi/jht/api/user/deleteshoppayaccount"
                    )
                )
                .params(
                    JsonParamsUtils.builder()
                        .addDataParam("afId", afId)
                        .build()
                )
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .convertResponse<Any>()
    }

}
