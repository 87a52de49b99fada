/*
 * Declares ResponseModel<List<AccountStatementListModel>> as the RefParamsType argument, which the
 * fetcher passes to the settle-bills response converter.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AccountStatementListModel

class SettlementApiGetSettleBillsParamsType constructor() :
    RefParamsType<ResponseModel<List<AccountStatementListModel>>>() {
}
