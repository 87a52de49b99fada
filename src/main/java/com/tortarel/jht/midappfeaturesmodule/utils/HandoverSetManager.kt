/*
 * Caches the handover settings loaded by HandoverApi.getGoodsHandSetting and passes them to
 * callbacks. The model is held through a SoftReference, so the garbage collector may clear it
 * under memory pressure, after which the next call loads it again.
 */
package com.tortarel.jht.midappfeaturesmodule.utils

import androidx.lifecycle.LifecycleOwner
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverSetModel
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi
import java.lang.ref.SoftReference
import kotlin.jvm.JvmStatic

/**
 * 管理交接设置的工具类，使用前先提前调用获取
 */
object HandoverSetManager {

    private var mModel: SoftReference<HandoverSetModel>? = null

    /**
     * 获取mModel
     */
    @JvmStatic
    @JvmOverloads
    fun getClearModelNet(owner: LifecycleOwner? = null, callback: ((HandoverSetModel) -> Unit)) {
        // A cached model is delivered synchronously on the caller's thread with no loading dialog.
        // On a failed request, only a toast is shown and the callback never runs.
        if (mModel != null && mModel!!.get() != null) {
            callback.invoke(mModel!!.get()!!)
        } else {
            HandoverApi
                .getGoodsHandSetting()
                .doOnSubscribe { DialogJst.startLoading(ActivityUtils.getCurrentActivity()) }
                .autoDispose2MainE(owner ?: ActivityUtils.getCurrentActivity()!!).subscribe({
                    mModel = SoftReference(it)
                    DialogJst.stopLoading()
                    callback.invoke(it)
                }, {
                    DialogJst.stopLoading()
                    ToastUtil.getInstance().showToast(it.message ?: "")
                })
        }
    }

    @JvmStatic
    fun updateModel(model: HandoverSetModel?) {
        // Passing null stores an empty reference, so the next call fetches again.
        mModel = SoftReference(model)
    }

}
