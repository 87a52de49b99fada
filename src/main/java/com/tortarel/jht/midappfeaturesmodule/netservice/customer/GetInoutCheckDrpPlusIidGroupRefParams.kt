/*
 * Declares ResponseModel<CustomerAccountStatementOrderDimensionIIdDataModel> as its fixed generic
 * argument, kept in the supertype signature where reflection can still read it after erasure.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementOrderDimensionIIdDataModel

class GetInoutCheckDrpPlusIidGroupRefParams :
    RefParamsType<ResponseModel<CustomerAccountStatementOrderDimensionIIdDataModel>>()
