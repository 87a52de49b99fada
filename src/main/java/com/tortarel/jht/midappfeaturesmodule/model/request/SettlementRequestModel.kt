package com.tortarel.jht.midappfeaturesmodule.model.request

import com.alibaba.fastjson.annotation.JSONField
import com.tortarel.jht.basemodule.utils.DateUtil

/**
 * 销售单结算 表单过滤参数
 */
data class SettlementRequestModel (
    @JSONField(serialize = false, deserialize = false)
    var pageIndex: Int = 1,
    @JSONField(serialize = false, deserialize = false)
    var pageSize: Int = 40,

    var cusId: String = "0",
    var beginDate: String = DateUtil.getNextDay(DateUtil.YMD, -30),// 开始日期
    var endDate: String = DateUtil.getNextDay(DateUtil.YMD, 0), // 结束日期
    var orderBy: SortByModel = SortByModel("order_date") // 排序
)
