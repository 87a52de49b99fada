package com.tortarel.jht.midappfeaturesmodule.model.request

import com.tortarel.jht.basemodule.utils.DateUtil

/**
 * The filter of a supplier's recharge and withdrawal records: payTypes "1" (recharge) and "2"
 * (withdrawal), a date range and the page.
 */
class SupplierPayRecordRequestModel {
    var cusId: String = ""
    var payTypes: ArrayList<String> = arrayListOf()
    var beginDate: String = DateUtil.getNextDay(DateUtil.YMD, 0)
    var endDate: String = DateUtil.getNextDay(DateUtil.YMD, 0)
    var pageIndex: Int = 1
    var pageSize: Int = 20
}
