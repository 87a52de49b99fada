/*
 * Holds two optional display flags and turns them into one of two description labels.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.set

/**
 * 客户欠款显示设置
 */
data class CustomerArDisplaySettingsModel(
    val reduceAmount: Boolean? = false,//累计欠款-账户余额
    val reduceAmountAndLeftAmount: Boolean? = false,//累计欠款-账户余额-未发货余款
) {
    companion object {
        const val TYPE_AR_BA = "累计欠款-账户余额"
        const val TYPE_AR_BA_UBA = "累计欠款-账户余额-未发货余款"
    }

    fun getSelectDesStr(): String {
        // reduceAmount wins when both flags are true, and when both are null or false the result
        // falls back to TYPE_AR_BA.
        return when {
            reduceAmount == true -> {
                TYPE_AR_BA
            }
            reduceAmountAndLeftAmount == true -> {
                TYPE_AR_BA_UBA
            }
            else -> {
                TYPE_AR_BA
            }
        }
    }
}
