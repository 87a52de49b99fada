/*
 * Base class for login requests. Both subclasses call the no-argument constructor, so they always
 * send these four default values.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

abstract class LoginDataRequestModel(
    //登录来源
    val loginFrom: String = "Android",

    //是否API登录
    val isApi: Boolean = true,

    /**
     * 如果不区分  默认用：jst-erp-jht-h5
     */
    val fromBu: String = "jst-erp-jht-h5",

    val appVer: String = "1"
)
