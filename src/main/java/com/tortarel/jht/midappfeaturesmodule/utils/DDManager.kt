/*
 * Sends a login authorization request through the DD share API, creating the API object on first
 * use and keeping it in a process-wide singleton. unRegisterDd drops that object, so the next
 * login builds a new one from the context it is given.
 */
package com.tortarel.jht.midappfeaturesmodule.utils

import android.content.Context
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
import com.android.dingtalk.share.ddsharemodule.IDDShareApi
import com.android.dingtalk.share.ddsharemodule.message.SendAuth
import com.tortarel.jht.basemodule.utils.ToastUtil
import kotlin.jvm.JvmStatic

class DDManager private constructor() {
    private var mApi: IDDShareApi? = null
    /**
     *  释放IDDShareApi实例
     */
    fun unRegisterDd() {
        mApi = null
    }

    /**
     * 钉钉登录-获取code
     */
    fun login(context: Context) {
        if (mApi == null) {
            mApi = DDShareApiFactory.createDDShareApi(context, "YOUR_DD_APP_ID", true)
        }
        mApi?.let { ddShareApi ->
            // 判断钉钉是否安装
            if (!ddShareApi.isDDAppInstalled) {
                ToastUtil.getInstance().showToast("未安装钉钉")
                return@login
            }

            // The scope and state are set before the version check. An app whose supported API
            // level is lower than the request's gets a toast, and nothing is sent.
            val req = SendAuth.Req()
            // scope必填且只能为：sns_login
            req.scope = "sns_login"
            // state用于保持请求和回调的状态，授权请求后原样带回给 第三方。
            req.state = "dd_login"

            // 判断钉钉版本是否支持登录授权
            if (req.supportVersion > ddShareApi.ddSupportAPI) {
                ToastUtil.getInstance().showToast("钉钉版本过低，不支持登录授权")
                return@login
            }

            ddShareApi.sendReq(req)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): DDManager {
            return Inner.H
        }
    }

    /**
     * H is created on the first getInstance call.
     */
    private object Inner {
        val H = DDManager()
    }
}
