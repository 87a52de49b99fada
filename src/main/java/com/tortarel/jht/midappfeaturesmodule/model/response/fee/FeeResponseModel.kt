/*
 * Serializable fee record with a nested list of line items; most fields are nullable strings,
 * while a few start with non-null defaults so a freshly built instance already carries them.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.fee

import com.tortarel.jht.basemodule.constant.UserInfoManager
import java.io.Serializable

class FeeResponseModel : Serializable{
    var cusId: String? = null
    var drpName: String? = null
    var feeDate: String? = null
    /**
     * Filled from UserInfoManager.getUId() once, when each instance is created, not each time the
     * field is read.
     */
    var ownerId: String = UserInfoManager.getUId()
    var shopId: String? = null
    var shopName: String? = null
    var statusName: String? = null
    var summary: String? = null
    var supplierId: String? = null
    var supplierName: String? = null
    var amount: String = ""
    var drpType: String = "客户"
    var feeType: String? = null
    var feeId: String = "0"
    var isConfirmed: Boolean? = false
    var feeItems: ArrayList<FeeModel>? = null

    class FeeModel : Serializable{
        var amount: String? = null
        var faCode: String? = null
        var faName: String? = null
        var remark: String? = null
    }
}
