/*
 * Declares ResponseModel<CustomerClearAccountListModel> as the RefParamsType argument, which the
 * matching response converter receives as its params type.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListModel

class SettlementApiGetOrderSettleListParamsType constructor() :
    RefParamsType<ResponseModel<CustomerClearAccountListModel>>() {
}
