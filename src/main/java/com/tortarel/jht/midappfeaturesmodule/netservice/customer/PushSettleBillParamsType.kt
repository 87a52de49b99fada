package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.PushSettleBillModel

/**
 * 推送结算明细
 */
class PushSettleBillParamsType : RefParamsType<PushSettleBillModel>()
