/*
 * Fixes the generic argument to List<SettleBillIIdIIdsModel>, a type a plain class object cannot
 * carry because of erasure.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.SettleBillIIdIIdsModel

class GetInoutCheckDrpPlusIidDetailsRefParams :
    RefParamsType<List<SettleBillIIdIIdsModel>>()
