/*
 * Declares List<SettleBillIIdIIdsModel> as the RefParamsType argument used when this endpoint's
 * response is parsed.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.SettleBillIIdIIdsModel

class SettlementApiGetSettleBillIIdDetailsParamsType constructor() :
    RefParamsType<List<SettleBillIIdIIdsModel>>() {
}
