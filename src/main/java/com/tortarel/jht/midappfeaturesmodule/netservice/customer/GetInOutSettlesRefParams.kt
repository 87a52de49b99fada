/*
 * Keeps ResponseModel<CustomerClearAccountListModel> in the supertype signature, the same argument
 * GetDrpPlusOrderSettleListRefParams declares, so it outlives erasure.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListModel

class GetInOutSettlesRefParams : RefParamsType<ResponseModel<CustomerClearAccountListModel>>()
