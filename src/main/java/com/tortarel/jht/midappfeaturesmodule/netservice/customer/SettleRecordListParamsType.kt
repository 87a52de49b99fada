package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SettleRecordListModel

/**
 * 财务模块--结算单列表
 */
class SettleRecordListParamsType : RefParamsType<ResponseModel<List<SettleRecordListModel>>>()
