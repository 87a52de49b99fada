/*
 * Maps the numeric source of a login binding onto LoginAuthorizationEnum by comparing it with each
 * constant's source value.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.login

import com.tortarel.jht.midappfeaturesmodule.constant.LoginAuthorizationEnum

data class AuthBindInfoModel(
    val source:Int
){
    fun changEnum():LoginAuthorizationEnum{
        when{
            source == LoginAuthorizationEnum.WECHAT.source -> return LoginAuthorizationEnum.WECHAT
            // Any source matching neither constant also yields DD.
            source == LoginAuthorizationEnum.DD.source -> return LoginAuthorizationEnum.DD
            else->return LoginAuthorizationEnum.DD
        }
    }
}
