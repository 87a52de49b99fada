/*
 * Registration share content: title, url and content, plus errorMsg when the QR code fails.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.share

data class RegisterShareModel (
    val content: String? = "",//图标的内容
    val errorMsg: String? = "",//二维码错误信息
    val title: String? = "",
    val url: String? = "",
)
