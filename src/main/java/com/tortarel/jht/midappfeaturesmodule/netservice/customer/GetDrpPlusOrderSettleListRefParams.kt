/*
 * Records the full nested type ResponseModel<CustomerClearAccountListModel> in its supertype,
 * which a plain class object such as ResponseModel::class.java cannot express.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListModel

class GetDrpPlusOrderSettleListRefParams : RefParamsType<ResponseModel<CustomerClearAccountListModel>>()
