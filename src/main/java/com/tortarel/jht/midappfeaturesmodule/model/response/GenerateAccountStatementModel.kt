/*
 * Result of generating an account statement, where success and direction are read from string
 * codes.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

data class GenerateAccountStatementModel(
    val code: String? = "",//0：成功， 1：失败   失败下面msg为提示文字
    val msg: String? = "",
    val arType: String? = "",// io：向客户发起的对账单  ir：客户提交的对账单
    val settleBillId: String? = ""// 对账单id
) {

    fun isSuccess(): Boolean {
        // A null code, or any code other than 0, counts as failure.
        return "0" == code
    }

    fun isSend(): Boolean {
        return "io" == arType
    }
}
