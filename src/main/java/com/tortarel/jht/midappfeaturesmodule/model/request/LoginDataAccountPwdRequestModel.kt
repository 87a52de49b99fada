/*
 * A login request made from an account and a password, which inherits the base class's default
 * source fields.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

data class LoginDataAccountPwdRequestModel(val account: String, val password: String): LoginDataRequestModel()
