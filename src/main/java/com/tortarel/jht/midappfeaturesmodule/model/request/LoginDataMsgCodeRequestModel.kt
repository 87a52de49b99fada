/*
 * A login request made from a mobile number and a verification code, which inherits the base's
 * default fields.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

data class LoginDataMsgCodeRequestModel(val mobile: String, val verificationCode: String): LoginDataRequestModel()
