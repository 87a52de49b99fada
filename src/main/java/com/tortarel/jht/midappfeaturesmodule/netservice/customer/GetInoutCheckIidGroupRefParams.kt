/*
 * Carries the same ResponseModel<CustomerAccountStatementOrderDimensionIIdDataModel> argument as
 * GetInoutCheckDrpPlusIidGroupRefParams, but as a separate class of its own, in its supertype
 * signature.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementOrderDimensionIIdDataModel

class GetInoutCheckIidGroupRefParams :
    RefParamsType<ResponseModel<CustomerAccountStatementOrderDimensionIIdDataModel>>()
