/*
 * Caches the customer clear-account mode fetched by FundApi.getIsInoutSettle and hands it out
 * either directly or through a callback. getNet is the only path that writes the cache from the
 * network, so every successful request refreshes it, whether or not anyone listens for the result.
 * setModel overwrites the cache directly.
 */
package com.tortarel.jht.midappfeaturesmodule.utils

import androidx.lifecycle.LifecycleOwner
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.autoDisposeIo2MainE
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.FundApi
import io.reactivex.rxjava3.core.Observable
import kotlin.jvm.JvmStatic

/**
 * 管理当前客户清账模式的工具类，使用前先提前调用获取
 */
object CustomerClearModelManager {

    /**
     * 清账模式，null表示尚未获取
     */
    private var clearModel: Boolean? = null

    /**
     * 获取清账模式 isNet：尚未获取时是否请求网络
     */
    @JvmStatic
    fun getClearModel(isNet: Boolean = true): Boolean {
        // The request runs in the background and its errors are ignored. This call still returns
        // false while nothing is cached, and only later calls see the fetched value.
        if (clearModel == null && isNet) {
            getNet().subscribe({}, {})
        }
        return clearModel ?: false
    }

    /**
     * 初始化使用
     */
    @JvmStatic
    fun getClearModel(): Boolean {
        return getClearModel(true)
    }

    /**
     * 通用获取模式
     */
    @JvmStatic
    fun getClearModelNet(isNet: Boolean = false, owner: LifecycleOwner? = null, callback: ((Boolean) -> Unit)) {
        // With a cached value and isNet false, the value is replayed without a loading dialog.
        // Otherwise a request is made, and on failure only a toast is shown and the callback never
        // runs. When owner is null, a current activity must exist, because it is asserted
        // non-null.
        if (clearModel != null && !isNet) {
            Observable.just(clearModel!!)
                .autoDisposeIo2MainE(owner ?: ActivityUtils.getCurrentActivity()!!)
                .subscribe { callback.invoke(it) }
        } else {
            getNet().doOnSubscribe {
                DialogJst.startLoading(ActivityUtils.getCurrentActivity())
            }.autoDispose2MainE(owner ?: ActivityUtils.getCurrentActivity()!!).subscribe({
                DialogJst.stopLoading()
                callback.invoke(it)
            }, {
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(it.message ?: "")
            })
        }
    }

    @JvmStatic
    fun getClearModelNet(callback: ((Boolean) -> Unit)) {
        getClearModelNet(false, null, callback)
    }

    /**
     * 通用获取模式
     */
    @JvmStatic
    fun getClearModelNet(isNet: Boolean = false, callback: ((Boolean) -> Unit)) {
        getClearModelNet(isNet, null, callback)
    }

    /**
     * 获取模式
     */
    private fun getNet(): Observable<Boolean> {
        return FundApi.getIsInoutSettle().map {
            clearModel = it
            return@map clearModel!!
        }
    }

    //更新清账模式
    @JvmStatic
    fun setModel(clearModel: Boolean?) {
        // Passing null marks the mode as not yet fetched, so the next getClearModel or
        // getClearModelNet call requests it again.
        CustomerClearModelManager.clearModel = clearModel
    }
}
