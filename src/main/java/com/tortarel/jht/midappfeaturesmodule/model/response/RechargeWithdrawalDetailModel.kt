/*
 * Holds one recharge or withdrawal record's details and reports from its status text whether the
 * record was voided.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

import java.util.ArrayList

/**
 * @文件说明: 充值提现记录-详情
 */
data class RechargeWithdrawalDetailModel(
        val cusId:String="",
        val cusName:String="",
        val amount:String="",
        val payId:String="",
        val payment:String="",
        val payDate:String="",
        val payType:String="",
        val remark:String?="",
        val creatorName:String="",
        val totalBalance:String="",
        val totalAr:String="",
        val status:String?="",
        val statusText:String?="",
        val attaches:ArrayList<String>?=ArrayList(),
){
        /**
         * Matches statusText, not status, so a null or any other text gives false.
         */
        fun isCancelled(): Boolean{
                return "已作废" == statusText
        }
}
