/*
 * Wraps one lazily created WeChat IWXAPI to open customer-service chat, launch a mini program,
 * start a payment and request login authorisation. Each public method checks that WeChat is
 * installed and sends the matching request through the shared API, or shows a toast instead. All
 * callers get the same instance through getInstance and the Holder object, so they share one API
 * handle, which is created and registered with the app id on first use.
 */
package com.tortarel.jht.midappfeaturesmodule.utils

import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.smallmodule.BaseApplication
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatManager private constructor() {

    companion object {

        /**
         * 获取WeChatManager实例
         *
         */
        @JvmStatic
        fun getInstance() = Holder.H

    }

    /**
     * The handle is created on first access with the application context. registerApp runs right
     * after creation and before any request, so every sendReq below goes through a registered API.
     */
    private val jhtWxApi: IWXAPI by lazy {
      WXAPIFactory.createWXAPI(BaseApplication.getAppContext(), "YOUR_WECHAT_APP_ID",true).apply {
          registerApp("YOUR_WECHAT_APP_ID")
      }
    }

    // 微信客服
    fun shareWechatKefu() {
        // A request proceeds only when WeChat is installed, and otherwise the elvis run block
        // shows the not-installed toast. Chat also requires the client's supported API level to
        // reach the threshold, or an upgrade toast is shown.
        jhtWxApi.takeIf { it != null && it.isWXAppInstalled }?.let { iwxApi ->
            if (iwxApi.wxAppSupportAPI >= 0x2800073a) {
                WXOpenCustomerServiceChat.Req().apply {
                    // 企业ID
                    this.corpId = "YOUR_CORP_ID"
                    // 客服URL
                    this.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"
                    // sendReq runs inside apply after corpId and url are set, so the request goes
                    // out complete.
                    iwxApi.sendReq(this)
                }
            } else {
                ToastUtil.getInstance().showToast("当前微信版本过低，无法打开，请升级微信版本")
            }
        } ?: run {
            ToastUtil.getInstance().showToast("未安装微信")
        }

    }

    fun gotoApplet(path: String) {
        jhtWxApi.takeIf { it != null && it.isWXAppInstalled }?.let { iwxApi ->
            WXLaunchMiniProgram.Req().apply {
                this.userName = "YOUR_MINI_PROGRAM_ID" // 				填小程序原始id
                this.path = path
                this.miniprogramType =
                    WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
                iwxApi.sendReq(this)
            }
        } ?: run {
            ToastUtil.getInstance().showToast("未安装微信")
        }
    }

    fun wechatPay(req: PayReq) {
        // The caller builds and fills the PayReq, and this method only forwards it.
        jhtWxApi.takeIf { it != null && it.isWXAppInstalled }?.let { iWxApi ->
            iWxApi.sendReq(req)
        } ?: run {
            ToastUtil.getInstance().showToast("未安装微信")
        }
    }

    fun login(){
        jhtWxApi.takeIf { it != null && it.isWXAppInstalled }?.let { iWxApi ->
            val authRequest = SendAuth.Req().apply {
                scope = "snsapi_userinfo"//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
                state = "wechat_login" //用于保持请求和回调的状态，授权请求后原样带回给第三方。该参数可用于防止csrf攻击（跨站请求伪造攻击），建议第三方带上该参数，可设置为简单的随机数加session进行校验
            }
            // The result is not returned here, because it comes back later through WeChat's
            // callback together with the state value.
            iWxApi.sendReq(authRequest)
        } ?: run {
            ToastUtil.getInstance().showToast("未安装微信")
        }
    }

    /**
     * The Kotlin object is initialised on first access, so the single manager is created when
     * getInstance is first called.
     */
    private object Holder {
        val H = WeChatManager()
    }
}
