/*
 * Serializable bill alert flags; each is nullable and defaults to true.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.config

import java.io.Serializable

class BillAlertModel(
    var alter: Boolean? = true, //弹窗提醒
    var notAllowed: Boolean? = true, //不让录单
    var isCalcCustomerBill: Boolean? = true, //账单计算
) : Serializable
