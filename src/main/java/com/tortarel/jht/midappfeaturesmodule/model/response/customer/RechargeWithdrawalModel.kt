/*
 * Mutable, Parcelable record of a customer's recharge or withdrawal amounts, with every field a
 * nullable String that defaults to null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Amounts are kept as text, so any arithmetic must parse them first and handle null or blank
 * values.
 */
@Parcelize
data class RechargeWithdrawalModel(
    var cusId: String? = null,
    var amount: String? = null,  // 实际充值/提现 发生的金额
    var ar: String? = null,
    var calcAr: String? = null,
    var calcIoAr: String? = null,
    var ap: String? = null,
    var ioAr: String? = null,
    var ioAp: String? = null,
    var maxAr: String? = null,  //最大金额  ar
    var beginAr: String? = null,
    var paidAr: String? = null,
    var payId: String? = null, // 付款 id
    var payDate: String? = null, // 付款 时间
    var latestTotalWaitAmount: String? = null, // 最新统计的待扣款金额
    var latestAmount: String? = null
) : Parcelable
