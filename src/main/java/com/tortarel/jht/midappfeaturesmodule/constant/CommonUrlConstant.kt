/*
 * Builds H5 page addresses on each read by joining a path onto a fixed base host.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

object CommonUrlConstant {
    //隐私协议地址
    @JvmStatic
    val 隐私协议: String get() = getH5PrivacyApiUrl("/jht/h5/app/#/pages/privacyPolicy/index")
    @JvmStatic
    val 服务协议: String get() = getH5PrivacyApiUrl("/jht/h5/app/#/pages/userAgreement/index")
    @JvmStatic
    val 注销协议: String get() = getH5PrivacyApiUrl("/jht/h5/app/#/pages/logout/index")
    @JvmStatic
    val 加入微信群: String get() = getH5PrivacyApiUrl("/jht/h5/app/#/pages/addWechatGroup/index")


    private fun getH5PrivacyApiUrl(afterUrl: String): String {
        //如果afterUrl包含http，则直接返回
        if (afterUrl.contains("http")) return afterUrl
        // 线上地址
        var str = "https://h5.example"

        // Inputs containing "http" anywhere are returned unchanged. Otherwise a path without a
        // leading slash gets one, so "pages/a" and "/pages/a" give the same result.
        return if ((afterUrl.startsWith("/"))) {
            str + afterUrl
        } else {
            "$str/$afterUrl"
        }
    }
}
