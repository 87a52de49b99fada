package com.tortarel.jht.midappfeaturesmodule.model.response.config

/**
 * desc   : 版本过期提示
 */
data class VersionOverTip(
    val title: String?="", //  提示 title
    var msg: String?="", //提示内容

)
