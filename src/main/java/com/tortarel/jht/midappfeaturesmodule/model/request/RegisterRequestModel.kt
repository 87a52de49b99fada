/*
 * Carries the values a user enters to register: phone login ID, password, company, name and
 * verification code.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

/**
 * Callers pass only the five entered values; loginFrom, isApi and fromBu take their defaults
 * unless given.
 */
data class RegisterRequestModel(
        val login_id: String,//登陆账号手机号
        val password: String,//密码
        val company_name: String,//公司名称
        val user_nick: String,//姓名
        val verify_code: String,//验证码
        val loginFrom: String = "Android",//登陆客户端来源，限定android
        val isApi: Boolean = true,
        val fromBu: String = "jst-jht.android"
)
