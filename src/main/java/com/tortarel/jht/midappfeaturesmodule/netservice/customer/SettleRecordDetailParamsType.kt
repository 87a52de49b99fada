package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SettleRecordDetailModel

/**
 * 财务模块--结算单明细
 */
class SettleRecordDetailParamsType : RefParamsType<SettleRecordDetailModel>()
