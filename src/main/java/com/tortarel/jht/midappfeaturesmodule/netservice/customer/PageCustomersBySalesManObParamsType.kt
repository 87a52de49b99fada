package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel

/**
 * 包名：com.tortarel.jht.midappfeaturesmodule.netservice.customer
 */
class PageCustomersBySalesManObParamsType : RefParamsType<ResponseModel<CustomerModel>>()
