/*
 * Right-button callback of a hint dialog that opens the customer's account statement detail with
 * the generated statement's isSend() flag and settleBillId, a null id becoming an empty string.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.midappfeaturesmodule.model.response.GenerateAccountStatementModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel

class SettleBillCallback(private val activity: CustomerManagerListActivity,private val response: GenerateAccountStatementModel,private val customerModel:DistributorModel): DFIosStyleHint.Callback {

    override fun rightClick() {
        activity.gotoCustomerAccountStatementDetailActivity(response.isSend(),customerModel,response.settleBillId?:"")
    }
}
