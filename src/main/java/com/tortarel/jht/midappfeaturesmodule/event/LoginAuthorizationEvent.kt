package com.tortarel.jht.midappfeaturesmodule.event

import com.tortarel.jht.midappfeaturesmodule.constant.LoginAuthorizationEnum

/**
 * 登录授权事件
 */
data class LoginAuthorizationEvent(
    val type: LoginAuthorizationEnum,
    val code: String? = ""
)
