/*
 * Declares List<InoutSettleDetailModel> as the RefParamsType argument for converting the
 * settle-detail response.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.settle.InoutSettleDetailModel

class SettlementApiGetInoutSettleDetailParamsType constructor() :
    RefParamsType<List<InoutSettleDetailModel>>() {
}
