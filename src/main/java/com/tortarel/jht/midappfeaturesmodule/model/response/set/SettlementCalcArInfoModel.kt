/*
 * Holds arType, the arCalcBalance string and two settlement flags, each defaulting to empty or
 * false.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.set

data class SettlementCalcArInfoModel(
    val arType: String? = "",
    //是否自动还款
    val autoClear: Boolean? = false,
    val arCalcBalance: String? = "",
    //是否台账结算
    val isStandingBookSettlement: Boolean? = false
)
